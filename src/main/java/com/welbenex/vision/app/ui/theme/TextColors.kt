package com.welbenex.vision.app.ui.theme

import androidx.compose.ui.graphics.Color

// Lower-case names used by other screens. They live in their own file because brandRed and BrandRed
// would get the same JVM getter name in one file.
val brandRed = BrandRed
val textSecondary = TextSecondary
val textPrimary = Color(0xFF333333)
val textMuted = Color(0xFF999999)
val dividerGray = Color(0xFFE0E0E0)

// 无封面时个人主页头部的底色，上面的文字和图标用 onPrimary（白色）。
val profileHeaderGreen = Color(0xFF1B7A4E)
