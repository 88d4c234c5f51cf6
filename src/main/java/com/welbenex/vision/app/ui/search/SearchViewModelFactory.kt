/*
 * Creates SearchViewModel from the stored application and SearchScope when a ViewModelProvider
 * asks for it.
 */
package com.welbenex.vision.app.ui.search

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class SearchViewModelFactory(
    private val application: Application,
    private val scope: SearchScope
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // This passes for SearchViewModel or any supertype, such as ViewModel, so the unchecked
        // cast on return holds.
        if (modelClass.isAssignableFrom(SearchViewModel::class.java)) {
            return SearchViewModel(application, scope) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
