package com.welbenex.vision.app.ui.profile

/**
 * error stays set until the next submit that passes validation or the next edit.
 */
data class ChangePasswordUiState(
    val password: String = "",
    val passwordConfirmation: String = "",
    val passwordVisible: Boolean = false,
    val passwordConfirmationVisible: Boolean = false,
    val isLoading: Boolean = false,
    val isSuccess: Boolean = false,
    val error: String? = null,
)
