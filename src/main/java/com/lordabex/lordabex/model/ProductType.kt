/*
 * Enum of six device model types; unlike Product, it is not serializable.
 */
package com.lordabex.lordabex.model

enum class ProductType {
    CE19,
    CE210,
    CE19_NEUTRAL,
    CE650,
    ZS,
    TK
}
