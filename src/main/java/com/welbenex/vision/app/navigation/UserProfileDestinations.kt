/*
 * Navigation wiring for the user profile and follow list destinations. The argument builders set
 * the type and default of each route argument. The two composables read those arguments from the
 * back stack entry, build their view models through factories, and turn each screen callback into
 * a navigate or navigateUp call. A collection id of 0 stands for "no collection" all the way from
 * the route to the view model.
 */
package com.welbenex.vision.app.navigation

import android.app.Application
import android.content.Context
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavArgumentBuilder
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import com.welbenex.vision.app.ui.followlist.FollowListScreen
import com.welbenex.vision.app.ui.followlist.FollowListViewModel
import com.welbenex.vision.app.ui.userprofile.UserProfileScreen
import com.welbenex.vision.app.ui.userprofile.UserProfileViewModel
import com.welbenex.vision.app.ui.userprofile.UserProfileViewModelFactory

/**
 * A null collectionId is sent as 0. userProfileScreen maps any value that is not positive back to
 * null, so null and 0 reach the view model the same way.
 */
fun NavHostController.navigateToUserProfile(userId: String, collectionId: Int? = null) {
    navigate(Routes.userProfileRoute(userId, collectionId ?: 0))
}

internal fun NavArgumentBuilder.userIdArgument() {
    type = NavType.StringType
}

internal fun NavArgumentBuilder.collectionIdArgument() {
    type = NavType.IntType
    // With this default, a route that has no collection id still matches, and the argument reads
    // as 0.
    defaultValue = 0
}

internal fun NavArgumentBuilder.followUserIdArgument() {
    type = NavType.StringType
}

internal fun NavArgumentBuilder.initialTabArgument() {
    type = NavType.IntType
    // The initial tab defaults to 0 and goes to FollowListViewModel.Factory unchanged.
    defaultValue = 0
}

/** user_profile、user_follow_list 路由表调用的参数。 */
internal fun userProfileUserIdArg(builder: NavArgumentBuilder) = builder.userIdArgument()

internal fun userProfileCollectionIdArg(builder: NavArgumentBuilder) = builder.collectionIdArgument()

internal fun userFollowListUserIdArg(builder: NavArgumentBuilder) = builder.followUserIdArgument()

internal fun userFollowListInitialTabArg(builder: NavArgumentBuilder) = builder.initialTabArgument()

internal fun NavArgumentBuilder.intTypeArgument() {
    type = NavType.IntType
}

@Composable
internal fun userProfileScreen(
    context: Context,
    navController: NavHostController,
    navigateToLogin: () -> Unit,
    backStackEntry: NavBackStackEntry
) {
    // A missing userId becomes an empty string and is still passed to the factory and the search
    // route.
    val userId = backStackEntry.arguments?.getString("userId") ?: ""
    val collectionId = backStackEntry.arguments?.getInt("collectionId") ?: 0
    val application = context.applicationContext as Application
    // viewModel() uses the factory only when the store has no UserProfileViewModel yet. On
    // recomposition the existing instance is returned and the arguments are not applied again.
    val viewModel: UserProfileViewModel = viewModel(
        factory = UserProfileViewModelFactory(
            application = application,
            userId = userId,
            initialCollectionId = collectionId.takeIf { it > 0 }
        )
    )
    UserProfileScreen(
        viewModel = viewModel,
        onNavigateBack = { navController.navigateUp() },
        onSearchClick = {
            // Prefer a non-blank nickname, otherwise fall back to the user name.
            val user = viewModel.uiState.value.user
            val keyword = user?.nickname?.takeIf { it.isNotBlank() } ?: user?.name.orEmpty()
            navController.navigate(Routes.searchRoute(userId = userId, userName = keyword))
        },
        onPostClick = { post ->
            when (post.type) {
                "image" -> navController.navigate(Routes.postDetailRoute(post.id.toString()))
                "video" -> {
                    // Only video notes are passed on, as a comma-joined id list plus the index of
                    // the tapped post. For example, notes [image 5, video 7, video 9] with a tap
                    // on 9 give "7,9" and index 1. If the post is missing from the list,
                    // indexOfFirst gives -1 and coerceAtLeast turns it into 0.
                    val videos = viewModel.uiState.value.notes.filter { it.type == "video" }
                    navController.navigate(
                        Routes.videoDetailRoute(
                            post.id.toString(),
                            videos.joinToString(",") { it.id.toString() },
                            videos.indexOfFirst { it.id == post.id }.coerceAtLeast(0),
                            "user_profile",
                            userId = userId
                        )
                    )
                }
                else -> navController.navigate(Routes.postDetailRoute(post.id.toString()))
            }
        },
        onNavigateToLogin = navigateToLogin,
        onNavigateToFollowList = { openedUserId, initialTab ->
            navController.navigate(Routes.userFollowListRoute(openedUserId, initialTab))
        },
        onNavigateToProfileEdit = { navController.navigate(Routes.profileEditRoute()) },
        onNavigateToEditBio = { navController.navigate(Routes.profileEditRoute(openBio = true)) }
    )
}

/**
 * Follows the same pattern as userProfileScreen, but reads initialTab instead of collectionId.
 */
@Composable
internal fun userFollowListScreen(
    context: Context,
    navController: NavHostController,
    navigateToLogin: () -> Unit,
    backStackEntry: NavBackStackEntry
) {
    val userId = backStackEntry.arguments?.getString("userId") ?: ""
    // Bundle.getInt gives 0 for a missing key, so the fallback only applies when there is no
    // arguments bundle at all.
    val initialTab = backStackEntry.arguments?.getInt("initialTab") ?: 0
    val application = context.applicationContext as Application
    val viewModel: FollowListViewModel = viewModel(
        factory = FollowListViewModel.Factory(application, userId, initialTab)
    )
    // Each profile tap pushes a new profile destination onto the back stack, so navigateUp there
    // returns to this list.
    FollowListScreen(
        viewModel = viewModel,
        onNavigateBack = { navController.navigateUp() },
        onNavigateToUserProfile = { openedUserId -> navController.navigate(Routes.userProfileRoute(openedUserId.toString())) },
        onNavigateToLogin = navigateToLogin
    )
}
