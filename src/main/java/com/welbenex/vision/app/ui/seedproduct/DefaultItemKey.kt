package com.welbenex.vision.app.ui.seedproduct

import com.welbenex.vision.app.data.model.SeedProduct

// Default per-item value for the grid: no content type.
private object DefaultItemKey : Function1<SeedProduct, Any?> {
    /**
     * Null content type puts every card in one reuse pool.
     */
    override fun invoke(item: SeedProduct): Any? = null
}
