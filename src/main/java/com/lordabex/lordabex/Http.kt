/*
 * Sends GET and POST requests through Ktor on the IO dispatcher, using one shared instance reached
 * through current. Overloads without a timeout use a default client that caps each request at 1000
 * ms. Overloads with a timeout go through getTimeoutClient, which keeps one cached client per
 * timeout value. Every client decodes JSON leniently and ignores unknown keys, and POST bodies go
 * out as JSON.
 */
package com.lordabex.lordabex

import io.ktor.client.HttpClient
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.contentType
import io.ktor.serialization.kotlinx.json.json
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json

class Http private constructor() {

    companion object {
        val current: Http = Http()
    }

    /**
     * The default client and every cached timeout client share this, so they all decode responses
     * the same way.
     */
    private val nonStrictJson = Json {
        isLenient = true
        ignoreUnknownKeys = true
    }

    private val client :HttpClient = HttpClient {
        install(ContentNegotiation) {
            json(nonStrictJson)
        }
        install(HttpTimeout) {
            // The cap covers the whole call, so a response that takes 1500 ms fails here but
            // succeeds through get(path, 2000).
            requestTimeoutMillis = 1000
        }
    }

    suspend fun post(
        client: HttpClient,
        path: String,
        param: Any? = null
    ): HttpResponse = withContext(Dispatchers.IO){
        client.request {
            method = HttpMethod.Post
            url(path)
            contentType(ContentType.Application.Json)
            // A non-null param is turned into JSON by ContentNegotiation, so its class must be
            // serializable, as SetImageParam is.
            setBody(param)
        }
    }

    suspend fun get(client: HttpClient, path: String): HttpResponse = withContext(Dispatchers.IO) {
        client.request {
            url(path)
            method = HttpMethod.Get
        }
    }

    suspend fun get(path: String) = get(client, path)

    suspend fun get(path: String, timeout: Long) : HttpResponse {
        return get(getTimeoutClient(timeout), path)
    }

    suspend fun post(
        path: String,
        param: Any? = null
    ): HttpResponse {
        return post(client, path, param)
    }

    suspend fun post(
        path: String,
        timeout: Long,
        param: Any? = null
    ): HttpResponse {
        return post(getTimeoutClient(timeout), path, param)
    }

    /**
     * Keyed by timeout in milliseconds; nothing removes entries, so each distinct timeout keeps
     * its client for the life of the shared instance.
     */
    private val timeoutClients = ConcurrentHashMap<Long, HttpClient>()

    /**
     * Builds one client per timeout on its first use, with the same JSON setup, and hands it out
     * again after; timeout is in milliseconds.
     */
    fun getTimeoutClient(timeout: Long): HttpClient = timeoutClients.computeIfAbsent(timeout) {
        HttpClient {
            install(ContentNegotiation) {
                json(nonStrictJson)
            }
            install(HttpTimeout) {
                requestTimeoutMillis = timeout
            }
        }
    }
}
