/*
 * Checks a candidate password against four rules and reports each one as a labelled pass or fail;
 * a password is strong only when every rule passes.
 */
package com.welbenex.vision.app.ui.profile

import kotlin.text.Regex

private val UPPERCASE_REGEX = Regex(".*[A-Z].*")
private val LOWERCASE_REGEX = Regex(".*[a-z].*")
private val NUMBER_REGEX = Regex(".*\\d.*")
/**
 * Any character outside ASCII letters and digits counts as a symbol, including spaces and
 * non-Latin letters; for example, "Abcdefg1" fails only this rule.
 */
private val SYMBOL_REGEX = Regex(".*[^A-Za-z0-9].*")

object ChangePasswordRules {
    const val MIN_LENGTH: Int = 8

    fun states(password: String): List<PasswordRuleState> {
        val hasUpperAndLower =
            UPPERCASE_REGEX.containsMatchIn(password) &&
                LOWERCASE_REGEX.containsMatchIn(password)
        return listOf(
            PasswordRuleState(
                label = "至少 8 位字符",
                satisfied = password.length >= MIN_LENGTH,
            ),
            PasswordRuleState(
                label = "同时包含大写字母和小写字母",
                satisfied = hasUpperAndLower,
            ),
            PasswordRuleState(
                label = "至少包含 1 个数字",
                satisfied = NUMBER_REGEX.containsMatchIn(password),
            ),
            PasswordRuleState(
                label = "至少包含 1 个符号",
                satisfied = SYMBOL_REGEX.containsMatchIn(password),
            ),
        )
    }

    // An empty password fails all four rules, so it is never strong.
    fun isStrong(password: String): Boolean = states(password).all(PasswordRuleState::satisfied)
}
