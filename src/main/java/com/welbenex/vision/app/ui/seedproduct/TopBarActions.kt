package com.welbenex.vision.app.ui.seedproduct

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

/**
 * 顶栏右侧操作区：当前不显示任何按钮，[onShakeLottoClick] 未被使用。
 */
@Composable
internal fun RowScope.TopBarActions(
    onShakeLottoClick: () -> Unit,
) {
}
