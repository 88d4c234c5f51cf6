/*
 * Holds the form state for a shopping-application screen and sends it to the server, exposing
 * every change through a read-only StateFlow. The UI edits the two text fields through the update
 * methods, calls submit, and watches submitting, submitSuccess and submitError. Success and error
 * stay set until the UI calls clearSubmitSuccess or clearError.
 */
package com.welbenex.vision.app.ui.seedproduct

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.welbenex.vision.app.data.model.ShoppingApplicationRequest
import com.welbenex.vision.app.network.ApiClient
import com.welbenex.vision.app.network.ApiService

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class SeedProductApplyViewModel : ViewModel() {

    private val api: ApiService = ApiClient.apiService
    private val _uiState = MutableStateFlow(SeedProductApplyUiState())
    val uiState: StateFlow<SeedProductApplyUiState> = _uiState.asStateFlow()

    fun updateOriginalContent(value: String) {
        _uiState.update { it.copy(originalContent = value, submitError = null) }
    }

    fun updateRecommendReason(value: String) {
        // An edit longer than 2000 characters is dropped whole, not truncated, so the previous
        // text stays.
        if (value.length <= 2000) {
            _uiState.update { it.copy(recommendReason = value, submitError = null) }
        }
    }

    fun submit() {
        val state = _uiState.value
        val content = state.originalContent.trim()
        // Content of only whitespace, such as "   ", sends nothing and sets no error.
        if (content.isEmpty()) return
        if (state.submitting) return
        viewModelScope.launch {
            _uiState.update { it.copy(submitting = true, submitError = null) }
            // A reason that is blank after trimming is sent as null instead of an empty string.
            val req = ShoppingApplicationRequest(
                originalContent = content,
                recommendReason = state.recommendReason.trim().takeIf { it.isNotEmpty() }
            )
            api.submitShoppingApplication(req)
                .onSuccess {
                    // On success both inputs are cleared, so the form is ready for a new entry.
                    _uiState.update { s ->
                        s.copy(submitting = false, submitSuccess = true, originalContent = "", recommendReason = "")
                    }
                }
                .onFailure { e ->
                    _uiState.update {
                        // If the exception has no message, a fixed fallback text is shown.
                        it.copy(submitting = false, submitError = e.message ?: "提交失败")
                    }
                }
        }
    }

    fun clearSubmitSuccess() {
        _uiState.update { it.copy(submitSuccess = false) }
    }

    fun clearError() {
        _uiState.update { it.copy(submitError = null) }
    }
}
