/*
 * Each Unit collected sets the login flag to false, then navigates to the login route, popping the
 * back stack as it goes.
 */
package com.welbenex.vision.app.navigation

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import kotlinx.coroutines.flow.FlowCollector

/** 清除登录状态并跳转到登录页，同时清空返回栈。 */
internal class LoginRedirectCollector<T>(
    private val navController: NavHostController,
    private val isLoggedInState: MutableState<Boolean>,
) : FlowCollector<Unit> {

    override suspend fun emit(value: Unit) {
        isLoggedInState.value = false
        navController.navigate("login") {
            // Popping inclusively also removes the start destination, so Back cannot return past
            // the login screen.
            popUpTo(navController.graph.startDestinationId) { inclusive = true }
        }
    }
}
