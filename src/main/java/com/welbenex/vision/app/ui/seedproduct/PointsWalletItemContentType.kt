package com.welbenex.vision.app.ui.seedproduct

/**
 * 流水列表 itemsIndexed 的 contentType 回调：未指定内容类型，始终返回 null。
 */
class PointsWalletItemContentType(
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // This read throws on an out-of-range index, as the key callback does.
        items[index]
        // Returning null puts every row in the same default content type.
        return null
    }
}
