/*
 * Wraps navigateUp on the held controller so a coroutine can call effect().
 */
package com.welbenex.vision.app.navigation

import androidx.navigation.NavHostController

class NavigateUpEffect(private val navController: NavHostController) {
    suspend operator fun invoke() {
        navController.navigateUp()
    }
}
