package com.welbenex.vision.app.ui.postdetail.components

// 底栏样式：默认底栏与视频详情底栏
enum class BottomBarStyle { Default, VideoDetail }
