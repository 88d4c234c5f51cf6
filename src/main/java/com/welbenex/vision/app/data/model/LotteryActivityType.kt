/*
 * Integer constants naming lottery activity types, inlined at compile time as const vals.
 */
package com.welbenex.vision.app.data.model

object LotteryActivityType {
    const val SHAKE = 1
}
