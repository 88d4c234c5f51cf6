/*
 * Holds the settings screen's UI state as an immutable data class. Every field has a default, so
 * SettingsUiState() gives a non-loading state with no user, error, success flags or cache sizes.
 */
package com.welbenex.vision.app.ui.settings

import com.welbenex.vision.app.data.model.User

data class SettingsUiState(
    val user: User? = null,
    val isLoading: Boolean = false,
    val errorMessage: String? = null,
    val logoutSuccess: Boolean = false,
    val deactivateSuccess: Boolean = false,
    /** After deactivation: true when another saved account took over the session. */
    val deactivated: Boolean = false,
    val clearCacheSuccess: Boolean = false,
    val versionClickCount: Int = 0,
    val showBuildTime: Boolean = false,
    val imageCacheSizeBytes: Long? = null,
    val videoCacheSizeBytes: Long? = null
)
