/*
 * Fetches an app version description from a cloud endpoint through the shared instance current.
 * checkAppVersion returns the decoded AppVersion only for a 200 response. Any other status gives
 * null, and so do exceptions such as a network failure or malformed JSON, which are printed.
 */
package com.lordabex.lordabex

import com.lordabex.lordabex.model.AppVersion
import com.lordabex.lordabex.model.Language
import com.lordabex.lordabex.model.ProductType

import io.ktor.client.statement.bodyAsText

import kotlinx.serialization.json.Json

class CloudService private constructor() {

    companion object {
        val current = CloudService()
        // The lordabex.cloud.url system property points it elsewhere (tests, the start command).
        val baseUrl = System.getProperty("lordabex.cloud.url") ?: "https://cloud.vendor.example"
    }

    suspend fun checkAppVersion(product: ProductType, language: Language): AppVersion? {
        return try {
            // Only the language name is lowercased; the product name keeps its enum case, for
            // example /app/version/CE210/Android/.
            val url = "${baseUrl}/app/version/${product.name}/Android/${language.name.lowercase()}"
            val response = Http.current.get(url, 3000L)
            if (response.status.value != 200) {
                return null
            }
            Json.decodeFromString(AppVersion.serializer(), response.bodyAsText())
        } catch (e: Exception) {
            print("check version error: ${e.message}")
            null
        }
    }

}
