/*
 * Serializable device identity whose product type comes from matching its model or name against
 * fixed identifier lists, with CE19 as the fallback when nothing matches.
 */
package com.lordabex.lordabex.model

import kotlinx.serialization.Serializable

@Serializable
data class DeviceDescription(val id: String, val model: String, val name: String, val sn: String) {
    /**
     * 查找ProductType
     */
    val productType: ProductType
        get() {
            // Branches are checked top to bottom, so the first list holding either model or name
            // wins; for example, model "BUTEO-T-35-PRO" yields CE650.
            when (true) {
                CE210.any { model == it || name == it } -> {
                    return ProductType.CE210
                }

                CE650.any { model == it || name == it } -> {
                    return ProductType.CE650
                }

                ZS.any { model == it || name == it } -> {
                    return ProductType.ZS
                }

                TK.any { model == it || name == it } -> {
                    return ProductType.TK
                }

                else -> {
                    return ProductType.CE19
                }
            }
        }

    companion object {
        /**
         * Comparisons use exact, case-sensitive equality, so "ce210" matches nothing and falls
         * through to CE19.
         */
        private val CE210 = arrayOf("CE210")
        private val CE650 = arrayOf("CE-650", "BUTEO-T-35-PRO")
        private val ZS = arrayOf("ZS")
        private val TK = arrayOf("KS")
    }
}
