/*
 * Holds the profile-edit state: the loaded user, separate loading and saving flags, avatar and
 * cover upload flags with progress, and an optional error.
 */
package com.welbenex.vision.app.ui.profile

import com.welbenex.vision.app.data.model.User

data class ProfileEditUiState(
    val user: User? = null,
    val isLoading: Boolean = false,
    val isSaving: Boolean = false,
    val uploadProgress: Float = 0f,
    val isUploadingAvatar: Boolean = false,
    val isUploadingCover: Boolean = false,
    val error: String? = null,
)
