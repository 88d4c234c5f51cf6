/*
 * Navigation helpers for the profile area that turn clicks into NavHostController route changes.
 * Video opens from notes, favorites or likes read the matching list from ProfileViewModel's
 * current UI state and pass a comma-joined playlist of video ids plus a start index. Other sources
 * open a single video, or the post detail route tagged with a from value. A coroutine helper runs
 * the app update check and reports the result through shared state or a toast. The profile edit
 * destination reads the optional openBio argument and builds its screen with a factory-made
 * ViewModel.
 */
package com.welbenex.vision.app.navigation

import android.content.Context
import android.widget.Toast
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavArgumentBuilder
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import com.welbenex.vision.app.data.model.Post
import com.welbenex.vision.app.ui.profile.ProfileEditScreen
import com.welbenex.vision.app.ui.profile.ProfileEditViewModel
import com.welbenex.vision.app.ui.profile.ProfileViewModel
import com.welbenex.vision.app.util.AppUpdateCheckCoordinator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Image posts and any unrecognised type both open post detail with from=my_notes. Video posts get
 * a playlist of every video note in the current state. For example, with video notes 5, 9 and 12,
 * opening 9 passes "5,9,12" and index 1. A post missing from the list gives -1, which is coerced
 * to 0.
 */
fun navigateToMyNotePost(controller: NavHostController, profileViewModel: ProfileViewModel, post: Post) {
    when (post.type) {
        "image" ->
            controller.navigate(Routes.postDetailRoute(post.id.toString()) + "?from=my_notes")
        "video" -> {
            val videoNotes = profileViewModel.uiState.value.notes.filter { it.type == "video" }
            val videoIds = videoNotes.joinToString(",") { it.id.toString() }
            val startIndex = videoNotes.indexOfFirst { it.id == post.id }.coerceAtLeast(0)
            controller.navigate(Routes.videoDetailRoute(post.id.toString(), videoIds, startIndex, "my_notes"))
        }
        else ->
            controller.navigate(Routes.postDetailRoute(post.id.toString()) + "?from=my_notes")
    }
}


fun navigateToPostOrVideo(profileViewModel: ProfileViewModel, controller: NavHostController, postId: Int, postType: String?, from: String?) {
    val source = from ?: "my_comments"
    // A null from counts as my_comments. Only my_favorites and my_likes build a multi-video
    // playlist. Any other source gets a one-item list holding postId at index 0. Non-video posts
    // append the resolved source to the detail route.
    if (postType == "video") {
        when (source) {
            "my_favorites" -> {
                val videoFavorites = profileViewModel.uiState.value.favorites.filter { it.type == "video" }
                val videoIds = videoFavorites.joinToString(",") { it.id.toString() }
                val startIndex = videoFavorites.indexOfFirst { it.id == postId }.coerceAtLeast(0)
                controller.navigate(Routes.videoDetailRoute(postId.toString(), videoIds, startIndex, "my_favorites"))
            }
            "my_likes" -> {
                val videoLikes = profileViewModel.uiState.value.likedPosts.filter { it.type == "video" }
                val videoIds = videoLikes.joinToString(",") { it.id.toString() }
                val startIndex = videoLikes.indexOfFirst { it.id == postId }.coerceAtLeast(0)
                controller.navigate(Routes.videoDetailRoute(postId.toString(), videoIds, startIndex, "my_likes"))
            }
            else ->
                controller.navigate(Routes.videoDetailRoute(postId.toString(), postId.toString(), 0, source))
        }
    } else {
        controller.navigate(Routes.postDetailRoute(postId.toString()) + "?from=$source")
    }
}


fun navigateToUserFollowList(controller: NavHostController, userId: String, tab: Int) {
    controller.navigate(Routes.userFollowListRoute(userId, tab))
}


fun navigateToUserProfile(controller: NavHostController, userId: String) {
    controller.navigate(Routes.userProfileRoute(userId))
}


fun navigateToCollectionManagement(controller: NavHostController) {
    controller.navigate("collection_management")
}


fun navigateToProfileEdit(controller: NavHostController) {
    controller.navigate(Routes.profileEditRoute())
}


fun navigateToProfileEditWithBio(controller: NavHostController) {
    controller.navigate(Routes.profileEditRoute(true))
}


fun navigateToChangePassword(controller: NavHostController) {
    controller.navigate("change_password")
}


fun navigateToProfileQr(controller: NavHostController, uid: String) {
    controller.navigate(Routes.profileQrRoute(uid))
}


fun navigateToScan(controller: NavHostController) {
    controller.navigate("scan")
}


fun navigateToDailyGreeting(controller: NavHostController) {
    controller.navigate(Routes.dailyGreetingRoute(0))
}


fun navigateToPostFootprints(controller: NavHostController) {
    controller.navigate("my_post_footprints")
}


fun navigateToUserAgreement(controller: NavHostController) {
    controller.navigate(Routes.webPageRoute("user_agreement"))
}


fun navigateToPrivacyPolicy(controller: NavHostController) {
    controller.navigate(Routes.webPageRoute("privacy_policy"))
}


fun navigateToSettings(controller: NavHostController) {
    controller.navigate("settings")
}


fun navigateToAccountSwitch(controller: NavHostController) {
    controller.navigate("account_switch")
}


/**
 * Hands the same hasRootHome state to resetToCurrentAccountHome, so that function decides how the
 * back stack is reset.
 */
fun navigateBackToAccountHome(controller: NavHostController, hasRootHome: MutableState<Boolean?>) {
    resetToCurrentAccountHome(controller, hasRootHome)
}


fun navigateToAddAccountLogin(controller: NavHostController) {
    controller.navigate("add_account_login")
}


private fun launchUpdateCheck(scope: CoroutineScope, context: Context,
    updateCheckCoordinator: AppUpdateCheckCoordinator, updatePrompt: MutableState<AppUpdatePrompt?>, isCheckingUpdate: MutableState<Boolean>
) {
    // runCatching turns any exception from checkForUpdates into the failure branch.
    // isCheckingUpdate is cleared before either branch runs, so the busy flag drops on success and
    // failure alike. A non-null prompt is published through updatePrompt for the UI to show. A
    // null result means no update, and only a short toast is shown.
    scope.launch {
        val result = runCatching { updateCheckCoordinator.checkForUpdates() }
        isCheckingUpdate.value = false
        result.fold(
            onSuccess = { prompt ->
                if (prompt != null) {
                    updatePrompt.value = prompt
                } else {
                    Toast.makeText(context, "已经是最新版本", Toast.LENGTH_SHORT).show()
                }
            },
            onFailure = {
                Toast.makeText(context, "检查更新失败", Toast.LENGTH_SHORT).show()
            }
        )
    }
}


// Opens the AI chat when the flag is set, otherwise runs the given action.
private fun runOrOpenAiChat(action: () -> Unit, controller: NavHostController, hasRootHome: MutableState<Boolean>) {
    // Only an exact true opens the AI chat. Any other result runs the caller's action.
    if (aiChatEnabled(hasRootHome) != true) {
        action()
    } else {
        controller.navigate("ai_chat")
    }
}


/**
 * The false default keeps the route usable when openBio is absent from the navigation call.
 */
private fun NavArgumentBuilder.openBioArgument() {
    type = NavType.BoolType
    defaultValue = false
}


@Composable
private fun AnimatedContentScope.ProfileEditDestination(controller: NavHostController, context: Context, entry: NavBackStackEntry
) {
    // A missing arguments bundle falls back to false, matching the declared default.
    val openBio = entry.arguments?.getBoolean("openBio") ?: false
    // The factory is only consulted when no ProfileEditViewModel exists yet for the current owner.
    // Recompositions reuse the existing instance.
    val vm: ProfileEditViewModel = viewModel(factory = ProfileEditViewModelFactory(context))
    // The screen's back callback pops one destination with navigateUp.
    ProfileEditScreen(vm, { controller.navigateUp() }, openBio)
}


/** "profile_edit" 路由表调用的入口与参数，交给 [ProfileEditDestination]。 */
internal fun openBioArg(builder: NavArgumentBuilder) = builder.openBioArgument()

/**
 * Internal wrapper so the route table can reach the private ProfileEditDestination without
 * exposing it directly.
 */
@Composable
internal fun AnimatedContentScope.profileEditScreen(controller: NavHostController, context: Context, entry: NavBackStackEntry) =
    ProfileEditDestination(controller, context, entry)
