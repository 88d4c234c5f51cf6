package com.welbenex.vision.app.ui.profile

/**
 * errorMessage stays set until the next submit that passes validation.
 */
data class ChangePasswordUiState(
    val password: String = "",
    val passwordConfirmation: String = "",
    val passwordVisible: Boolean = false,
    val passwordConfirmationVisible: Boolean = false,
    val isLoading: Boolean = false,
    val changeSuccess: Boolean = false,
    val errorMessage: String? = null,
)
