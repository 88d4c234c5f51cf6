/*
 * Builds a SeedProductDetailViewModel for the stored product id, whatever class is requested; a
 * null id makes create throw a NullPointerException.
 */
package com.welbenex.vision.app.navigation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.welbenex.vision.app.ui.seedproduct.SeedProductDetailViewModel

class SeedProductDetailViewModelFactory(private val productId: Int?) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        SeedProductDetailViewModel(productId!!) as T
}
