package com.welbenex.vision.app.ui.profile

/** 性别/年龄标签 chip */
data class ProfileMetaTag(val label: String, val opensEdit: Boolean)
