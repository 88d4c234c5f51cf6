/*
 * Builds the profile destination. ProfileRouteContent keeps the navigation controller, coroutine
 * scope, update coordinator and MutableState holders shared with the caller. Its composable invoke
 * builds remembered click callbacks that either navigate or write those holders, then passes them
 * to ProfileScreen. Post and note clicks branch on post type: a video opens with a comma-separated
 * list of video ids plus a start index taken from the view model's current UI state, while any
 * other post opens post detail with a "from" query value. The profileScreen extension remembers
 * one instance and invokes it right away.
 */
package com.welbenex.vision.app.navigation

import android.content.Context
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.welbenex.vision.app.data.model.AndroidVersionInfo
import com.welbenex.vision.app.data.model.Post
import com.welbenex.vision.app.ui.profile.ProfileScreen
import com.welbenex.vision.app.ui.profile.ProfileViewModel
import com.welbenex.vision.app.util.AppUpdateCheckCoordinator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The MutableState parameters belong to the caller. This class only reads and writes their value,
 * so changes to the login flag, drawer visibility and update progress are seen wherever the same
 * holders are used.
 */
internal class ProfileRouteContent(
    private val navController: NavHostController,
    private val scope: CoroutineScope,
    private val context: Context,
    private val appUpdateCoordinator: AppUpdateCheckCoordinator,
    private val navigateToLogin: () -> Unit,
    private val isLoggedIn: MutableState<Boolean?>,
    private val pendingVersionInfo: MutableState<AndroidVersionInfo?>,
    private val isCheckingAppUpdate: MutableState<Boolean>,
    private val isProfileDrawerVisible: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(
        animatedScope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // The explicit key makes every recomposition get the same ViewModel instance from the
        // current ViewModelStoreOwner.
        val profileViewModel: ProfileViewModel = viewModel(key = "profile")
        val onPostClick = remember(navController, profileViewModel) { { post: Post -> navigateToPostOrVideo(post, profileViewModel) } }
        // A null source becomes "my_comments", so navigateToProfileNote always gets a non-null
        // from value.
        val onNoteClick = remember(profileViewModel, navController) { { postId: Int, postType: String?, from: String? ->
            navigateToProfileNote(postId, postType, from ?: "my_comments", profileViewModel)
        } }
        val onFollowListClick = remember(navController) { { userId: String, tab: Int -> navController.navigate(Routes.userFollowListRoute(userId, tab)) } }
        val onUserClick = remember(navController) { { userId: String -> navController.navigate(Routes.userProfileRoute(userId)) } }
        val onCollectionManagementClick = remember(navController) { { navController.navigate("collection_management") } }
        val onProfileEditClick = remember(navController) { { navController.navigate("profile_edit") } }
        val onChangePasswordClick = remember(navController) { { navController.navigate("change_password") } }
        val onProfileQrClick = remember(navController) { { userId: String -> navController.navigate(Routes.profileQrRoute(userId)) } }
        val onScanClick = remember(navController) { { navController.navigate("scan") } }
        val onDailyGreetingClick = remember(navController) { { navController.navigate(Routes.dailyGreetingRoute(0)) } }
        val onFootprintsClick = remember(navController) { { navController.navigate("my_post_footprints") } }
        val onUserAgreementClick = remember(navController) { { navController.navigate(Routes.webPageRoute("user_agreement")) } }
        val onPrivacyPolicyClick = remember(navController) { { navController.navigate(Routes.webPageRoute("privacy_policy")) } }
        val onSettingsClick = remember(navController) { { navController.navigate("settings") } }
        // The flag is cleared before navigating. popUpTo("login") inclusive removes an existing
        // login entry from the back stack, and every entry above it, before the new one is pushed.
        val onLoginClick = remember(navController) { {
            isLoggedIn.value = false
            navController.navigate("login") {
                popUpTo("login") { inclusive = true }
            }
        } }
        // The check runs in a new coroutine on the shared scope, so the click returns at once. The
        // trailing Unit makes the lambda's result Unit instead of the launched Job.
        val onCheckUpdateClick = remember(scope, context, appUpdateCoordinator) {
            {
                scope.launch {
                    checkAppUpdateManually(
                        scope = scope,
                        context = context,
                        coordinator = appUpdateCoordinator,
                        pendingVersionInfo = pendingVersionInfo,
                        isCheckingAppUpdate = isCheckingAppUpdate,
                    )
                }
                Unit
            }
        }
        // This lambda has no remember keys, so it is built once and then reused, always writing to
        // the holder it captured.
        val onProfileDrawerVisibleChange = remember { { visible: Boolean -> isProfileDrawerVisible.value = visible } }
        val onAiChatClick = remember(navigateToLogin, navController) { {
            // A null login state counts as logged out, the same as false.
            if (isLoggedIn.value != true) {
                navigateToLogin()
            } else {
                navController.navigate("ai_chat")
            }
        } }
        ProfileScreen(
            viewModel = profileViewModel,
            onPostClick = onPostClick,
            onNoteClick = onNoteClick,
            onFollowListClick = onFollowListClick,
            onUserClick = onUserClick,
            onCollectionManagementClick = onCollectionManagementClick,
            onProfileEditClick = onProfileEditClick,
            onChangePasswordClick = onChangePasswordClick,
            onProfileQrClick = onProfileQrClick,
            onScanClick = onScanClick,
            onDailyGreetingClick = onDailyGreetingClick,
            onFootprintsClick = onFootprintsClick,
            onUserAgreementClick = onUserAgreementClick,
            onPrivacyPolicyClick = onPrivacyPolicyClick,
            onSettingsClick = onSettingsClick,
            onLoginClick = onLoginClick,
            onCheckUpdateClick = onCheckUpdateClick,
            onProfileDrawerVisibleChange = onProfileDrawerVisibleChange,
            onAiChatClick = onAiChatClick,
            onAccountSwitchClick = { navigateToAccountSwitch(navController) },
            onEditBioClick = { navigateToProfileEditWithBio(navController) },
            isCheckingAppUpdate = isCheckingAppUpdate.value,
        )
    }

    private fun navigateToPostOrVideo(post: Post, profileViewModel: ProfileViewModel) {
        // Only "video" takes its own path. "image" and every other type open post detail with
        // from=my_notes.
        when (post.type) {
            "image" -> navController.navigate(Routes.postDetailRoute(post.id.toString()) + "?from=my_notes")
            "video" -> {
                // The list keeps the order of the notes in the UI state. For example, notes with
                // ids 3 (video), 5 (image) and 8 (video), with a click on 8, give ids "3,8" and
                // index 1.
                val videoNotes = profileViewModel.uiState.value.notes.filter { it.type == "video" }
                val ids = videoNotes.joinToString(",") { it.id.toString() }
                // Falls back to the first video when the post is not in the list
                val index = videoNotes.indexOfFirst { it.id == post.id }.coerceAtLeast(0)
                navController.navigate(Routes.videoDetailRoute(post.id.toString(), ids, index, "my_notes"))
            }
            else -> navController.navigate(Routes.postDetailRoute(post.id.toString()) + "?from=my_notes")
        }
    }

    /**
     * Only video posts coming from "my_favorites" get a playlist. Any other video source opens a
     * single-video list, built from its own id, at index 0.
     */
    private fun navigateToProfileNote(postId: Int, postType: String?, from: String, profileViewModel: ProfileViewModel) {
        if (postType == "video") {
            if (from == "my_favorites") {
                // This works like navigateToPostOrVideo but reads favorites. For example, favorite
                // videos 4 and 9 with postId 9 give ids "4,9" and index 1, and a postId that is
                // missing from the list gives index 0.
                val videoFavorites = profileViewModel.uiState.value.favorites.filter { it.type == "video" }
                val ids = videoFavorites.joinToString(",") { it.id.toString() }
                // Falls back to the first video when the post is not in the list
                val index = videoFavorites.indexOfFirst { it.id == postId }.coerceAtLeast(0)
                navController.navigate(Routes.videoDetailRoute(postId.toString(), ids, index, "my_favorites"))
            } else {
                navController.navigate(Routes.videoDetailRoute(postId.toString(), postId.toString(), 0, from))
            }
        } else {
            // The from value is added to the query as it is, with no encoding.
            navController.navigate(Routes.postDetailRoute(postId.toString()) + "?from=$from")
        }
    }
}

/** "profile" 路由表调用的入口，交给 [ProfileRouteContent]。 */
@Composable
internal fun AnimatedContentScope.profileScreen(
    controller: NavHostController,
    scope: CoroutineScope,
    context: Context,
    updateCoordinator: AppUpdateCheckCoordinator,
    navigateToLogin: () -> Unit,
    pendingVersionInfo: MutableState<AndroidVersionInfo?>,
    isLoggedIn: MutableState<Boolean?>,
    isCheckingAppUpdate: MutableState<Boolean>,
    isProfileDrawerVisible: MutableState<Boolean>,
    entry: NavBackStackEntry
) = remember(controller, scope, context, updateCoordinator, navigateToLogin) {
    // The remember keys are controller, scope, context, coordinator and navigateToLogin. The state
    // holders are not keys, so the instance keeps the holders it was built with until one of those
    // keys changes.
    ProfileRouteContent(controller, scope, context, updateCoordinator, navigateToLogin, isLoggedIn, pendingVersionInfo, isCheckingAppUpdate, isProfileDrawerVisible)
}(this, entry)
