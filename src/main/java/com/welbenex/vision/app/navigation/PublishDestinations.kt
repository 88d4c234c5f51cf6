/*
 * Composable route bodies for creating and editing posts, plus NavArgumentBuilder helpers that the
 * route table uses to declare their arguments. Each screen first checks the shared loggedInState.
 * It then reads the "type" argument (and, for editing, "postId") from the back stack entry and
 * builds a CreatePostViewModel through a factory. Finally it picks the video or image screen by
 * type. Both screens send their back action to navController.navigateUp().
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
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation.NavArgumentBuilder
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import com.welbenex.vision.app.ui.publish.CreatePostScreen
import com.welbenex.vision.app.ui.publish.CreatePostViewModel
import com.welbenex.vision.app.ui.publish.CreateVideoPostScreen

// Route content for the create-post screens and the navigation argument setup for them.
// Until the logged-in state is true, onBack is run and an empty box is shown.
@Composable
internal fun AnimatedContentScope.createPostScreen(
    onBack: () -> Unit,
    context: Context,
    navController: NavHostController,
    loggedInState: MutableState<Boolean?>,
    backStackEntry: NavBackStackEntry,
) {
    // A null or false login state counts as logged out: LaunchedEffect(Unit) runs onBack once for
    // this composition, and the early return stops the view model from being created.
    if (loggedInState.value != true) { LaunchedEffect(Unit) { onBack() }; Box(Modifier.fillMaxSize()); return }
    val arguments = backStackEntry.arguments
    // Any type other than "video", including a missing argument that falls back to "image", gets
    // the image screen below.
    val createPostType = arguments?.getString("type") ?: "image"
    // The factory runs only when no CreatePostViewModel exists yet in the current
    // ViewModelStoreOwner, so the type it captures is fixed for that owner's lifetime.
    val createPostViewModel: CreatePostViewModel = viewModel(
        factory = viewModelFactory {
            initializer { CreatePostViewModel(context, createPostType) }
        }
    )
    if (createPostType == "video") {
        CreateVideoPostScreen(viewModel = createPostViewModel, onBack = { navController.navigateUp() })
    } else {
        CreatePostScreen(viewModel = createPostViewModel, onNavigateBack = { navController.navigateUp() })
    }
}

// Editing an existing post; a missing or non-numeric post id leaves the screen.
@Composable
internal fun AnimatedContentScope.editPostScreen(
    onBack: () -> Unit,
    context: Context,
    navController: NavHostController,
    loggedInState: MutableState<Boolean?>,
    backStackEntry: NavBackStackEntry,
) {
    if (loggedInState.value != true) { LaunchedEffect(Unit) { onBack() }; Box(Modifier.fillMaxSize()); return }
    val arguments = backStackEntry.arguments
    val postId = arguments?.getString("postId")
    val createPostType = arguments?.getString("type") ?: "image"
    // "12" gives 12, while "abc", "" or a missing id give null, which takes the else branch that
    // navigates up instead of showing a form.
    val postIdInt = postId?.toIntOrNull()
    if (postIdInt != null) {
        val createPostEditViewModel: CreatePostViewModel = viewModel(
            factory = viewModelFactory {
                // Unlike the create route, the parsed post id is passed as a third constructor
                // argument, while the type argument still chooses which screen shows it.
                initializer { CreatePostViewModel(context, createPostType, postIdInt) }
            }
        )
        if (createPostType == "video") {
            CreateVideoPostScreen(viewModel = createPostEditViewModel, onBack = { navController.navigateUp() })
        } else {
            CreatePostScreen(viewModel = createPostEditViewModel, onNavigateBack = { navController.navigateUp() })
        }
    } else { LaunchedEffect(Unit) { navController.navigateUp() }; Box(Modifier.fillMaxSize()) }
}

private fun NavArgumentBuilder.stringArgument() { type = NavType.StringType }
private fun NavArgumentBuilder.stringArgumentWithImageDefault() { type = NavType.StringType; defaultValue = "image" }
/**
 * The post id is declared as a plain string, so the numeric check happens only in editPostScreen
 * through toIntOrNull.
 */
private fun NavArgumentBuilder.postIdArgument() { type = NavType.StringType }
private fun NavArgumentBuilder.optionalStringArgument() { type = NavType.StringType; defaultValue = ""; nullable = true }

/** "create_post/{type}"、"edit_post/{postId}?type={type}" 路由表调用的参数。 */
internal fun createPostTypeArg(builder: NavArgumentBuilder) = builder.stringArgumentWithImageDefault()

internal fun editPostIdArg(builder: NavArgumentBuilder) = builder.postIdArgument()

/**
 * When the edit route leaves out the type query parameter, the "image" default applies, matching
 * the fallback used when reading it.
 */
internal fun editPostTypeArg(builder: NavArgumentBuilder) = builder.stringArgumentWithImageDefault()
