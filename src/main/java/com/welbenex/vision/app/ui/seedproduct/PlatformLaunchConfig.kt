package com.welbenex.vision.app.ui.seedproduct

/** 平台 App 启动配置 */
data class PlatformLaunchConfig(
    val schemes: List<String>,
    val packageName: String
)
