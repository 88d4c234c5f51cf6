package com.welbenex.vision.app.ui.scan

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object ComposableSingletonsScanScreen {
    internal val `lambda$1853310065`: @Composable () -> Unit = {
        Text("")
    }

    internal val `lambda$577529394`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "",
        )
    }

    internal val `lambda$-209788240`: @Composable RowScope.() -> Unit = {
        Text("")
    }

    internal val `lambda$2019598015`: @Composable () -> Unit = {
        Text("")
    }

    internal val `lambda$-951617928`: @Composable RowScope.() -> Unit = {
        Text("")
    }

    internal val `lambda$-932076806`: @Composable RowScope.() -> Unit = {
        Text("")
    }
}
