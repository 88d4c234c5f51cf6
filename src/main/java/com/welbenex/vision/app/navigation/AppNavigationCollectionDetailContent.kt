/*
 * Renders the collection detail destination by reading the integer collectionId from the
 * back-stack entry and, when it is positive, building a CollectionDetailViewModel through a
 * remembered factory. That view model goes to CollectionDetailScreen along with callbacks for
 * going back and for opening a post. collectionManagementDetailScreen is the entry point: it keeps
 * one content holder for each context and controller pair and calls Content with the entry.
 */
package com.welbenex.vision.app.navigation

import android.app.Application
import android.content.Context
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.welbenex.vision.app.data.model.Post
import com.welbenex.vision.app.ui.collection.CollectionDetailScreen
import com.welbenex.vision.app.ui.collection.CollectionDetailViewModel

class AppNavigationCollectionDetailContent(
    private val context: Context,
    private val navController: NavHostController
) {
    @Composable
    fun AnimatedContentScope.Content(backStackEntry: NavBackStackEntry) {
        // A missing arguments bundle gives 0, and getInt also returns 0 when the key is absent, so
        // both cases reach the empty branch.
        val collectionId = backStackEntry.arguments?.getInt("collectionId") ?: 0
        if (collectionId > 0) {
            val application = context.applicationContext as Application
            // The factory is only used when the entry's store has no CollectionDetailViewModel
            // yet, so the view model is created once per entry with the id passed in.
            val factory = remember(application, collectionId) {
                viewModelFactory {
                    initializer {
                        CollectionDetailViewModel(application, collectionId)
                    }
                }
            }
            val viewModel: CollectionDetailViewModel = viewModel(factory = factory)
            CollectionDetailScreen(
                viewModel = viewModel,
                onBack = remember(navController) {
                    { navController.navigateUp() }
                },
                onPostClick = remember(navController) {
                    { post: Post ->
                        if (post.type == "video") {
                            // A "video" post passes its own id as both postId and the sole
                            // initialPostIds, so the video list starts at index 0 holding just
                            // this post, tagged as coming from "collection".
                            navController.navigate(
                                com.welbenex.vision.app.navigation.Routes.videoDetailRoute(
                                    postId = post.id.toString(),
                                    initialPostIds = post.id.toString(),
                                    initialIndex = 0,
                                    from = "collection"
                                )
                            )
                        } else {
                            // Every type other than "video" opens the post detail route.
                            navController.navigate(com.welbenex.vision.app.navigation.Routes.postDetailRoute(post.id.toString()))
                        }
                    }
                }
            )
        } else {
            // A non-positive id shows an empty full-size box instead of the screen.
            Box(modifier = Modifier.fillMaxSize())
        }
    }
}

/** "collection_management/{collectionId}" 路由表调用的入口，交给 [AppNavigationCollectionDetailContent]。 */
@Composable
internal fun AnimatedContentScope.collectionManagementDetailScreen(
    context: Context,
    controller: NavHostController,
    entry: NavBackStackEntry
) {
    // Keying on context and controller lets recomposition reuse one holder until either of them
    // changes.
    val content = remember(context, controller) { AppNavigationCollectionDetailContent(context, controller) }
    with(content) { Content(entry) }
}
