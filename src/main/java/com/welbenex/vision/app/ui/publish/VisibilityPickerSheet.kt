package com.welbenex.vision.app.ui.publish

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Static content slots used by the visibility picker sheet.
 */
internal val checkIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Check, null, Modifier.size(16.dp))
}

/**
 * Unlike checkIcon, this carries a content description, so accessibility services announce it.
 */
internal val removeIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Check, "移除", Modifier.size(14.dp))
}

internal val myFansText: @Composable () -> Unit = {
    Text("我的粉丝")
}

internal val myFollowingText: @Composable () -> Unit = {
    Text("我关注的人")
}

internal val searchNicknameText: @Composable () -> Unit = {
    Text("搜索昵称")
}

internal val searchIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Search, null)
}

/**
 * The RowScope receiver lets this lambda fill row-scoped slots such as a Material3 Button's
 * content, which a plain composable lambda does not fit.
 */
internal val confirmText: @Composable RowScope.() -> Unit = {
    Text("确认")
}
