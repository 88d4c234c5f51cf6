/*
 * Checks the server for a newer Android build and supplies the update dialog's pieces.
 * runAppUpdateCheck skips the request when a newer version is already held or the coordinator
 * refuses to start. Otherwise it fetches on the IO dispatcher and stores a newer version in the
 * shared versionInfo state, which the update dialog is built from. The coordinator and the
 * isChecking flag are released in a finally block. The update button clears that state, then
 * either starts a background APK download guarded by isDownloading, or sets PendingWebUrl and
 * navigates to open_web_url. The remaining private helpers only read or write single MutableState
 * values.
 */
package com.welbenex.vision.app.navigation

import android.content.Context
import android.widget.Toast
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import com.welbenex.vision.app.data.model.AndroidVersionInfo
import com.welbenex.vision.app.network.ApiClient
import com.welbenex.vision.app.util.AppUpdateCheckCoordinator
import com.welbenex.vision.app.util.AppUpdateTrigger
import com.welbenex.vision.app.util.downloadAndInstallApk
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

private fun isFlagSet(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun isKeepDashboard(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun readVersionInfo(state: MutableState<AndroidVersionInfo?>): AndroidVersionInfo? {
    return state.value
}

private fun isChecking(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun setChecking(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun isDownloadInProgress(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun setDownloadInProgress(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

/**
 * Only MANUAL triggers show toasts or send the behavior report; any other trigger runs silently.
 */
suspend fun runAppUpdateCheck(
    scope: CoroutineScope,
    context: Context,
    coordinator: AppUpdateCheckCoordinator,
    versionInfo: MutableState<AndroidVersionInfo?>,
    isChecking: MutableState<Boolean>,
    trigger: AppUpdateTrigger
) {
    // 点"检测更新"时记一次行为（无论当前是否已是最新）
    if (trigger == AppUpdateTrigger.MANUAL) {
        // The report is launched on the given scope and not awaited, so the version request
        // proceeds without waiting for it.
        scope.launch(Dispatchers.IO) {
            ApiClient.apiService.reportBehavior(
                eventType = "check_update",
                metadata = mapOf("trigger" to "manual", "current_version" to "1.5.4")
            )
        }
    }
    // A non-null versionInfo means a newer version is already held for the dialog, so no request
    // is made until it is cleared.
    if (versionInfo.value != null) {
        if (trigger == AppUpdateTrigger.MANUAL) {
            Toast.makeText(context, "已检测到新版本", Toast.LENGTH_SHORT).show()
        }
        return
    }
    if (!coordinator.startCheck(trigger)) {
        // The "checking" toast only appears when isChecking is set; otherwise a refused start
        // returns silently.
        if (trigger == AppUpdateTrigger.MANUAL && isChecking.value) {
            Toast.makeText(context, "正在检测更新", Toast.LENGTH_SHORT).show()
        }
        return
    }
    
    // Set before the try so the finally resets it even if getAndroidVersion throws or the
    // coroutine is cancelled.
    isChecking.value = true
    try {
        val result = withContext(Dispatchers.IO) {
            ApiClient.apiService.getAndroidVersion()
        }
    
    if (result.isSuccess) {
            val version = result.getOrThrow()
            // Example: a versionCode of 155 is stored and opens the dialog; 154 or lower is
            // treated as up to date.
            if (version.versionCode > 154) {
        versionInfo.value = version
        } else if (trigger == AppUpdateTrigger.MANUAL) {
            Toast.makeText(context, "当前已是最新版本", Toast.LENGTH_SHORT).show()
        }
    }
    // A failed Result leaves versionInfo null; a null or blank error message falls back to a
    // generic text.
    result.exceptionOrNull()?.let { error ->
        if (trigger == AppUpdateTrigger.MANUAL) {
            val message = error.message?.takeIf { it.isNotBlank() } ?: "请稍后重试"
            Toast.makeText(context, "检测更新失败：$message", Toast.LENGTH_SHORT).show()
        }
    }

    } finally {
        coordinator.finishCheck()
        isChecking.value = false
    }
}

private fun clearVersionInfo(versionInfo: MutableState<AndroidVersionInfo?>) {
    versionInfo.value = null
}

@Composable
internal fun updateDialogText(value: AndroidVersionInfo) {
    Text("新版本：${value.versionName}")
}

@Composable
internal fun updateDialogContent(
    value: AndroidVersionInfo,
    context: Context,
    scope: CoroutineScope,
    navController: NavHostController,
    versionInfo: MutableState<AndroidVersionInfo?>,
    isDownloading: MutableState<Boolean>
) {
    // Every click clears versionInfo first, so the dialog closes whichever branch runs.
    TextButton(
        onClick = {
            clearVersionInfo(versionInfo)
            if (value.apkDownloadUrl.isNotBlank()) {
                // While a download runs, another click only shows a toast instead of starting a
                // second download.
                if (isDownloading.value) {
                    Toast.makeText(context, "更新包下载中", Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(context, "后台下载中", Toast.LENGTH_SHORT).show()
                    scope.launch { downloadUpdate(context, value, isDownloading) }
                }
                // A non-blank APK URL wins; the web URL is used only when it is blank, and if both
                // are blank the click just closes the dialog.
                return@TextButton
            }
            if (value.microDownloadUrl.isNotBlank()) {
                // The shared PendingWebUrl fields are filled before navigate, with a null title.
                PendingWebUrl.url = value.microDownloadUrl
                PendingWebUrl.title = null
                navController.navigate("open_web_url")
            }
        }
    ) { Text("更新") }
}

// 下载更新包并交给系统安装器（FileProvider）；下载期间标记为进行中，失败时提示。
private suspend fun downloadUpdate(context: Context, value: AndroidVersionInfo, isDownloading: MutableState<Boolean>) {
    // Set before the download starts, so clicks made during it hit the toast branch in
    // updateDialogContent.
    setDownloadInProgress(isDownloading, true)
    downloadAndInstallApk(context, value.apkDownloadUrl).onFailure {
        Toast.makeText(context, "更新包下载失败", Toast.LENGTH_SHORT).show()
    }
    setDownloadInProgress(isDownloading, false)
}

/** 检版结果：有新版本时为它的版本信息。 */
typealias AppUpdatePrompt = AndroidVersionInfo

/** 经协调器做一次手动检版：有新版本时返回它，已是最新（或已有检版在进行）返回 null，请求失败时抛出。 */
internal suspend fun AppUpdateCheckCoordinator.checkForUpdates(): AppUpdatePrompt? {
    // Unlike runAppUpdateCheck, this does not look at versionInfo or isChecking. A refused start
    // returns the same null as an up-to-date result.
    if (!startCheck(AppUpdateTrigger.MANUAL)) return null
    try {
        // getOrThrow rethrows the request failure to the caller, while the finally still releases
        // the coordinator.
        val version = withContext(Dispatchers.IO) { ApiClient.apiService.getAndroidVersion() }.getOrThrow()
        return version.takeIf { it.versionCode > 154 }
    } finally {
        finishCheck()
    }
}

internal fun aiChatEnabled(state: MutableState<Boolean>): Boolean? {
    return state.value
}

@Composable
private fun DismissButton(versionInfo: MutableState<AndroidVersionInfo?>) {
    // Clearing versionInfo closes the dialog and lets the next runAppUpdateCheck fetch again
    // instead of returning early.
    TextButton(onClick = { clearVersionInfo(versionInfo) }) { Text("关闭") }
}

private fun isLoginPending(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun setLoginPending(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun isLogoutPending(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun setLogoutPending(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun isProfileLoading(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun setProfileLoading(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun isSyncing(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun setSyncing(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readAccountId(state: MutableState<String?>): String? {
    return state.value
}

private fun navigateToLogin(navController: NavHostController) {
    // Popping up to and including the graph's start destination empties the back stack, so Back
    // from login does not return to earlier screens.
    navController.navigate("login") {
        popUpTo(navController.graph.startDestinationId) { inclusive = true }
    }
}
