package com.welbenex.vision.app.ui.login

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.welbenex.vision.app.data.repository.AuthRepository
import com.welbenex.vision.app.data.store.InviterMidStore
import kotlin.text.Regex
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** 中国大陆手机号正则：以 1 开头，第二位 3-9，共 11 位 */
internal val PHONE_REGEX = Regex("^1[3-9]\\d{9}$")

/**
 * Holds the register form state. The update* setters also clear errorMessage, so a stale error
 * goes away as soon as the user edits a field.
 */
class RegisterViewModel(
    private val authRepository: AuthRepository = AuthRepository()
) : ViewModel() {

    private var countdownJob: Job? = null

    private var phoneCheckJob: Job? = null

    private val _uiState = MutableStateFlow(
        RegisterUiState()
    )
    val uiState: StateFlow<RegisterUiState> = _uiState.asStateFlow()

    fun updatePhone(value: String) {
        // Keeps only digits, capped at 11, e.g. "138-0013-8000" becomes "13800138000". It also
        // clears phoneExists and lastCheckedPhone, so sending a code stays blocked until the new
        // number is checked on blur.
        val digits = value.filter { it.isDigit() }
        _uiState.update {
            it.copy(
                phone = digits.take(11),
                phoneError = null,
                phoneExists = null,
                lastCheckedPhone = null,
                errorMessage = null
            )
        }
    }

    fun updateCode(value: String) {
        val digits = value.filter { it.isDigit() }
        _uiState.update {
            it.copy(
                code = digits.take(6),
                errorMessage = null
            )
        }
    }

    fun updateNickname(value: String) {
        _uiState.update {
            it.copy(
                nickname = value,
                errorMessage = null
            )
        }
    }

    fun updatePassword(value: String) {
        _uiState.update {
            it.copy(
                password = value,
                errorMessage = null
            )
        }
    }

    fun updatePid(value: String) {
        val digits = value.filter { it.isDigit() }
        _uiState.update {
            it.copy(
                pid = digits,
                errorMessage = null
            )
        }
    }

    /**
     * pid 为空时用邀请人 mid 填充；若用户已手动输入则不覆盖。
     */
    fun applyInviterMidIfPresent(mid: String?) {
        if (mid.isNullOrBlank()) return
        _uiState.update {
            if (it.pid.isBlank()) it.copy(pid = mid.filter { c -> c.isDigit() }, isPidLocked = true) else it
        }
    }

    fun togglePasswordVisible() {
        _uiState.update { it.copy(passwordVisible = !it.passwordVisible) }
    }

    fun setAgreementAccepted(accepted: Boolean) {
        _uiState.update {
            it.copy(
                agreementAccepted = accepted
            )
        }
    }

    /** 与 [setAgreementAccepted] 相同，供注册表单的勾选框使用。 */
    fun updateAgreementAccepted(accepted: Boolean) = setAgreementAccepted(accepted)

    fun onPhoneBlur() {
        val phone = _uiState.value.phone.trim()
        // A blank phone clears the state without an error, so leaving an empty field shows no
        // message.
        if (phone.length != 11 || !PHONE_REGEX.matches(phone)) {
            _uiState.update {
                it.copy(
                    isCheckingPhone = false,
                    phoneExists = null,
                    phoneError = if (phone.isBlank()) null else "手机号格式不正确"
                )
            }
            return
        }
        // Skips a repeat check of the number last confirmed by the server. Editing the phone or a
        // failed check clears lastCheckedPhone, so the next blur asks again.
        if (phone == _uiState.value.lastCheckedPhone) return

        phoneCheckJob?.cancel()
        phoneCheckJob = viewModelScope.launch {
            _uiState.update { it.copy(isCheckingPhone = true, phoneExists = null, phoneError = null) }
            kotlinx.coroutines.delay(300)
            authRepository.checkPhone(phone)
                .onSuccess { exists ->
                    _uiState.update {
                        if (it.phone.trim() != phone) return@update it.copy(isCheckingPhone = false)
                        it.copy(
                            isCheckingPhone = false,
                            phoneExists = exists,
                            lastCheckedPhone = phone,
                            phoneError = if (exists) "此手机号已注册，请直接登录" else null
                        )
                    }
                }
                .onFailure { error ->
                    _uiState.update {
                        // Clearing lastCheckedPhone lets the same number be retried on the next
                        // blur.
                        if (it.phone.trim() != phone) return@update it.copy(isCheckingPhone = false)
                        it.copy(
                            isCheckingPhone = false,
                            phoneExists = null,
                            lastCheckedPhone = null,
                            phoneError = error.message ?: "检查失败"
                        )
                    }
                }
        }
    }

    fun sendVerificationCode() {
        val state = _uiState.value
        // Only allowed once the phone has been checked and is known to be unregistered
        if (state.isSendingCode || state.phoneExists != false || state.countdownSeconds > 0 || state.isCheckingPhone) return

        val phone = state.phone.trim()
        if (phone.length != 11 || !PHONE_REGEX.matches(phone)) {
            _uiState.update { it.copy(errorMessage = "请先输入正确的手机号") }
            return
        }

        viewModelScope.launch {
            _uiState.update { it.copy(isSendingCode = true, errorMessage = null) }
            authRepository.sendVerificationCode(phone)
                .onSuccess {
                    _uiState.update { it.copy(isSendingCode = false) }
                    startCountdown()
                }
                .onFailure { error ->
                    _uiState.update {
                        it.copy(
                            isSendingCode = false,
                            errorMessage = error.message ?: "发送验证码失败"
                        )
                    }
                }
        }
    }

    private fun startCountdown() {
        // Cancels any running countdown so two loops never write countdownSeconds at once.
        countdownJob?.cancel()
        // Shows 90 at once, then the loop counts 89 down to 0, one step per second. That is 90
        // seconds in all, and sending is allowed again only at 0.
        _uiState.update { it.copy(countdownSeconds = 90) }
        countdownJob = viewModelScope.launch {
            for (i in 89 downTo 0) {
                delay(1000)
                _uiState.update { it.copy(countdownSeconds = i) }
            }
        }
    }

    fun register() {
        val state = _uiState.value
        val phone = state.phone.trim()
        val code = state.code.trim()
        val nickname = state.nickname.trim()
        // The password is not trimmed, so leading and trailing spaces count toward the 6-character
        // minimum.
        val password = state.password

        if (phone.length != 11 || !PHONE_REGEX.matches(phone)) {
            _uiState.update { it.copy(errorMessage = "请输入正确的手机号") }
            return
        }
        // Only a confirmed registered number blocks here. A null phoneExists, meaning not yet
        // checked or the check failed, still lets registration go ahead.
        if (state.phoneExists == true) {
            _uiState.update { it.copy(errorMessage = "此手机号已注册，请直接登录") }
            return
        }
        if (code.length != 6) {
            _uiState.update { it.copy(errorMessage = "请输入6位验证码") }
            return
        }
        if (nickname.isBlank()) {
            _uiState.update { it.copy(errorMessage = "请输入昵称") }
            return
        }
        if (password.length < 6) {
            _uiState.update { it.copy(errorMessage = "密码至少6位") }
            return
        }

        // Gives null for an empty pid, and also for a value too large for Int.
        val inviterId = state.pid.trim().toIntOrNull()

        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true, errorMessage = null) }
            authRepository.register(
                phone = phone,
                code = code,
                nickname = nickname,
                password = password,
                pid = inviterId?.takeIf { it > 0 }
            )
                .onSuccess {
                    // The stored inviter is cleared only after a successful register, so a failed
                    // attempt keeps it for the retry.
                    InviterMidStore.clear()
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            registerSuccess = true,
                            errorMessage = null
                        )
                    }
                }
                .onFailure { error ->
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            registerSuccess = false,
                            errorMessage = error.message ?: "注册失败，请重试"
                        )
                    }
                }
        }
    }

    /**
     * Resets the one-shot success flag after the screen has acted on it, so it is not handled
     * again when the state is re-collected.
     */
    fun consumeRegisterSuccess() {
        _uiState.update { it.copy(registerSuccess = false) }
    }

    override fun onCleared() {
        super.onCleared()
        countdownJob?.cancel()
    }
}
