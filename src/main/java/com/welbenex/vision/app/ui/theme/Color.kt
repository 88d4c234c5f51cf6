package com.welbenex.vision.app.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * 品牌红，与 res/values/colors.xml 的 brand_red 相同。
 */
val BrandRed = Color(0xFFDF2E24)

// 次要文字灰，与 AI 聊天里复制按钮的灰色相同。
val TextSecondary = Color(0xFF888888)

// 深米色，浅色背景上的文字仍可读。
val Cream3 = Color(0xFF8D7B5F)
