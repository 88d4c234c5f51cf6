package com.welbenex.vision.app.ui.seedproduct

import kotlin.jvm.internal.Lambda

/**
 * A key function that returns null for every item it is given.
 */
object MyLotteryPrizesNullItemKey : Lambda<Any?>(1), (Any?) -> Any? {
    override fun invoke(item: Any?): Any? {
        return null
    }
}
