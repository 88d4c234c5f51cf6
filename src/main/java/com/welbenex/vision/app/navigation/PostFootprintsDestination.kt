/*
 * Shows the signed-in user's footprints list and turns a tapped item into a detail route. Type
 * video opens video detail and any other type opens post detail, both tagged my_footprints. If the
 * login state is not true, it redirects to login once and shows an empty full-screen box
 * meanwhile.
 */
package com.welbenex.vision.app.navigation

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
import com.welbenex.vision.app.ui.footprints.PostFootprintsScreen
import com.welbenex.vision.app.ui.footprints.PostFootprintsViewModel

/**
 * 我的足迹路由（需登录）。
 *
 * 点击条目时，类型为 `video` 的进入视频详情，其余进入图文详情；两者都带上 `from=my_footprints`。
 */
internal class PostFootprintsDestination(
    private val navigateToLogin: () -> Unit,
    private val navController: NavHostController,
    private val isLoggedInState: MutableState<Boolean?>,
) {

    @Composable
    fun invoke(animatedContentScope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // Null is treated like false, so the list is composed only once the state is exactly true.
        if (isLoggedInState.value != true) {
            LaunchedEffect(Unit) { navigateToLogin() }
            Box(Modifier.fillMaxSize())
        } else {
            // viewModel() takes its store owner from the composition, which inside a NavHost is
            // the back stack entry, so the instance survives recomposition while this entry lives.
            val viewModel: PostFootprintsViewModel = viewModel()
            PostFootprintsScreen(
                viewModel,
                { navController.navigateUp() },
                { id: Int, type: String ->
                    if (type == "video") {
                        navController.navigate(
                            Routes.videoDetailRoute(id.toString(), id.toString(), 0, "my_footprints")
                        )
                    } else {
                        navController.navigate(Routes.postDetailRoute(id.toString()) + "?from=my_footprints")
                    }
                },
            )
        }
    }
}

/** "my_post_footprints" 路由表调用的入口，交给 [PostFootprintsDestination]。 */
@Composable
internal fun AnimatedContentScope.myPostFootprintsScreen(
    navigateToLogin: () -> Unit,
    navController: NavHostController,
    isLoggedInState: MutableState<Boolean?>,
    backStackEntry: NavBackStackEntry,
) {
    // Keyed on the three inputs, the same destination object is reused across recompositions and
    // rebuilt only when one of them changes.
    val destination = remember(navigateToLogin, navController, isLoggedInState) {
        PostFootprintsDestination(navigateToLogin, navController, isLoggedInState)
    }
    destination.invoke(this, backStackEntry)
}
