/*
 * Renders the user profile screen for a back stack entry and turns its callbacks into navigation
 * calls. Content reads the user and collection ids from the entry's arguments, builds the profile
 * view model from them, and hands that view model to UserProfileScreen. Tapping a video note reads
 * the same view model's current note list, so the video detail route receives every video id on
 * the profile plus the position of the tapped one.
 */
package com.welbenex.vision.app.navigation

import android.app.Application
import android.content.Context
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.welbenex.vision.app.ui.userprofile.UserProfileScreen
import com.welbenex.vision.app.ui.userprofile.UserProfileViewModel
import com.welbenex.vision.app.ui.userprofile.UserProfileViewModelFactory

private class UserProfileDestination(
    private val context: Context,
    private val navController: NavHostController,
    private val navigateToLogin: () -> Unit,
) {
    @Composable
    fun Content(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // A missing userId argument falls back to an empty string rather than null.
        val userId = entry.arguments?.getString("userId") ?: ""
        // Bundle.getInt already yields 0 for an absent key, so the elvis only covers a null
        // arguments bundle; both cases end at 0.
        val collectionId = entry.arguments?.getInt("collectionId") ?: 0
        val application = context.applicationContext as Application
        // A non-positive collection id means no collection is preselected
        val vm = viewModel<UserProfileViewModel>(
            factory = UserProfileViewModelFactory(application, userId, collectionId.takeIf { it > 0 })
        )
        UserProfileScreen(
            viewModel = vm,
            onNavigateBack = { navController.navigateUp() },
            onPostClick = { note ->
                if (note.type == "image") {
                    navController.navigate(Routes.postDetailRoute(note.id.toString()))
                } else if (note.type == "video") {
                    val uiState = vm.uiState.value
                    val videoNotes = uiState.notes.filter { it.type == "video" }
                    val allVideoIds = videoNotes.joinToString(",") { it.id.toString() }
                    // For notes [image 5, video 7, video 9] and a tap on 9, the ids become "7,9"
                    // and the index 1; if the tapped id is not in the list, the -1 from
                    // indexOfFirst is clamped to 0.
                    val index = videoNotes.indexOfFirst { it.id == note.id }.coerceAtLeast(0)
                    navController.navigate(
                        Routes.videoDetailRoute(
                            postId = note.id.toString(),
                            initialPostIds = allVideoIds,
                            initialIndex = index,
                            from = "user_profile",
                            userId = userId,
                        ),
                    )
                } else {
                    // Note types other than image and video open post detail, the same as images.
                    navController.navigate(Routes.postDetailRoute(note.id.toString()))
                }
            },
            onNavigateToLogin = navigateToLogin,
            onNavigateToFollowList = { uid, initialFollowingTab ->
                navController.navigate(Routes.userFollowListRoute(uid, initialFollowingTab))
            },
        )
    }
}
