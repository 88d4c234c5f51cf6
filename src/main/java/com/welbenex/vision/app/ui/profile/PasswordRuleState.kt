/*
 * Pairs one password rule's label with whether the password satisfies it.
 */
package com.welbenex.vision.app.ui.profile

data class PasswordRuleState(
    val label: String,
    val satisfied: Boolean,
)
