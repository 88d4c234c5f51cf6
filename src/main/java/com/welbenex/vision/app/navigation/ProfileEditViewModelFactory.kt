/*
 * Builds a ProfileEditViewModel from the Application reached through the given context, and
 * rejects any other requested class with an IllegalArgumentException.
 */
package com.welbenex.vision.app.navigation

import android.app.Application
import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.welbenex.vision.app.ui.profile.ProfileEditViewModel

class ProfileEditViewModelFactory(private val context: Context) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(ProfileEditViewModel::class.java)) {
            // The view model gets the application context, not the context passed to the factory.
            val application = context.applicationContext as Application
            return ProfileEditViewModel(application) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
