/*
 * Holds a ProductState in a MutableStateFlow and exposes it read-only through uiState. The open
 * and close calls each replace the state with a copy whose drawer flag is changed.
 */
package com.lordabex.lordabex.android.model

import androidx.lifecycle.ViewModel
import io.reactivex.rxjava3.disposables.CompositeDisposable
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class ProductViewModel : ViewModel() {
    private val _uiState = MutableStateFlow(ProductState(showDrawerMenu = false))
    val uiState: StateFlow<ProductState> = _uiState.asStateFlow()

    private val disposeBag = CompositeDisposable()

    /**
     * update applies the copy atomically, and StateFlow skips equal values, so a repeated open or
     * close emits nothing new.
     */
    fun openDrawerMenu() = _uiState.update {
        it.copy(showDrawerMenu = true)
    }

    fun closeDrawerMenu() = _uiState.update {
        it.copy(showDrawerMenu = false)
    }

}
