/*
 * Returns a content-type lookup that gives null for every index.
 */
package com.welbenex.vision.app.ui.seedproduct

internal fun ItemTypeFunction(
    items: List<Any?>,
): (Int) -> Any? = { index: Int ->
    // 不区分内容类型
    items[index]
    null
}
