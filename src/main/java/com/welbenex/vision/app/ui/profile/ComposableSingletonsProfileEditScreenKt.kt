/*
 * Holds prebuilt composable lambdas that the profile edit screen passes into its slots: the top
 * bar title and back icon, the change-cover button row, save and cancel button text, and labels
 * for the nickname, intro, gender and birthday fields. Each lambda is created once as a property
 * of the object, so callers reuse the same instance on every recomposition instead of allocating a
 * new one.
 */
package com.welbenex.vision.app.ui.profile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.CameraAlt
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.welbenex.vision.app.ui.theme.brandRed

internal object ComposableSingletonsProfileEditScreenKt {
    // 标题
    val titleText: @Composable () -> Unit = { Text("个人信息设置") }

    /**
     * The content description gives screen readers a spoken label for the back arrow.
     */
    val backIcon: @Composable () -> Unit = {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回")
    }

    /**
     * Uses a RowScope receiver so it can fill a button's content row: an 18dp white camera icon, a
     * 4dp gap, then white text.
     */
    val changeCoverButtonContent: @Composable RowScope.() -> Unit = {
        Icon(
            Icons.Default.CameraAlt, null,
            Modifier.size(18.dp),
            tint = Color.White,
        )
        androidx.compose.foundation.layout.Spacer(Modifier.width(4.dp))
        Text("更换封面", color = Color.White)
    }

    /**
     * Save text uses the app's brandRed, while every cancel text uses the theme's onSurface color.
     */
    val saveButtonText: @Composable RowScope.() -> Unit = {
        Text("保存", color = brandRed)
    }

    val cancelButtonText: @Composable RowScope.() -> Unit = {
        Text("取消", color = MaterialTheme.colorScheme.onSurface)
    }

    val nicknameLabel: @Composable () -> Unit = { Text("昵称") }

    val nicknameLabelAlt: @Composable () -> Unit = { Text("昵称") }

    /**
     * Same content as saveButtonText, but kept as a separate instance.
     */
    val saveButtonTextAlt: @Composable RowScope.() -> Unit = {
        Text("保存", color = brandRed)
    }

    val cancelButtonTextAlt: @Composable RowScope.() -> Unit = {
        Text("取消", color = MaterialTheme.colorScheme.onSurface)
    }

    val introLabel: @Composable () -> Unit = { Text("简介") }

    val introLabelAlt: @Composable () -> Unit = { Text("简介") }

    /**
     * Draws nothing, for slots that need a composable but should stay empty.
     */
    val emptyPlaceholder: @Composable () -> Unit = { }

    val cancelButtonTextAlt2: @Composable RowScope.() -> Unit = {
        Text("取消", color = MaterialTheme.colorScheme.onSurface)
    }

    val genderLabel: @Composable () -> Unit = { Text("性别") }

    val saveButtonTextAlt2: @Composable RowScope.() -> Unit = {
        Text("保存", color = brandRed)
    }

    val cancelButtonTextAlt3: @Composable RowScope.() -> Unit = {
        Text("取消", color = MaterialTheme.colorScheme.onSurface)
    }

    val birthdayLabel: @Composable () -> Unit = {
        Text("生日")
    }

    /**
     * The label states the expected YYYY-MM-DD input format.
     */
    val birthdayHintLabel: @Composable () -> Unit = {
        Text("生日 (YYYY-MM-DD)")
    }

    /**
     * Shows a fixed literal rather than a value read from state.
     */
    val birthdayValue: @Composable () -> Unit = {
        Text("1995-12-20")
    }
}
