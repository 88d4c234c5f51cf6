/*
 * Builds UserProfileViewModel by passing the application, the user id and the optional starting
 * collection id into its constructor.
 */
package com.welbenex.vision.app.ui.userprofile

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * ViewModel Factory
 */
class UserProfileViewModelFactory(
    private val application: Application,
    private val userId: String,
    private val initialCollectionId: Int? = null
) : ViewModelProvider.Factory {
    
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom also accepts a request for a supertype of UserProfileViewModel; any
        // other class falls through to the IllegalArgumentException below.
        if (modelClass.isAssignableFrom(UserProfileViewModel::class.java)) {
            return UserProfileViewModel(application, userId, initialCollectionId) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
