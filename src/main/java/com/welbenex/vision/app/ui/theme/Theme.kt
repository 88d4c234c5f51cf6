/*
 * Wraps content in a Material theme whose light scheme uses brand red for primary, secondary and
 * tertiary, with white on top.
 */
package com.welbenex.vision.app.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Roles not named here keep lightColorScheme's defaults.
 */
private val LightColorScheme = lightColorScheme(
    primary = BrandRed,
    onPrimary = Color.White,
    secondary = BrandRed,
    onSecondary = Color.White,
    tertiary = BrandRed,
    onTertiary = Color.White,
)

/**
 * 应用主题：浅色配色，主色为品牌红。
 */
@Composable
fun StarVisionTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = LightColorScheme,
        content = content
    )
}
