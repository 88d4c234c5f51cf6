/*
 * A suspend block that ignores its coroutine scope; invoking it calls navigateUp on the held
 * controller to leave the current destination.
 */
package com.welbenex.vision.app.navigation

import androidx.navigation.NavHostController
import kotlinx.coroutines.CoroutineScope

internal class NavigateUp67(
    private val navController: NavHostController,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        navController.navigateUp()
    }
}
