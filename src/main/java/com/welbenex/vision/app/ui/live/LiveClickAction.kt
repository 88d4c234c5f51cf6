/*
 * Ties one Live to a click callback, so calling it with no arguments reports that live.
 */
package com.welbenex.vision.app.ui.live

import com.welbenex.vision.app.data.model.Live

internal class LiveClickAction(
    private val onLiveClick: (Live) -> Unit,
    private val live: Live,
) : () -> Unit {
    override fun invoke() = onLiveClick(live)
}
