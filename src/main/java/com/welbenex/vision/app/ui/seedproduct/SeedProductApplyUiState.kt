/*
 * Holds an apply form's two text fields and its submit status.
 */
package com.welbenex.vision.app.ui.seedproduct

data class SeedProductApplyUiState(
    val originalContent: String = "",
    val recommendReason: String = "",
    val submitting: Boolean = false,
    val submitSuccess: Boolean = false,
    val submitError: String? = null,
) {
    /**
     * Whitespace-only originalContent or a running submit makes this false; recommendReason is
     * never checked.
     */
    val canSubmit: Boolean
        get() = originalContent.trim().isNotEmpty() && !submitting
}
