package com.welbenex.vision.app.ui.profile.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable

/**
 * AnimatedVisibility 的内容：直接渲染抽屉面板本体。
 */
internal fun profileSettingsDrawerPanelLambda(
    versionName: String,
    isCheckingUpdate: Boolean,
    onDismiss: () -> Unit,
    onOpenProfileEdit: () -> Unit,
    onChangePasswordClick: () -> Unit,
    onOpenUserAgreement: () -> Unit,
    onOpenPrivacyPolicy: () -> Unit,
    onOpenScanner: () -> Unit,
    onOpenDailyGreeting: () -> Unit,
    onOpenMyFootprints: () -> Unit,
    onOpenClearCache: () -> Unit,
    onOpenAiChat: () -> Unit,
    onLogout: () -> Unit,
    onCheckUpdate: () -> Unit
): @Composable (AnimatedVisibilityScope.() -> Unit) = {
        DrawerPanel(
            versionName = versionName,
            isCheckingUpdate = isCheckingUpdate,
            onDismiss = onDismiss,
            onOpenProfileEdit = onOpenProfileEdit,
            onChangePasswordClick = onChangePasswordClick,
            onOpenUserAgreement = onOpenUserAgreement,
            onOpenPrivacyPolicy = onOpenPrivacyPolicy,
            onOpenScanner = onOpenScanner,
            onOpenDailyGreeting = onOpenDailyGreeting,
            onOpenMyFootprints = onOpenMyFootprints,
            onOpenClearCache = onOpenClearCache,
            onOpenAiChat = onOpenAiChat,
            onSwitchAccount = onLogout,
            onCheckUpdate = onCheckUpdate
        )
}
