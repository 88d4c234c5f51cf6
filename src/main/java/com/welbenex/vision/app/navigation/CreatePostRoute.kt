/*
 * Guards and renders the post-creation destination. When the shared login flag is not true, it
 * fires the login callback once and shows an empty full-screen box. Otherwise it reads the "type"
 * argument, builds a CreatePostViewModel for that type and picks the video screen or the general
 * create screen. Both screens get the same back action, a navigateUp on the held controller.
 */
package com.welbenex.vision.app.navigation

import android.content.Context

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.welbenex.vision.app.ui.publish.CreatePostViewModel

class CreatePostRoute(
    private val navigateToLogin: () -> Unit,
    private val context: Context,
    private val navController: NavHostController,
    private val isLoggedIn: MutableState<Boolean?>,
) {

    @Composable
    fun AnimatedContentScope.Content(backStackEntry: NavBackStackEntry) {
        // A null flag counts as logged out too, so an unknown login state also redirects.
        if (isLoggedIn.value != true) {
            LaunchedEffect(Unit) { navigateToLogin() }
            Box(Modifier.fillMaxSize())
            return
        }
        // Missing arguments or a missing type fall back to "image". Any value other than "video",
        // say "text", takes the general screen below.
        val createType = backStackEntry.arguments?.getString("type") ?: "image"
        // With a null key the instance is looked up by class. The initializer runs only when no
        // instance exists yet, so a later type change keeps the first instance.
        val createPostViewModel = viewModel<CreatePostViewModel>(
            key = null,
            initializer = remember(context, createType) {
                {
                    CreatePostViewModel(
                        context = context,
                        postType = createType,
                    )
                }
            },
        )
        if (createType == "video") {
            com.welbenex.vision.app.ui.publish.CreateVideoPostScreen(
                viewModel = createPostViewModel,
                onBack = remember(navController) {
                    {
                        navController.navigateUp()
                        // Makes the lambda return Unit instead of the Boolean from navigateUp.
                        Unit
                    }
                },
            )
        } else {
            com.welbenex.vision.app.ui.publish.CreatePostScreen(
                viewModel = createPostViewModel,
                onNavigateBack = remember(navController) {
                    {
                        navController.navigateUp()
                        Unit
                    }
                },
            )
        }
    }
}
