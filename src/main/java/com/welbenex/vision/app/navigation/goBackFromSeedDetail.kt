/*
 * Returns from the seed detail screen by navigating up once.
 */
package com.welbenex.vision.app.navigation

import androidx.navigation.NavHostController

suspend fun goBackFromSeedDetail(navController: NavHostController) {
    navController.navigateUp()
}
