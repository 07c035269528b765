/*
 * UI state with one flag that says whether the drawer menu is shown, hidden by default.
 */
package com.lordabex.lordabex.android.model

data class ProductState(
    var showDrawerMenu: Boolean = false
)
