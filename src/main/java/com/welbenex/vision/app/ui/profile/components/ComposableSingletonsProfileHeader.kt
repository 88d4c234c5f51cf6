/*
 * Holds three fixed composable lambdas for ProfileHeader, each drawing one white Material icon:
 * back, menu and share. As properties of an object, each lambda is created once, so the same
 * instance is passed on every recomposition.
 */
package com.welbenex.vision.app.ui.profile.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Extracted Compose composable lambdas for ProfileHeader.kt.
 */
internal object ComposableSingletonsProfileHeader {

    /**
     * The AutoMirrored arrow flips direction in right-to-left layouts.
     */
    internal val backIconLambda: @Composable () -> Unit = {
        // 返回图标
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "返回",
            tint = Color.White
        )
    }

    /**
     * White tint assumes the header draws on a dark background or image.
     */
    internal val menuIconLambda: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Menu,
            contentDescription = "菜单",
            tint = Color.White
        )
    }

    /**
     * The content description is the label accessibility services read for this icon.
     */
    internal val shareIconLambda: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Share,
            contentDescription = "分享",
            tint = Color.White
        )
    }
}
