/*
 * Leaves the login screen by navigating up from the current destination.
 */
package com.welbenex.vision.app.navigation

import androidx.navigation.NavHostController

suspend fun goBackFromLogin(navController: NavHostController) {
    navController.navigateUp()
}
