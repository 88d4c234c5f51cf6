/*
 * Draws the privacy consent gate for the "privacy_gate" route and wires its four actions. The two
 * document links open web pages through the nav controller. Agreeing first sets the shared
 * hasAgreed state, then refreshes the discover settings, then moves to "discover" with the gate
 * removed from the back stack. Declining finishes the activity and ends the process. The top-level
 * privacyGateScreen builds a new instance on each call and runs its invoke.
 */
package com.welbenex.vision.app.navigation

import android.app.Activity
import android.content.Context
import android.os.Process
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.welbenex.vision.app.ui.privacy.PrivacyGateScreen
import kotlinx.coroutines.CoroutineScope

internal class AppNavigationPrivacyGate(
    private val navController: NavHostController,
    private val scope: CoroutineScope,
    private val context: Context,
    private val hasAgreed: MutableState<Boolean?>
) {
    /**
     * backStackEntry is accepted for the route table's calling shape but never read, hence the
     * suppression.
     */
    @Suppress("UNUSED_PARAMETER")
    @Composable
    fun AnimatedContentScope.invoke(backStackEntry: NavBackStackEntry) {
        // Remembering these lambdas, keyed on navController, keeps the same instances across
        // recompositions unless the controller changes.
        val onUserAgreementClick =
            remember(navController) {
                { navController.navigate(Routes.webPageRoute("user_agreement")) }
            }
        val onPrivacyPolicyClick =
            remember(navController) {
                { navController.navigate(Routes.webPageRoute("privacy_policy")) }
            }
        // hasAgreed is set before navigating, so the new session state already reads true when
        // "discover" is reached.
        val onAgreeClick =
            remember(scope, navController) {
                {
                    writeHasAgreed(hasAgreed, true)
                    // 同意隐私协议后单独刷新发现页配置
                    refreshDiscoverSettingsCache(scope)
                    navController.navigate("discover") {
                        // inclusive = true removes "privacy_gate" itself, so Back from "discover"
                        // cannot return to the gate.
                        popUpTo("privacy_gate") {
                            inclusive = true
                        }
                    }
                }
            }
        val onExitClick =
            remember(context) {
                {
                    // If the context is not an Activity, declining does nothing at all.
                    val activity = context as? Activity
                    if (activity != null) {
                        activity.finish()
                        // Killing the app's own process after finish ends it fully, instead of
                        // leaving it in the background.
                        Process.killProcess(Process.myPid())
                    }
                }
            }

        PrivacyGateScreen(
            onOpenUserAgreement = onUserAgreementClick,
            onOpenPrivacyPolicy = onPrivacyPolicyClick,
            onAgreed = onAgreeClick,
            onDisagree = onExitClick
        )
    }
}

/** Marks agreement for this session; PrivacyGateScreen has already stored it in PrivacyConsentStore. */
private fun writeHasAgreed(hasAgreed: MutableState<Boolean?>, value: Boolean) {
    hasAgreed.value = value
}

/** "privacy_gate" 路由表调用的入口，交给 [AppNavigationPrivacyGate]。 */
@Composable
internal fun AnimatedContentScope.privacyGateScreen(
    navController: NavHostController,
    scope: CoroutineScope,
    context: Context,
    hasAgreed: MutableState<Boolean?>,
    backStackEntry: NavBackStackEntry
) = with(AppNavigationPrivacyGate(navController, scope, context, hasAgreed)) { invoke(backStackEntry) }
