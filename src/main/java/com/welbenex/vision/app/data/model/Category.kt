package com.welbenex.vision.app.data.model

/**
 * 分类（CategoryTabs 的一项）；id 用于判断选中。
 */
data class Category(
    val id: String,
    val name: String
)
