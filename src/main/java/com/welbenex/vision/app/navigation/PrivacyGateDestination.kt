/*
 * Registers the "privacy_gate" destination, which shows PrivacyGateScreen and hands it four
 * remembered callbacks. The two document links push web page routes on top of the gate. Agreeing
 * sets the shared session flag, refreshes the discover settings cache on the application scope,
 * then moves to "discover".
 */
package com.welbenex.vision.app.navigation

import android.app.Activity
import android.content.Context
import android.os.Process
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import com.welbenex.vision.app.ui.privacy.PrivacyGateScreen
import kotlinx.coroutines.CoroutineScope

private fun NavGraphBuilder.privacyGateDestination(
    navController: NavHostController,
    applicationScope: CoroutineScope,
    context: Context,
    policyAcceptedThisSession: MutableState<Boolean>
) {
    composable("privacy_gate") {
        val onOpenUserAgreement = remember(navController) {
            { navController.navigate(Routes.webPageRoute("user_agreement")) }
        }
        val onOpenPrivacyPolicy = remember(navController) {
            { navController.navigate(Routes.webPageRoute("privacy_policy")) }
        }
        val onPrivacyAgreed = remember(applicationScope, navController) {
            {
                policyAcceptedThisSession.value = true
                refreshDiscoverSettingsCache(applicationScope)
                navController.navigate("discover") {
                    // Inclusive popping removes the gate itself from the back stack, so pressing
                    // Back on discover does not return to the privacy screen.
                    popUpTo("privacy_gate") { inclusive = true }
                }
            }
        }
        // Declining the privacy policy closes the activity and ends the process.
        val onDeclinePrivacy = remember(context) {
            {
                // If the context is not an Activity, the safe cast gives null and declining does
                // nothing.
                val activity = context as? Activity
                if (activity != null) {
                    activity.finish()
                    Process.killProcess(Process.myPid())
                }
            }
        }
        PrivacyGateScreen(
            onOpenUserAgreement = onOpenUserAgreement,
            onOpenPrivacyPolicy = onOpenPrivacyPolicy,
            onAgreed = onPrivacyAgreed,
            onDisagree = onDeclinePrivacy
        )
    }
}
