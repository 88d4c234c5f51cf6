/*
 * Defines the navigation destinations for the live detail, AI chat, daily greeting and post
 * footprints screens. The last three share a gate: until the passed MutableState holds true, they
 * call onLaunched and show an empty full-size Box; once it is true, they build a ViewModel and
 * show the real screen. Integer route arguments come from the back stack entry's bundle and fall
 * back to 0. Back actions call navigateUp, and the greeting and footprints screens can also jump
 * to the "discover" route.
 */
package com.welbenex.vision.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavArgumentBuilder
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import com.welbenex.vision.app.ui.aichat.AiChatScreen
import com.welbenex.vision.app.ui.aichat.AiChatViewModel
import com.welbenex.vision.app.ui.footprints.PostFootprintsScreen
import com.welbenex.vision.app.ui.footprints.PostFootprintsViewModel
import com.welbenex.vision.app.ui.greeting.DailyGreetingScreen
import com.welbenex.vision.app.ui.greeting.DailyGreetingViewModel
import com.welbenex.vision.app.ui.live.LiveDetailScreen
import com.welbenex.vision.app.ui.live.LiveDetailViewModel

@Composable
fun liveDetailDestination(
    controller: NavHostController,
    scope: AnimatedContentScope,
    backStackEntry: NavBackStackEntry,
) {
    val vm: LiveDetailViewModel = viewModel()
    // A missing arguments bundle yields liveId 0, the same value intArgument declares as the
    // default. PendingLiveList.lives is read again on every recomposition.
    LiveDetailScreen(
        liveId = backStackEntry.arguments?.getInt("liveId") ?: 0,
        sessionLives = PendingLiveList.lives,
        viewModel = vm,
        onBack = { controller.navigateUp() },
    )
}

@Composable
fun aiChatDestination(
    onLaunched: () -> Unit,
    controller: NavHostController,
    replyState: MutableState<Boolean>,
    scope: AnimatedContentScope,
    backStackEntry: NavBackStackEntry,
) {
    // Reading through the delegate subscribes this composable, so flipping replyState recomposes
    // it and swaps the placeholder for the screen.
    val allowed by replyState
    // While the state is not true, run the callback once and show an empty placeholder.
    if (allowed != true) { LaunchedEffect(Unit) { onLaunched() }; Box(Modifier.fillMaxSize()) }
    else {
        // viewModel() takes its owner from the composition, which inside a NavHost is this back
        // stack entry, so the model lives as long as the entry.
        val vm: AiChatViewModel = viewModel()
        AiChatScreen(onBack = { controller.navigateUp() }, viewModel = vm)
    }
}

// Integer navigation argument that defaults to 0.
private fun NavArgumentBuilder.intArgument() {
    type = NavType.IntType; defaultValue = 0
}

/** live_detail、daily_greeting 路由表调用的参数。 */
internal fun liveDetailIdArg(builder: NavArgumentBuilder) = builder.intArgument()

/**
 * Uses the same int-with-default-0 setup as liveDetailIdArg.
 */
internal fun dailyGreetingIdArg(builder: NavArgumentBuilder) = builder.intArgument()

@Composable
fun dailyGreetingDestination(
    onLaunched: () -> Unit,
    controller: NavHostController,
    replyState: MutableState<Boolean>,
    scope: AnimatedContentScope,
    backStackEntry: NavBackStackEntry,
) {
    val greetingId = backStackEntry.arguments?.getInt("greetingId") ?: 0
    val allowed by replyState
    // LaunchedEffect(Unit) starts each time this branch enters composition, so if replyState goes
    // back to false, onLaunched runs again.
    if (allowed != true) { LaunchedEffect(Unit) { onLaunched() }; Box(Modifier.fillMaxSize()) }
    else {
        val vm: DailyGreetingViewModel = viewModel()
        DailyGreetingScreen(
            viewModel = vm,
            onBack = { controller.navigateUp() },
            onViewCreation = {
                controller.navigate("discover") {
                    // Inclusive popUpTo removes any existing discover entry and everything above
                    // it, including this greeting, before a fresh discover is pushed.
                    popUpTo("discover") { inclusive = true };
                    launchSingleTop = true
                }
            },
            greetingId = greetingId
        )
    }
}

@Composable
fun postFootprintsDestination(
    onLaunched: () -> Unit,
    controller: NavHostController,
    replyState: MutableState<Boolean>,
    scope: AnimatedContentScope,
    backStackEntry: NavBackStackEntry,
) {
    val allowed by replyState
    if (allowed != true) { LaunchedEffect(Unit) { onLaunched() }; Box(Modifier.fillMaxSize()) }
    else {
        val vm: PostFootprintsViewModel = viewModel()
        PostFootprintsScreen(
            viewModel = vm,
            onBack = { controller.navigateUp() },
            onPublished = { id, media ->
                controller.navigate("discover") {
                    launchSingleTop = true
                    // This pops the footprints entry, matched by its route pattern, so Back from
                    // discover does not return to the finished post.
                    popUpTo("post_footprints/{mediaType}") { inclusive = true }
                }
            },
        )
    }
}
