/*
 * Renders the create-or-edit post destination, first gating on login state, then reading the post
 * id and type from the back stack arguments. A usable post id builds one CreatePostViewModel from
 * the context, type and id, and shows either the video or the image editor. Both editors get a
 * back callback that pops this destination.
 */
package com.welbenex.vision.app.navigation

import android.content.Context
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.welbenex.vision.app.ui.publish.CreatePostScreen
import com.welbenex.vision.app.ui.publish.CreatePostViewModel
import com.welbenex.vision.app.ui.publish.CreateVideoPostScreen

@Composable
internal fun AnimatedContentScope.CreatePostRouteContent(
    backStackEntry: NavBackStackEntry,
    navigateToLogin: () -> Unit,
    context: Context,
    navController: NavHostController,
    isLoggedIn: MutableState<Boolean?>
) {
    // A null login state counts as signed out, so an unknown state also redirects.
    if (isLoggedIn.value != true) {
        // Signed out: redirect to login and show an empty screen meanwhile.
        LaunchedEffect(Unit) { navigateToLogin() }
        Box(Modifier.fillMaxSize())
    } else {
        val postIdStr = backStackEntry.arguments?.getString("postId")
        // A missing type falls back to "image".
        val type = backStackEntry.arguments?.getString("type") ?: "image"
        // A value such as "12" gives 12; an absent or non-numeric value such as "abc" gives null
        // and takes the leave branch.
        val postId = postIdStr?.toIntOrNull()
        if (postId != null) {
            // The initializer runs only when the current store owner has no CreatePostViewModel
            // yet, so later recompositions reuse the model built with the first type and id.
            val vm: CreatePostViewModel = viewModel { CreatePostViewModel(context, type, postId) }
            // An exact match is needed: "Video" or any other value opens the image editor.
            if (type == "video") {
                CreateVideoPostScreen(vm, { navController.navigateUp() })
            } else {
                CreatePostScreen(vm, { navController.navigateUp() })
            }
        } else {
            // Missing or malformed post id: leave the screen.
            LaunchedEffect(Unit) { navController.navigateUp() }
            Box(Modifier.fillMaxSize())
        }
    }
}
