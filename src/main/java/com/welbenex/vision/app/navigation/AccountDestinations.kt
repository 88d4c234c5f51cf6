/*
 * Composable destinations for the account flow: signing in, registering, switching accounts,
 * adding an account and changing the password. Each destination gets its view model from
 * viewModel() and turns the screen's callbacks into NavHostController calls. Every success path
 * sets the shared MutableState<Boolean?> to true, starts a background settings refresh on the
 * given scope, and then navigates while clearing the back stack. The add-account path first clears
 * user-scoped caches and lands on "profile"; first login and registration land on "discover". The
 * AnimatedContentScope entry points only forward their arguments, passing the receiver along as
 * contentScope.
 */
package com.welbenex.vision.app.navigation

import android.app.Application
import android.content.Context
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.welbenex.vision.app.data.repository.AccountRepository
import com.welbenex.vision.app.data.store.AppSettingsStore
import com.welbenex.vision.app.network.ApiClient
import com.welbenex.vision.app.ui.account.AccountSwitchScreen
import com.welbenex.vision.app.ui.account.AccountSwitchViewModel
import com.welbenex.vision.app.ui.login.LoginScreen
import com.welbenex.vision.app.ui.login.LoginViewModel
import com.welbenex.vision.app.ui.login.RegisterScreen
import com.welbenex.vision.app.ui.login.RegisterViewModel
import com.welbenex.vision.app.ui.profile.ChangePasswordScreen
import com.welbenex.vision.app.ui.profile.ChangePasswordViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

// Destinations for logging in, registering, switching accounts, logging in to an added account and
// changing the password.

@Composable
private fun registerDestination(
    scope: CoroutineScope,
    navController: NavHostController,
    isLoggedInState: MutableState<Boolean?>,
    contentScope: AnimatedContentScope,
    entry: NavBackStackEntry,
) {
    // With no factory, viewModel() scopes the instance to the current ViewModelStoreOwner, which
    // inside a NavHost is this back stack entry, so form state survives recomposition and is
    // dropped when the entry is popped.
    val viewModel: RegisterViewModel =
        viewModel()
    RegisterScreen(
        viewModel = viewModel,
        onRegisterSuccess = {
            isLoggedInState.value = true
            refreshDiscoverSettingsCache(scope)
            navController.navigate("discover") {
                // Removing "register" and the login beneath it means Back from discover leaves the
                // app's flow instead of reopening the finished registration form.
                popUpTo("login") { inclusive = true }
            }
        },
        onNavigateToLogin = { navController.navigateUp() },
        onAgreementClick = { navController.navigate(Routes.webPageRoute("user_agreement")) },
        onPrivacyClick = { navController.navigate(Routes.webPageRoute("privacy_policy")) },
    )
}

/**
 * onAddAccount pushes "add_account_login" above this screen, so Back from the login form returns
 * here; onLoggedIn resets the whole back stack instead.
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
            // The factory passes the application context, so the view model, which outlives
            // configuration changes, does not keep the Activity alive.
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
 * Login used for adding an account: it shows a back arrow and hides quick login. Success goes
 * through onAddedAccount rather than the discover path, and Register opens "add_account_register",
 * so a new registration is also treated as an added account.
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
        onLoginSucceeded = { onAddedAccount(scope, context, navController, isLoggedInState) },
        onOpenRegister = { navController.navigate("add_account_register") },
        onOpenUserAgreement = { navController.navigate(Routes.webPageRoute("user_agreement")) },
        onOpenPrivacyPolicy = { navController.navigate(Routes.webPageRoute("privacy_policy")) },
        showBack = true,
        onBack = { navController.navigateUp() },
        showQuickLogin = false,
    )
}

/**
 * Registration inside the add-account flow; success resets to the profile home through
 * onAddedAccount rather than going to discover.
 */
@Composable
fun RegisterDestination(
    scope: CoroutineScope,
    context: Context,
    navController: NavHostController,
    cachedApps: MutableState<Boolean?>,
    animatedContentScope: AnimatedContentScope,
    backStackEntry: NavBackStackEntry
) {
        val vm: RegisterViewModel = viewModel()
        // Each callback is remembered against the values it captures, so RegisterScreen receives
        // the same lambda instances across recompositions and a new one only when a key changes.
        val onAdded: () -> Unit = remember(scope, context, navController) {
            { onAddedAccount(scope, context, navController, cachedApps) }
        }
        val onBack: () -> Unit = remember(navController) { { navController.navigateUp() } }
        val onOpenUserAgreement: () -> Unit = remember(navController) {
            { navController.navigate(Routes.webPageRoute("user_agreement")) }
        }
        val onOpenPrivacyPolicy: () -> Unit = remember(navController) {
            { navController.navigate(Routes.webPageRoute("privacy_policy")) }
        }
        RegisterScreen(
            viewModel = vm,
            onRegisterSuccess = onAdded,
            onNavigateToLogin = onBack,
            onAgreementClick = onOpenUserAgreement,
            onPrivacyClick = onOpenPrivacyPolicy
        )
}

/** "account_switch" 路由表调用的入口，交给 [accountSwitchDestination]。 */
@Composable
internal fun AnimatedContentScope.accountSwitchScreen(
    context: Context,
    navController: NavHostController,
    isLoggedInState: MutableState<Boolean?>,
    entry: NavBackStackEntry,
) = accountSwitchDestination(context, navController, isLoggedInState, this, entry)

/** "add_account_login" 路由表调用的入口，交给 [loginDestination]。 */
@Composable
internal fun AnimatedContentScope.addAccountLoginScreen(
    scope: CoroutineScope,
    context: Context,
    navController: NavHostController,
    isLoggedInState: MutableState<Boolean?>,
    entry: NavBackStackEntry,
) = loginDestination(scope, context, navController, isLoggedInState, this, entry)

/** "add_account_register" 路由表调用的入口，交给 [RegisterDestination]。 */
@Composable
internal fun AnimatedContentScope.addAccountRegisterScreen(
    scope: CoroutineScope,
    context: Context,
    navController: NavHostController,
    isLoggedInState: MutableState<Boolean?>,
    entry: NavBackStackEntry,
) = RegisterDestination(scope, context, navController, isLoggedInState, this, entry)

@Composable
private fun AnimatedContentScope.ChangePasswordDestination(controller: NavHostController, entry: NavBackStackEntry
) {
    val changePasswordViewModel: ChangePasswordViewModel = viewModel()
    // The screen's back action pops this entry, returning to whatever screen opened
    // "change_password".
    ChangePasswordScreen(changePasswordViewModel, { onChangePasswordBack(controller) })
}

private fun onChangePasswordBack(controller: NavHostController) {
    controller.navigateUp()
}

/** "change_password" 路由表调用的入口，交给 [ChangePasswordDestination]。 */
@Composable
internal fun AnimatedContentScope.changePasswordScreen(
    controller: NavHostController,
    entry: NavBackStackEntry,
) = ChangePasswordDestination(controller, entry)

/**
 * scope.launch returns at once, and the steps below run in order inside the coroutine. Caches are
 * cleared first, so the refreshed settings and the home screen are not read from the data of the
 * account that was active before. navigate runs in this coroutine, so scope must dispatch on the
 * main thread, as NavController requires.
 */
internal fun onAddedAccount(
    scope: CoroutineScope,
    context: Context,
    navController: NavHostController,
    isLoggedIn: MutableState<Boolean?>
) {
    scope.launch {
        AccountRepository(context.applicationContext).clearUserScopedCaches()
        refreshDiscoverSettingsCache(scope)
        resetToCurrentAccountHome(navController, isLoggedIn)
    }
}

/**
 * Popping the graph's start destination inclusively empties the whole back stack before "profile"
 * is pushed. For example, a stack of login, discover, profile, account_switch, add_account_login
 * becomes just profile, so Back leaves the app. launchSingleTop stops a second profile entry from
 * being pushed if one is already on top.
 */
internal fun resetToCurrentAccountHome(navController: NavHostController, keepDashboard: MutableState<Boolean?>) {
    keepDashboard.value = true
    navController.navigate("profile") {
        popUpTo(navController.graph.startDestinationId) { inclusive = true }
        launchSingleTop = true
    }
}

/** "login" 路由表调用的入口。 */
@Composable
internal fun loginScreen(
    applicationScope: CoroutineScope,
    navController: NavHostController,
    loginSessionAccepted: MutableState<Boolean?>,
    backStackEntry: NavBackStackEntry
) {
        val loginViewModel: LoginViewModel = viewModel()
        // The login and registration success handlers do the same thing: set the flag, start the
        // refresh, and open discover with "login" removed, so Back from discover does not return
        // to the sign-in form.
        val onLoginSucceeded = remember(applicationScope, navController) {
            {
                loginSessionAccepted.value = true
                refreshDiscoverSettingsCache(applicationScope)
                navController.navigate("discover") {
                    popUpTo("login") { inclusive = true }
                }
            }
        }
        // Pushes "register" above login, so navigateUp from registration comes back to this
        // screen.
        val onOpenRegister = remember(navController) {
            { navController.navigate("register") }
        }
        val onRegisterSucceeded = remember(applicationScope, navController) {
            {
                loginSessionAccepted.value = true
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

/**
 * Runs as a separate coroutine on Dispatchers.IO, and nothing waits for it. Callers navigate right
 * after calling this, so the discover screen can appear before the refreshed settings arrive. Any
 * failure is left to the scope's own exception handling.
 */
internal fun refreshDiscoverSettingsCache(scope: CoroutineScope) {
    scope.launch(Dispatchers.IO) {
        AppSettingsStore.refreshSettings(ApiClient.apiService)
    }
}
