/*
 * Compose navigation destinations for collections: a list screen that opens a collection's detail
 * by id, and a detail screen that reads the Int "collectionId" argument from its back stack entry.
 * The detail screen builds its view model from that id and sends each opened post to a video or
 * post detail route depending on its type.
 */
package com.welbenex.vision.app.navigation

import android.app.Application
import android.content.Context
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import com.welbenex.vision.app.ui.collection.CollectionDetailViewModel
import com.welbenex.vision.app.ui.collection.CollectionListViewModel

fun navigateBack(controller: NavHostController) {
    controller.navigateUp()
}

@Composable
private fun androidx.compose.animation.AnimatedContentScope.CollectionListRoute(
    controller: NavHostController,
    entry: NavBackStackEntry
) {
    val viewModel: CollectionListViewModel = viewModel()
    com.welbenex.vision.app.ui.collection.CollectionManagementScreen(
        viewModel = viewModel,
        onBack = { controller.navigateUp() },
        onOpenCollection = { collection -> controller.navigate(Routes.collectionDetailRoute(collection.id)) }
    )
}

@Composable
private fun androidx.compose.animation.AnimatedContentScope.CollectionDetailRoute(
    context: Context,
    controller: NavHostController,
    entry: NavBackStackEntry
) {
    // A missing arguments bundle and a missing key both end up as 0, so either case falls into the
    // placeholder branch below.
    val collectionId = entry.arguments?.getInt("collectionId") ?: 0
    // Without a valid collection id only an empty placeholder is shown
    if (collectionId <= 0) {
        androidx.compose.foundation.layout.Box(
            modifier = Modifier.fillMaxSize()
        )
        return
    }
    // The view model constructor takes an Application, so the context is narrowed to its
    // application context.
    val application = context.applicationContext as Application
    // The initializer runs only when no view model exists yet for the current owner, so the id
    // from the first composition stays in use.
    val viewModel: CollectionDetailViewModel = viewModel {
        CollectionDetailViewModel(application, collectionId)
    }
    com.welbenex.vision.app.ui.collection.CollectionDetailScreen(
        viewModel = viewModel,
        onBack = { controller.navigateUp() },
        onOpenPost = { post ->
            if (post.type == "video") {
                // The post id fills both string parameters of the video route, followed by 0 and
                // the "collection" tag.
                controller.navigate(Routes.videoDetailRoute(post.id.toString(), post.id.toString(), 0, "collection"))
            } else {
                controller.navigate(Routes.postDetailRoute(post.id.toString()))
            }
        }
    )
}

private val stringTypeArgument: androidx.navigation.NavArgumentBuilder.() -> Unit =
    {
        type = NavType.StringType
    }

/**
 * collectionIdArg applies this builder; the getInt read above depends on the argument being
 * declared as IntType.
 */
private val intTypeArgument: androidx.navigation.NavArgumentBuilder.() -> Unit =
    {
        type = NavType.IntType
    }

/** "collection_management" 路由表调用的入口，交给 [CollectionListRoute]。 */
@Composable
internal fun androidx.compose.animation.AnimatedContentScope.collectionManagementScreen(
    controller: NavHostController,
    entry: NavBackStackEntry
) = CollectionListRoute(controller, entry)

/** "collection_management/{collectionId}" 的参数：按 Int 读取（见 CollectionDetailRoute / AppNavigationCollectionDetailContent）。 */
internal fun collectionIdArg(builder: androidx.navigation.NavArgumentBuilder) = intTypeArgument(builder)
