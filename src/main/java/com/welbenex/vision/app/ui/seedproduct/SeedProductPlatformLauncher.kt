/*
 * Launches a shopping platform's app from an integer source code. tryOpenPlatformApp looks up the
 * config, tries each URI scheme in list order, and then falls back to the package's launch intent.
 * Both helpers add FLAG_ACTIVITY_NEW_TASK, so a non-Activity context can start them, and they turn
 * any exception into false.
 */
package com.welbenex.vision.app.ui.seedproduct

import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * platform_source -> 配置
 * 1=京东, 2=淘宝, 3=拼多多, 4=抖音
 */
private val platformLaunchConfigs = mapOf(
    1 to PlatformLaunchConfig(listOf("openApp.jdMobile://"), "com.jingdong.app.mall"),
    2 to PlatformLaunchConfig(listOf("taobao://"), "com.taobao.taobao"),
    3 to PlatformLaunchConfig(listOf("pinduoduo://"), "com.xunmeng.pinduoduo"),
    4 to PlatformLaunchConfig(listOf("snssdk1128://", "aweme://"), "com.ss.android.ugc.aweme")
)

/**
 * 根据 platformSource 获取电商应用配置，无则返回 null
 */
fun launchConfigFor(platformSource: Int?): PlatformLaunchConfig? =
    platformSource?.let { platformLaunchConfigs[it] }

/**
 * 根据 platformSource 尝试拉起对应电商应用（优先 scheme，其次包名启动）。
 * 返回 true 表示已发起拉起；返回 false 表示无法拉起（无配置或未安装）。
 */
fun tryOpenPlatformApp(context: Context, platformSource: Int?): Boolean {
    // A null or unmapped source, such as 5, returns false before any intent is built.
    val config = launchConfigFor(platformSource) ?: return false
    for (scheme in config.schemes) {
        if (tryOpenScheme(context, scheme)) return true
    }
    return tryOpenPackage(context, config.packageName)
}

private fun tryOpenScheme(context: Context, scheme: String): Boolean {
    return try {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(scheme))
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // Resolving first skips a scheme that no installed app handles, so the loop can go on to
        // the next one.
        if (intent.resolveActivity(context.packageManager) != null) {
            context.startActivity(intent)
            true
        } else false
    } catch (_: Exception) {
        false
    }
}

private fun tryOpenPackage(context: Context, packageName: String): Boolean {
    return try {
        // A null result, for example when the package is not installed, yields false.
        val intent = context.packageManager.getLaunchIntentForPackage(packageName)
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
            true
        } else false
    } catch (_: Exception) {
        false
    }
}
