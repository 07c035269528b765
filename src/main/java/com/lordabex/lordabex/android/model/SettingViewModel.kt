/*
 * Keeps a SettingState in a MutableStateFlow that observers read through the read-only uiState.
 * The drawer opens and closes by atomically swapping in a copy with the flag changed.
 */
package com.lordabex.lordabex.android.model

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class SettingViewModel : ViewModel() {
    /**
     * Starts with the drawer hidden.
     */
    private val _uiState = MutableStateFlow(SettingState(showDrawerMenu = false))
    val uiState: StateFlow<SettingState> = _uiState.asStateFlow()

    fun openDrawerMenu() = _uiState.update {
        it.copy(showDrawerMenu = true)
    }

    fun closeDrawerMenu() = _uiState.update {
        it.copy(showDrawerMenu = false)
    }

}
