/*
 * Finds a help PDF through HelpDocPdfStore and exposes the loading flag, the file and the error as
 * one state flow. Loading starts when the model is created, and retry and reload both just run
 * load again. Each run resolves against the app's files directory on the IO dispatcher.
 */
package com.welbenex.vision.app.ui.seedproduct

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class HelpDocViewModel(application: Application) : AndroidViewModel(application) {

    private val _uiState = MutableStateFlow(HelpDocUiState())
    val uiState: StateFlow<HelpDocUiState> = _uiState.asStateFlow()

    init {
        load()
    }

    fun retry() {
        load()
    }

    fun reload() {
        load()
    }

    fun load() {
        viewModelScope.launch {
            // Setting loading and clearing the old error before the IO work lets the screen show
            // progress instead of a stale error.
            _uiState.update { it.copy(loading = true, error = null) }
            val result = withContext(Dispatchers.IO) {
                runCatching { HelpDocPdfStore.resolveLocalPdf(getApplication<Application>().filesDir) }
            }
            // On failure the earlier file is cleared, and an exception without a message falls
            // back to the fixed text.
            result.onSuccess { file ->
                _uiState.update { it.copy(loading = false, pdfFile = file, error = null) }
            }.onFailure { e ->
                _uiState.update { it.copy(loading = false, pdfFile = null, error = e.message ?: "加载失败") }
            }
        }
    }
}
