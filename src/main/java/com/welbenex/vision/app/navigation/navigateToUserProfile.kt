/*
 * Opens a user's profile after storing any non-blank mid in InviterMidStore, and removes scan and
 * everything above it from the back stack.
 */
package com.welbenex.vision.app.navigation

import androidx.navigation.NavHostController
import com.welbenex.vision.app.data.store.InviterMidStore

suspend fun navigateToUserProfile(
    mid: String?,
    navController: NavHostController,
    userId: String
) {
    mid?.takeIf(String::isNotBlank)?.let { InviterMidStore.set(it) }
    navController.navigate(Routes.userProfileRoute(userId)) {
        popUpTo("scan") { inclusive = true }
    }
}
