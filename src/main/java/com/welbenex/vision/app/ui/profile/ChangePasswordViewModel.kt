/*
 * Holds the change-password form state in one StateFlow and updates it copy by copy from the input
 * and toggle methods. submit checks the fields locally, then sends them through AuthRepository in
 * viewModelScope. The outcome lands in isLoading, isSuccess or error. After reacting to isSuccess,
 * callers should call consumeSuccess so the success is not handled twice.
 */
package com.welbenex.vision.app.ui.profile

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.welbenex.vision.app.data.repository.AuthRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class ChangePasswordViewModel(
    private val authRepository: AuthRepository = AuthRepository(),
) : ViewModel() {

    private val _uiState = MutableStateFlow(ChangePasswordUiState())
    val uiState: StateFlow<ChangePasswordUiState> = _uiState.asStateFlow()

    /**
     * This is computed again from the current password on every read and is not part of uiState,
     * so collecting uiState alone does not tell a caller when the rules change.
     */
    val passwordRules: List<PasswordRuleState>
        get() = ChangePasswordRules.states(_uiState.value.password)

    fun updatePassword(value: String) {
        // Editing either field clears any earlier error, so a stale validation message vanishes as
        // soon as the user types.
        _uiState.update { it.copy(password = value, error = null) }
    }

    fun updatePasswordConfirmation(value: String) {
        _uiState.update { it.copy(passwordConfirmation = value, error = null) }
    }

    fun togglePasswordVisible() {
        _uiState.update { it.copy(passwordVisible = !it.passwordVisible) }
    }

    fun togglePasswordConfirmationVisible() {
        _uiState.update { it.copy(passwordConfirmationVisible = !it.passwordConfirmationVisible) }
    }

    /**
     * Checks run in a fixed order and only the first failure is reported. For example, "abc" with
     * an empty confirmation reports the strength error, not the missing-confirmation error.
     * Whitespace-only input counts as blank.
     */
    fun submit() {
        val state = _uiState.value
        if (state.password.isBlank()) {
            _uiState.update { it.copy(error = "请输入新密码") }
            return
        }
        if (!ChangePasswordRules.isStrong(state.password)) {
            _uiState.update { it.copy(error = "新密码不符合强度要求") }
            return
        }
        if (state.passwordConfirmation.isBlank()) {
            _uiState.update { it.copy(error = "请再次输入新密码") }
            return
        }
        if (state.password != state.passwordConfirmation) {
            _uiState.update { it.copy(error = "两次密码输入不一致") }
            return
        }

        // The request uses the state snapshot read at entry, so edits made while it is in flight
        // do not change what gets sent.
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true, error = null) }
            authRepository.changePassword(state.password, state.passwordConfirmation)
                .onSuccess {
                    _uiState.update { it.copy(isLoading = false, isSuccess = true) }
                }
                .onFailure { throwable ->
                    _uiState.update {
                        // If the failure has no message, a generic retry message is shown instead.
                        it.copy(
                            isLoading = false,
                            isSuccess = false,
                            error = throwable.message ?: "修改密码失败，请重试",
                        )
                    }
                }
        }
    }

    fun consumeSuccess() {
        _uiState.update { it.copy(isSuccess = false) }
    }
}
