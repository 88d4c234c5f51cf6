package com.welbenex.vision.app.ui.seedproduct

/**
 * 流水列表 itemsIndexed 的 key 回调：按下标取出条目，交给 key 函数计算稳定 key。
 */
class PointsWalletItemKey(
    private val key: (index: Int, item: Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    /**
     * An index outside items throws before key is called.
     */
    override fun invoke(index: Int): Any = key(index, items[index])
}
