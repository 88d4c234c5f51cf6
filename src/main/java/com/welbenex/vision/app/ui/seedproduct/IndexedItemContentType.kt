/*
 * Content-type lambda for the rows of the wallet log list.
 */
package com.welbenex.vision.app.ui.seedproduct

import com.welbenex.vision.app.data.model.SeedPointsWalletLogResponse

internal class IndexedItemContentType(
    private val items: List<SeedPointsWalletLogResponse>,
) : (Int) -> Any? {
    /**
     * An out-of-range index throws; any other index gets the null content type.
     */
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
