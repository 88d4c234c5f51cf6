/*
 * Tells whether an update check was started automatically or by the user;
 * AppUpdateCheckCoordinator handles the two differently.
 */
package com.welbenex.vision.app.util

enum class AppUpdateTrigger {
    /** 自动检查 */
    AUTO,
    /** 用户手动检查 */
    MANUAL
}
