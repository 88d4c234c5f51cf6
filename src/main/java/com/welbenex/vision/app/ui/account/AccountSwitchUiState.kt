package com.welbenex.vision.app.ui.account

import com.welbenex.vision.app.data.model.SavedAccount

/**
 * State for the multi-account switcher page.
 *
 * 账号切换页的状态。
 */
data class AccountSwitchUiState(
    /** All saved accounts. */
    val accounts: List<SavedAccount> = emptyList(),
    /** userId of the currently active account, or null if none. */
    val currentUserId: Int? = null,
    /** Whether the page is in manage mode. */
    val managing: Boolean = false,
    /** Account awaiting the logout confirmation. */
    val pendingLogout: SavedAccount? = null,
    /** Whether a switch request is in flight (disables row taps). */
    val switching: Boolean = false,
    /** Whether a logout request is in flight. */
    val loggingOut: Boolean = false,
    /** Whether the switch succeeded. */
    val switched: Boolean = false,
    /** User-facing error message. */
    val errorMessage: String? = null,
)
