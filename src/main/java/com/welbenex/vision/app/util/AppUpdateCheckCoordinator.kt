/*
 * Tracks whether an update check is running and whether the single scheduled automatic check may
 * still run. startCheck returns true only when the caller may go ahead, and every such start must
 * be followed by finishCheck, which clears only the running flag. A manual request blocks the
 * scheduled automatic check for good, even when the manual check itself is refused.
 */
package com.welbenex.vision.app.util

/**
 * 解决“自动检查 vs 手动检查”竞态：
 *
 * - 计划中的自动检查尚未执行时用户手动点检查：跳过本次自动检查，不排队
 * - 手动检查进行中自动检查到点：直接跳过
 * - 手动检查结束后：自动检查不补执行
 */
class AppUpdateCheckCoordinator {
    private var isChecking = false
    private var autoCheckSkipped = false
    /**
     * Set once the automatic check starts, so each instance runs at most one automatic check.
     */
    private var autoCheckConsumed = false

    fun shouldRunScheduledAutoCheck(): Boolean = !isChecking && !autoCheckSkipped && !autoCheckConsumed

    fun startCheck(trigger: AppUpdateTrigger): Boolean = when (trigger) {
        AppUpdateTrigger.AUTO -> startAutoCheck()
        AppUpdateTrigger.MANUAL -> startManualCheck()
    }

    fun finishCheck() {
        isChecking = false
    }

    internal val isCheckingNow: Boolean
        get() = isChecking

    internal val isScheduledAutoCheckSkipped: Boolean
        get() = autoCheckSkipped

    private fun startAutoCheck(): Boolean {
        if (!shouldRunScheduledAutoCheck()) return false
        isChecking = true
        autoCheckConsumed = true
        return true
    }

    private fun startManualCheck(): Boolean {
        // Set before the isChecking test, so a manual request made during a running check still
        // cancels the automatic one.
        autoCheckSkipped = true
        if (isChecking) return false
        isChecking = true
        return true
    }
}
