/*
 * Builds the profile destination: ProfileRoute gets a ProfileViewModel, wraps each helper in a
 * remembered lambda, and passes them all to ProfileScreen. Many lambdas need only the
 * NavHostController, while the logout, update-check and cancel lambdas also carry the caller's
 * MutableState flags so they can work with state the caller owns. navigateToMySearch builds the
 * "me" search route from the view model's current user.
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
import com.welbenex.vision.app.data.model.Post
import com.welbenex.vision.app.ui.profile.ProfileScreen
import com.welbenex.vision.app.ui.profile.ProfileViewModel
import com.welbenex.vision.app.util.AppUpdateCheckCoordinator
import kotlinx.coroutines.CoroutineScope

@Composable
internal fun ProfileRoute(
    navController: NavHostController,
    scope: CoroutineScope,
    context: Context,
    coordinator: AppUpdateCheckCoordinator,
    onDismiss: () -> Unit,
    showSheet: MutableState<Boolean>,
    isLoading: MutableState<Boolean>,
    updateInfo: MutableState<Boolean>,
    animatedScope: AnimatedContentScope,
    entry: NavBackStackEntry
) {
    // The fixed key makes recompositions reuse one ProfileViewModel from the current
    // ViewModelStoreOwner instead of creating another.
    val model: ProfileViewModel = viewModel(key = "profile")

    val sheetVisible = showSheet.value

    // The remember keys rebuild a lambda only when its captured controller or model changes, so
    // ProfileScreen gets the same references across recompositions.
    val onClickPost = remember(navController, model) {
        { post: Post -> onPostClick(navController, model, post) }
    }
    val onInteract = remember(model, navController) {
        { id: Int, type: String, pinned: String ->
            onPostAction(model, navController, id, type, pinned)
        }
    }
    val onFollow = remember(navController) {
        { id: String, follow: Int ->
            onUserFollow(navController, id, follow)
        }
    }
    val onClickUser = remember(navController) {
        { id: String -> onUserOpen(navController, id) }
    }
    // Inside each of these lambdas the call resolves to the top-level function of the same name,
    // because a local val is not in scope in its own initializer.
    val onBack = remember(navController) { { onBack(navController) } }
    val onSettings = remember(navController) { { onSettings(navController) } }
    val onEdit = remember(navController) { { onEdit(navController) } }
    val onSearch = remember(navController) { { onSearch(navController) } }
    val onClickTag = remember(navController) {
        { uid: String ->
            onTagOpen(navController, uid)
        }
    }
    val onNotifications = remember(navController) { { onNotifications(navController) } }
    val onMessages = remember(navController) { { onMessages(navController) } }
    val onFavorites = remember(navController) { { onFavorites(navController) } }
    val onHistory = remember(navController) { { onHistory(navController) } }
    val onDrafts = remember(navController) { { onDrafts(navController) } }
    val onFollowers = remember(navController) { { onFollowers(navController) } }
    val onFollowing = remember(navController) { { onFollowing(navController) } }
    val onLogout = remember(navController) {
        {
            // isLoading goes in as the MutableState holder, not its value, so the helper works
            // with the live flag rather than a snapshot.
            onLogout(navController, isLoading)
        }
    }
    val onLogin = remember(navController) { { onLogin(navController) } }
    val onCheckUpdate = remember(scope, context, coordinator) {
        {
            // updateInfo and showSheet go in as holders, so the helper can set state that the
            // caller reads.
            onUpdateCheck(
                scope, context, coordinator, updateInfo, showSheet
            )
        }
    }
    val onLogoutCancel = remember(onDismiss, navController) {
        {
            onConfirm(onDismiss, navController, isLoading)
        }
    }
    val onSearchMy = remember(model, navController) {
        {
            navigateToMySearch(model, navController)
        }
    }

    // Reading isLoading.value here subscribes this composable to the flag, so ProfileRoute
    // recomposes when it changes.
    ProfileScreen(
        viewModel = model,
        onClickPost = onClickPost,
        onInteract = onInteract,
        onFollow = onFollow,
        onClickUser = onClickUser,
        onBack = onBack,
        onSettings = onSettings,
        onEdit = onEdit,
        onSearch = onSearch,
        onClickTag = onClickTag,
        onNotifications = onNotifications,
        onMessages = onMessages,
        onFavorites = onFavorites,
        onHistory = onHistory,
        onDrafts = onDrafts,
        onFollowers = onFollowers,
        onFollowing = onFollowing,
        onLogout = onLogout,
        onLogin = onLogin,
        onCheckUpdate = onCheckUpdate,
        onLogoutCancel = onLogoutCancel,
        onSearchMy = onSearchMy,
        isLoading = isLoading.value,
    )
}

// Searches the current user's own content, preferring a non-blank nickname over the name.
fun navigateToMySearch(model: ProfileViewModel, navController: NavHostController) {
    // The state is read when the lambda runs, not at composition, so it reflects the latest user,
    // which may be null.
    val user = model.uiState.value.user
    // With nickname " " and name "Ann" the keyword is "Ann". With no user it is "".
    val keyword = user?.nickname?.takeIf { it.isNotBlank() } ?: user?.name ?: ""
    navController.navigate(Routes.searchRoute(scope = "me", keyword = keyword))
}
