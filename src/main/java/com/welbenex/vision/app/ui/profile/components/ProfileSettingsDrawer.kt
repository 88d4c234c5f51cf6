/*
 * Draws the profile screen's settings side panel. At the top is a pinned row with a scanner button
 * and a close button. Below it is a scrolling list of grouped menu cards that ends in a version
 * and update row. Each row only forwards its tap to a callback from the caller, and the panel
 * keeps no state except its scroll position, so the caller owns navigation, dismissal and the
 * isCheckingUpdate flag. ProfileSettingsDrawer passes its arguments unchanged to DrawerPanel,
 * which builds the layout from SectionTitle headers and SectionCard containers filled with
 * DrawerMenuItem rows.
 */
package com.welbenex.vision.app.ui.profile.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.CleaningServices
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.PersonOutline
import androidx.compose.material.icons.filled.PrivacyTip
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.SmartToy
import androidx.compose.material.icons.filled.SwapHoriz
import androidx.compose.material.icons.filled.WbTwilight
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Not read anywhere in this file; DrawerPanel fills whatever bounds its modifier gives it, so any
 * fixed width has to be applied by the caller.
 */
val ProfileSettingsDrawerWidth: Dp = 320.dp
/**
 * Used by both the pinned row and the scanner button inside it, so the button spans the row's full
 * height. Because statusBarsPadding comes before height in the chain, the row's total height is
 * 48dp plus the status bar inset.
 */
private val ProfilePinnedActionRowHeight: Dp = 48.dp

/**
 * Public entry point with no logic of its own; it hands every callback and the modifier straight
 * to DrawerPanel.
 */
@Composable
fun ProfileSettingsDrawer(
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
    onSwitchAccount: () -> Unit,
    onCheckUpdate: () -> Unit,
    modifier: Modifier = Modifier
) {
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
        onSwitchAccount = onSwitchAccount,
        onCheckUpdate = onCheckUpdate,
        modifier = modifier
    )
}

/**
 * Lays out the whole panel and wires each menu row to one callback; it reads only versionName and
 * isCheckingUpdate, and every other parameter is just passed to a click handler.
 */
@Composable
internal fun DrawerPanel(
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
    onSwitchAccount: () -> Unit,
    onCheckUpdate: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The 28% alpha tints the cards only lightly against the surface background set below; this
    // one value is shared by all five cards.
    val cardContainerColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.28f)
    val sectionTitleColor = MaterialTheme.colorScheme.onSurfaceVariant
    // Remembered across recompositions. Only the inner column uses it, so the top action row stays
    // fixed while the menu scrolls.
    val scrollState = rememberScrollState()

    // The navigation bar inset is applied to the whole panel, while the status bar inset is
    // applied only to the top row, so the scrolling area sits between both system bars.
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.surface)
            .navigationBarsPadding()
    ) {
        // SpaceBetween pushes the scanner button to the start edge and the close button to the end
        // edge.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .statusBarsPadding()
                .height(ProfilePinnedActionRowHeight),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Tapping this calls only onOpenScanner; whether the drawer also closes is up to the
            // caller.
            TextButton(
                onClick = onOpenScanner,
                modifier = Modifier.height(ProfilePinnedActionRowHeight),
                content = ProfileSettingsDrawerSlots.cameraIconLambda
            )
            IconButton(onClick = onDismiss, content = ProfileSettingsDrawerSlots.closeIconLambda)
        }

        HorizontalDivider(
            modifier = Modifier.padding(horizontal = 18.dp),
            color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.7f)
        )

        // weight(1f) gives this column all the height left after the top row and divider, so a
        // long menu scrolls inside it instead of pushing the panel taller.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
                .verticalScroll(scrollState)
                .padding(horizontal = 18.dp)
        ) {
            Spacer(modifier = Modifier.height(20.dp))

            // This first card has no section title. As in every card, the last item passes false
            // so that no divider is drawn along the card's bottom edge.
            SectionCard(cardColor = cardContainerColor) {
                DrawerMenuItem(Icons.Default.WbTwilight, "早晚安", onOpenDailyGreeting)
                DrawerMenuItem(Icons.Default.History, "我的足迹", onOpenMyFootprints, false)
            }

            Spacer(modifier = Modifier.height(20.dp))

            SectionTitle(title = "账号", color = sectionTitleColor)
            Spacer(modifier = Modifier.height(10.dp))
            SectionCard(cardColor = cardContainerColor) {
                DrawerMenuItem(Icons.Default.PersonOutline, "个人资料", onOpenProfileEdit)
                DrawerMenuItem(Icons.Default.Lock, "修改密码", onChangePasswordClick, false)
            }

            Spacer(modifier = Modifier.height(20.dp))

            SectionTitle(title = "关于", color = sectionTitleColor)
            Spacer(modifier = Modifier.height(10.dp))
            SectionCard(cardColor = cardContainerColor) {
                DrawerMenuItem(Icons.Default.Description, "用户协议", onOpenUserAgreement)
                DrawerMenuItem(Icons.Default.PrivacyTip, "隐私政策", onOpenPrivacyPolicy)
                DrawerMenuItem(Icons.Default.CleaningServices, "清理缓存", onOpenClearCache, false)
            }

            // The gap is 10dp rather than the 20dp used elsewhere and there is no title, so this
            // card sits directly under the About group.
            Spacer(modifier = Modifier.height(10.dp))
            SectionCard(cardColor = cardContainerColor) {
                DrawerMenuItem(Icons.Default.SmartToy, "AI 客服", onOpenAiChat)
                DrawerMenuItem(Icons.Default.SwapHoriz, "切换账号", onSwitchAccount, false)
            }

            Spacer(modifier = Modifier.height(20.dp))

            // Built inline rather than with DrawerMenuItem because it needs a second text line and
            // a trailing element that changes with isCheckingUpdate.
            SectionCard(
                cardColor = cardContainerColor,
                modifier = Modifier.fillMaxWidth()
            ) {
                // The row stays clickable while isCheckingUpdate is true, so onCheckUpdate can be
                // called again during a check; ignoring repeat taps is left to the caller.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable(onClick = onCheckUpdate)
                        .padding(horizontal = 16.dp, vertical = 18.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Icon(
                            imageVector = Icons.Default.Refresh,
                            contentDescription = null,
                            tint = MaterialTheme.colorScheme.onSurfaceVariant
                        )
                        Column {
                            // With versionName "2.3.1" this shows "版本号 2.3.1", meaning "version
                            // number 2.3.1".
                            Text(
                                text = "版本号 $versionName",
                                color = MaterialTheme.colorScheme.onSurface,
                                style = MaterialTheme.typography.bodyLarge
                            )
                            Spacer(modifier = Modifier.height(2.dp))
                            // Reads the same flag as the trailing element below, so the subtitle
                            // ("checking..." versus "tap to check for updates") and the spinner or
                            // chevron always change in the same recomposition.
                            Text(
                                text = if (isCheckingUpdate) "正在检测......" else "点击检测更新",
                                color = sectionTitleColor,
                                style = MaterialTheme.typography.bodySmall
                            )
                        }
                    }
                    // The small spinner takes the chevron's place only while a check is running;
                    // when the flag goes false, the chevron comes back.
                    if (isCheckingUpdate) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(18.dp),
                            strokeWidth = 2.dp
                        )
                    } else {
                        Icon(
                            imageVector = Icons.Default.ChevronRight,
                            contentDescription = null,
                            tint = MaterialTheme.colorScheme.onSurfaceVariant
                        )
                    }
                }
            }

            // Leaves a small gap below the last card at the end of the scroll, above the
            // navigation bar inset.
            Spacer(modifier = Modifier.height(8.dp))
        }
    }
}

/**
 * Plain header text in labelLarge; DrawerPanel passes onSurfaceVariant, the same color it uses for
 * the update subtitle.
 */
@Composable
private fun SectionTitle(
    title: String,
    color: Color
) {
    Text(
        text = title,
        color = color,
        style = MaterialTheme.typography.labelLarge
    )
}

/**
 * The caller's modifier comes first in the chain, then the rounded background, then the padding.
 * This puts the 4dp by 2dp inset inside the colored shape, so rows never touch the card's curved
 * edge. The content lambda gets ColumnScope, so menu items stack vertically.
 */
@Composable
private fun SectionCard(
    cardColor: Color,
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit
) {
    Column(
        modifier = modifier
            .background(
                color = cardColor,
                shape = RoundedCornerShape(20.dp)
            )
            .padding(horizontal = 4.dp, vertical = 2.dp)
    ) {
        content()
    }
}

/**
 * One full-width tappable row with a leading icon, a label and a trailing chevron, optionally
 * followed by a divider. showDivider defaults to true, and callers pass false only for a card's
 * last item.
 */
@Composable
private fun DrawerMenuItem(
    icon: ImageVector,
    label: String,
    onClick: () -> Unit,
    showDivider: Boolean = true
) {
    Column {
        // clickable comes before padding, so the ripple and touch target cover the padded area as
        // well as the icon and text.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(onClick = onClick)
                .padding(horizontal = 12.dp, vertical = 16.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // A null contentDescription marks the icon as decorative; accessibility services
                // read the label Text next to it.
                Icon(
                    imageVector = icon,
                    contentDescription = null,
                    tint = MaterialTheme.colorScheme.onSurfaceVariant
                )
                Text(
                    text = label,
                    color = MaterialTheme.colorScheme.onSurface,
                    style = MaterialTheme.typography.bodyLarge
                )
            }
            Icon(
                imageVector = Icons.Default.ChevronRight,
                contentDescription = null,
                tint = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
        // When showDivider is false, the Column holds only the row, so the card's own vertical
        // padding is the only space below it.
        if (showDivider) {
            // The 12dp inset matches the row's horizontal padding, so the line starts in line with
            // the icon. Its 0.5 alpha makes it lighter than the 0.7 divider under the top row.
            HorizontalDivider(
                modifier = Modifier.padding(horizontal = 12.dp),
                color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.5f)
            )
        }
    }
}
