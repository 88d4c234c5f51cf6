/*
 * Defines the fixed set of bottom navigation entries, each pairing a route string with a display
 * label and a Material icon; because the hierarchy is sealed, a `when` over destinations can be
 * exhaustive.
 */
package com.welbenex.vision.app.ui.common

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Person
import androidx.compose.ui.graphics.vector.ImageVector

sealed class BottomNavDestination(val route: String, val label: String, val icon: ImageVector) {
    data object Home : BottomNavDestination("home", "首页", Icons.Default.Home)
    data object SeedProduct : BottomNavDestination("seed_products", "好物", Icons.Default.Home)
    /**
     * Add carries an empty label, so only its icon identifies it in the bar.
     */
    data object Add : BottomNavDestination("add", "", Icons.Default.Add)  // "+" icon
    data object Messages : BottomNavDestination("notifications", "消息", Icons.Default.Notifications)
    data object Profile : BottomNavDestination("profile", "我的", Icons.Default.Person)
}
