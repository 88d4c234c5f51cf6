/*
 * Turns a two-argument key function into an index-only lookup over items.
 */
package com.welbenex.vision.app.ui.seedproduct

internal fun ItemKeyFunction(
    key: (Int, Any?) -> Any,
    items: List<Any?>,
): (Int) -> Any = { index: Int -> key(index, items[index]) }
