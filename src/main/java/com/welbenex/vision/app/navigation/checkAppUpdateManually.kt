/*
 * Starts an app update check at the user's request by passing the caller's state holders to
 * runAppUpdateCheck, tagged with the MANUAL trigger.
 */
package com.welbenex.vision.app.navigation

import android.content.Context
import androidx.compose.runtime.MutableState
import com.welbenex.vision.app.data.model.AndroidVersionInfo
import com.welbenex.vision.app.util.AppUpdateCheckCoordinator
import com.welbenex.vision.app.util.AppUpdateTrigger
import kotlinx.coroutines.CoroutineScope

suspend fun checkAppUpdateManually(
    scope: CoroutineScope,
    context: Context,
    coordinator: AppUpdateCheckCoordinator,
    pendingVersionInfo: MutableState<AndroidVersionInfo?>,
    isCheckingAppUpdate: MutableState<Boolean>
) {
    // The same MutableState objects are passed on, so anything runAppUpdateCheck writes to them
    // shows up in the caller's state.
    runAppUpdateCheck(
        scope = scope,
        context = context,
        coordinator = coordinator,
        versionInfo = pendingVersionInfo,
        isChecking = isCheckingAppUpdate,
        trigger = AppUpdateTrigger.MANUAL
    )
}
