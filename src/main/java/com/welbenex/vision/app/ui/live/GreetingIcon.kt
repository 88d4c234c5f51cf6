/*
 * Shows the check-in icon for the current time of day from a shared boolean state. Because invoke
 * reads isEvening.value, Compose redraws the icon whenever that state changes.
 */
package com.welbenex.vision.app.ui.live

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.NightsStay
import androidx.compose.material.icons.filled.WbTwilight
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.welbenex.vision.app.ui.theme.brandRed

class GreetingIcon(private val isEvening: MutableState<Boolean>) {
    @Composable
    operator fun invoke() {
        // True picks the night icon tinted EveningGreetingIconTint; false picks the twilight icon
        // tinted brandRed.
        if (isEvening.value) {
            Icon(
                imageVector = Icons.Filled.NightsStay,
                contentDescription = "晚安打卡",
                tint = EveningGreetingIconTint
            )
        } else {
            Icon(
                imageVector = Icons.Filled.WbTwilight,
                contentDescription = "早安打卡",
                tint = brandRed
            )
        }
    }
}
