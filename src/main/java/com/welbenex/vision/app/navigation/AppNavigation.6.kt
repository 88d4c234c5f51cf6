package com.welbenex.vision.app.navigation

import android.app.Application
import android.content.Context
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.welbenex.vision.app.ui.account.AccountSwitchScreen
import com.welbenex.vision.app.ui.account.AccountSwitchViewModel
import com.welbenex.vision.app.ui.login.LoginScreen
import com.welbenex.vision.app.ui.login.LoginViewModel
import com.welbenex.vision.app.ui.login.RegisterScreen
import com.welbenex.vision.app.ui.login.RegisterViewModel
import kotlinx.coroutines.CoroutineScope

// Destinations for registering, switching accounts and logging in to an added account.

@Composable
private fun registerDestination(
    scope: CoroutineScope,
    navController: NavHostController,
    isLoggedInState: MutableState<Boolean?>,
    contentScope: AnimatedContentScope,
    entry: NavBackStackEntry,
) {
    val viewModel: RegisterViewModel =
        viewModel()
    RegisterScreen(
        viewModel = viewModel,
        onRegistered = {
            isLoggedInState.value = true
            refreshDiscoverSettingsCache(scope)
            navController.navigate("discover") {
                // Removing "register" itself means Back from discover leaves the app's flow
                // instead of reopening the finished registration form.
                popUpTo("register") { inclusive = true }
            }
        },
        onLogin = { navController.navigateUp() },
        onUserAgreement = { navController.navigate(Routes.webPageRoute("user_agreement")) },
        onPrivacyPolicy = { navController.navigate(Routes.webPageRoute("privacy_policy")) },
    )
}

/**
 * Lists accounts; logging in to one resets navigation to that account's home, and adding one opens
 * the add-account login.
 */
@Composable
private fun accountSwitchDestination(
    context: Context,
    navController: NavHostController,
    isLoggedInState: MutableState<Boolean?>,
    contentScope: AnimatedContentScope,
    entry: NavBackStackEntry,
) {
    val viewModel: AccountSwitchViewModel =
        viewModel {
            // The factory is needed because this ViewModel takes an Application. The application
            // context is cast rather than the passed context, so the ViewModel, which can outlive
            // a screen, never holds an Activity.
            AccountSwitchViewModel(context.applicationContext as Application)
        }
    AccountSwitchScreen(
        viewModel = viewModel,
        onBack = { navController.navigateUp() },
        onLoggedIn = { resetToCurrentAccountHome(navController, isLoggedInState) },
        onAddAccount = { navController.navigate("add_account_login") },
    )
}

/**
 * Login opened from account switching, so Back is shown and quick login is hidden.
 */
@Composable
private fun loginDestination(
    scope: CoroutineScope,
    context: Context,
    navController: NavHostController,
    isLoggedInState: MutableState<Boolean?>,
    contentScope: AnimatedContentScope,
    entry: NavBackStackEntry,
) {
    val viewModel: LoginViewModel =
        viewModel()
    LoginScreen(
        viewModel = viewModel,
        onLogin = { onAddedAccount(scope, context, navController, isLoggedInState) },
        onRegister = { navController.navigate("add_account_register") },
        onUserAgreement = { navController.navigate(Routes.webPageRoute("user_agreement")) },
        onPrivacyPolicy = { navController.navigate(Routes.webPageRoute("privacy_policy")) },
        showBack = true,
        onBack = { navController.navigateUp() },
        showQuickLogin = false,
    )
}
