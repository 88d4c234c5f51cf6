package com.welbenex.vision.app.navigation

import android.app.Activity
import android.content.Context
import android.os.Process
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import com.welbenex.vision.app.ui.login.LoginScreen
import com.welbenex.vision.app.ui.login.LoginViewModel
import com.welbenex.vision.app.ui.privacy.PrivacyGateScreen
import kotlinx.coroutines.CoroutineScope

private fun NavGraphBuilder.privacyGateDestination(
    navController: NavHostController,
    applicationScope: CoroutineScope,
    context: Context,
    policyAcceptedThisSession: MutableState<Boolean>
) {
    composable("privacy_gate") {
        // Keyed remember keeps the lambda identity stable across recompositions, so the screen is
        // not recomposed just for new callbacks.
        val onOpenUserAgreement = remember(navController) {
            { navController.navigate(Routes.webPageRoute("user_agreement")) }
        }
        val onOpenPrivacyPolicy = remember(navController) {
            { navController.navigate(Routes.webPageRoute("privacy_policy")) }
        }
        val onPrivacyAgreed = remember(applicationScope, navController) {
            {
                // The flag is owned by the caller, so acceptance outlives this destination leaving
                // the back stack.
                policyAcceptedThisSession.value = true
                refreshDiscoverSettingsCache(applicationScope)
                navController.navigate("discover") {
                    // Removes the gate from the back stack, so Back from discover cannot return to
                    // the gate.
                    popUpTo("privacy_gate") { inclusive = true }
                }
            }
        }
        // Declining the privacy policy closes the activity and ends the process.
        val onDeclinePrivacy = remember(context) {
            {
                val activity = context as? Activity
                // Without an Activity context nothing happens: the activity is not finished and
                // the process keeps running.
                if (activity != null) {
                    activity.finish()
                    // finish() alone would leave the process running, so the kill follows right
                    // after it.
                    Process.killProcess(Process.myPid())
                }
            }
        }
        PrivacyGateScreen(
            onOpenUserAgreement = onOpenUserAgreement,
            onOpenPrivacyPolicy = onOpenPrivacyPolicy,
            onAgreed = onPrivacyAgreed,
            onDecline = onDeclinePrivacy
        )
    }
}

private fun NavGraphBuilder.loginDestination(
    applicationScope: CoroutineScope,
    navController: NavHostController,
    loginSessionAccepted: MutableState<Boolean>
) {
    composable("login") {
        // Inside a NavHost this view model is scoped to the login back stack entry and is cleared
        // when that entry is popped.
        val loginViewModel: LoginViewModel = viewModel()
        val onLoginSucceeded = remember(applicationScope, navController) {
            {
                loginSessionAccepted.value = true
                refreshDiscoverSettingsCache(applicationScope)
                navController.navigate("discover") {
                    // Removing login from the back stack keeps Back on discover from reopening the
                    // login screen.
                    popUpTo("login") { inclusive = true }
                }
            }
        }
        val onOpenRegister = remember(navController) {
            { navController.navigate("register") }
        }
        val onRegisterSucceeded = remember(applicationScope, navController) {
            {
                refreshDiscoverSettingsCache(applicationScope)
                navController.navigate("discover") {
                    popUpTo("login") { inclusive = true }
                }
            }
        }
        val onOpenUserAgreement = remember(navController) {
            { navController.navigate(Routes.webPageRoute("user_agreement")) }
        }
        val onOpenPrivacyPolicy = remember(navController) {
            { navController.navigate(Routes.webPageRoute("privacy_policy")) }
        }
        LoginScreen(
            viewModel = loginViewModel,
            onLoginSucceeded = onLoginSucceeded,
            onOpenRegister = onOpenRegister,
            onRegisterSucceeded = onRegisterSucceeded,
            onOpenUserAgreement = onOpenUserAgreement,
            onOpenPrivacyPolicy = onOpenPrivacyPolicy
        )
    }
}
