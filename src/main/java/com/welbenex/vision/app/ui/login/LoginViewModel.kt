/*
 * Holds the password-login form in one immutable LoginUiState inside a MutableStateFlow. Every
 * change goes through update with copy, and the screen reads only the read-only view. The input
 * setters normalize input and clear the last error. login() validates locally and then calls
 * AuthRepository in viewModelScope. The one-shot loginSuccess flag stays true until the screen
 * calls consumeLoginSuccess.
 */
package com.welbenex.vision.app.ui.login

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.welbenex.vision.app.data.repository.AuthRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * 密码登录页面 UI 状态
 *
 * @property loginSuccess 登录成功（一次性事件，由页面消费）
 */
data class LoginUiState(
    val phone: String = "",
    val password: String = "",
    val passwordVisible: Boolean = false,
    val agreementAccepted: Boolean = false,
    val isLoading: Boolean = false,
    val loginSuccess: Boolean = false,
    val errorMessage: String? = null
)

/**
 * 手机号 + 密码登录。会话保存（token、用户、账号簿、推送 token 上报）由 [AuthRepository.login] 完成。
 */
class LoginViewModel(
    private val authRepository: AuthRepository = AuthRepository()
) : ViewModel() {

    private val _uiState = MutableStateFlow(LoginUiState())
    val uiState: StateFlow<LoginUiState> = _uiState.asStateFlow()

    fun updatePhone(value: String) {
        // Keeps digits only, at most 11, so "+86 138" becomes "86138". Clearing errorMessage on
        // each keystroke removes a stale validation message.
        _uiState.update { it.copy(phone = value.filter { c -> c.isDigit() }.take(11), errorMessage = null) }
    }

    fun updatePassword(value: String) {
        _uiState.update { it.copy(password = value, errorMessage = null) }
    }

    fun togglePasswordVisible() {
        _uiState.update { it.copy(passwordVisible = !it.passwordVisible) }
    }

    fun setAgreementAccepted(accepted: Boolean) {
        _uiState.update { it.copy(agreementAccepted = accepted, errorMessage = null) }
    }

    fun login() {
        val state = _uiState.value
        // Reads one snapshot; the request uses this snapshot's phone and password even if the
        // fields change while it runs.
        if (state.isLoading) return
        val phone = state.phone.trim()
        // Checks stop at the first failure and never reach the server.
        val error = when {
            phone.isBlank() -> "请输入手机号"
            !PHONE_REGEX.matches(phone) -> "手机号格式不正确"
            state.password.isBlank() -> "请输入密码"
            !state.agreementAccepted -> "请先阅读并同意《用户协议》和《隐私政策》"
            else -> null
        }
        if (error != null) {
            _uiState.update { it.copy(errorMessage = error) }
            return
        }
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true, errorMessage = null) }
            authRepository.login(phone, null, state.password)
                .onSuccess {
                    // isLoading goes back to false on both paths. On failure the exception message
                    // is shown, with a fixed fallback when the message is null.
                    _uiState.update { it.copy(isLoading = false, loginSuccess = true) }
                }
                .onFailure { error ->
                    _uiState.update { it.copy(isLoading = false, errorMessage = error.message ?: "登录失败，请重试") }
                }
        }
    }

    /** Resets the one-shot success flag once the screen has navigated. */
    fun consumeLoginSuccess() {
        _uiState.update { it.copy(loginSuccess = false) }
    }
}
