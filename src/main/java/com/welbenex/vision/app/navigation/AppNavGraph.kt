/*
 * Builds the app's full destination table as an extension on NavGraphBuilder, so the NavHost that
 * calls it supplies the controller, coroutine scope, Context and shared state holders once, and
 * every route closure captures them. Each destination hands its NavBackStackEntry to a screen
 * function, which reads the parsed route arguments from it. The type and default of each argument
 * come from helpers such as pageTypeArg, applied to the NavArgumentBuilder. The MutableState
 * parameters belong to the caller and outlive any single entry, while profile also creates its own
 * remembered Boolean that lasts only while its entry stays in composition.
 */
package com.welbenex.vision.app.navigation

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.navigation.NamedNavArgument
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import com.welbenex.vision.app.data.model.AndroidVersionInfo
import com.welbenex.vision.app.util.AppUpdateCheckCoordinator
import kotlinx.coroutines.CoroutineScope

// Registers the app's composable destinations, from "privacy_gate" through "notifications", on the NavHost graph.
fun NavGraphBuilder.addNavDestinations(
    controller: NavHostController,
    scope: CoroutineScope,
    context: Context,
    hasAgreedPrivacy: MutableState<Boolean?>,
    isLoggedIn: MutableState<Boolean?>,
    navigateToLogin: () -> Unit,
    updateCoordinator: AppUpdateCheckCoordinator,
    isCheckingAppUpdate: MutableState<Boolean>,
    pendingVersionInfo: MutableState<AndroidVersionInfo?>
) {
    // privacy_gate is the only destination given hasAgreedPrivacy. Its Boolean? type leaves null
    // as a third value beside true and false.
    composable(
        route = "privacy_gate",
        content = { backStackEntry -> privacyGateScreen(controller, scope, context, hasAgreedPrivacy, backStackEntry) }
    )
    // isLoggedIn is one MutableState instance handed to many destinations here. A value set on
    // one screen is visible to all of them without going through navigation arguments.
    composable(
        route = "login",
        content = { backStackEntry -> loginScreen(scope, controller, isLoggedIn, backStackEntry) }
    )
    composable(
        route = "register",
        content = { backStackEntry -> registerScreen(scope, controller, isLoggedIn, backStackEntry) }
    )
    composable(
        route = "account_switch",
        content = { backStackEntry -> accountSwitchScreen(context, controller, isLoggedIn, backStackEntry) }
    )
    // The two add_account routes differ from login and register by also receiving context. They
    // write to the same isLoggedIn instance, so every gated screen below reads whatever value they
    // set.
    composable(
        route = "add_account_login",
        content = { backStackEntry -> addAccountLoginScreen(scope, context, controller, isLoggedIn, backStackEntry) }
    )
    composable(
        route = "add_account_register",
        content = { backStackEntry -> addAccountRegisterScreen(scope, context, controller, isLoggedIn, backStackEntry) }
    )
    // pageType is a path segment, so this route matches only when a value is present. For example,
    // "web_page/terms" resolves here with pageType "terms", while a bare "web_page" matches no
    // route in this graph.
    composable(
        route = "web_page/{pageType}",
        arguments = listOf<NamedNavArgument>(
            navArgument(
                name = "pageType",
                builder = { pageTypeArg(this) }
            )
        ),
        content = { backStackEntry -> webPageScreen(controller, backStackEntry) }
    )
    // open_web_url declares no arguments, so the route string carries no data to its screen.
    composable(
        route = "open_web_url",
        content = { backStackEntry -> openWebUrlScreen(controller, backStackEntry) }
    )
    composable(
        route = "scan",
        content = { backStackEntry -> scanScreen(controller, scope, backStackEntry) }
    )
    // userId is required in the path, so "profile_qr/42" matches and "profile_qr" alone does not.
    composable(
        route = "profile_qr/{userId}",
        arguments = listOf<NamedNavArgument>(
            navArgument(
                name = "userId",
                builder = { profileQrUserIdArg(this) }
            )
        ),
        content = { backStackEntry -> profileQrScreen(controller, backStackEntry) }
    )
    // Among the seed product routes, only seed_products and seed_product_detail receive
    // navigateToLogin and isLoggedIn. The other seed_product_* screens get just the controller and
    // their entry.
    composable(
        route = "seed_products",
        content = { backStackEntry -> seedProductsScreen(navigateToLogin, controller, scope, isLoggedIn, backStackEntry) }
    )
    composable(
        route = "seed_product_apply",
        content = { backStackEntry -> seedProductApplyScreen(controller, backStackEntry) }
    )
    composable(
        route = "seed_product_my_applications",
        content = { backStackEntry -> seedProductMyApplicationsScreen(controller, backStackEntry) }
    )
    composable(
        route = "seed_product_my_orders",
        content = { backStackEntry -> seedProductMyOrdersScreen(controller, backStackEntry) }
    )
    composable(
        route = "seed_product_points_wallet",
        content = { backStackEntry -> seedProductPointsWalletScreen(controller, backStackEntry) }
    )
    composable(
        route = "seed_product_shake_lotto",
        content = { backStackEntry -> seedProductShakeLottoScreen(controller, backStackEntry) }
    )
    composable(
        route = "seed_product_my_lottery_prizes",
        content = { backStackEntry -> seedProductMyLotteryPrizesScreen(controller, backStackEntry) }
    )
    composable(
        route = "seed_product_help_doc",
        content = { backStackEntry -> seedProductHelpDocScreen(controller, backStackEntry) }
    )
    // "seed_product_detail/5" puts "5" into productId, parsed as whatever type productIdArg
    // declares.
    composable(
        route = "seed_product_detail/{productId}",
        arguments = listOf<NamedNavArgument>(
            navArgument(
                name = "productId",
                builder = { productIdArg(this) }
            )
        ),
        content = { backStackEntry -> seedProductDetailScreen(controller, navigateToLogin, isLoggedIn, backStackEntry) }
    )
    // home gets the shared scope but not isLoggedIn or navigateToLogin.
    composable(
        route = "home",
        content = { backStackEntry -> homeScreen(scope, controller, backStackEntry) }
    )
    // Both search arguments are query parameters, so a plain "search" still matches and leaves
    // each value at its builder default. "search?userId=7&userName=abc" fills both.
    composable(
        route = "search?userId={userId}&userName={userName}",
        arguments = listOf<NamedNavArgument>(
            navArgument(
                name = "userId",
                builder = { searchUserIdArg(this) }
            ),
            navArgument(
                name = "userName",
                builder = { searchUserNameArg(this) }
            )
        ),
        content = { backStackEntry -> searchScreen(context, controller, backStackEntry) }
    )
    // live_list takes the widest set of inputs here: scope, navigateToLogin, context and
    // isLoggedIn.
    composable(
        route = "live_list",
        content = { backStackEntry -> liveListScreen(scope, controller, navigateToLogin, context, isLoggedIn, backStackEntry) }
    )
    composable(
        route = "discover",
        content = { backStackEntry -> discoverScreen(navigateToLogin, controller, isLoggedIn, backStackEntry) }
    )
    // profile is the only destination given updateCoordinator and pendingVersionInfo. Those
    // states, like isCheckingAppUpdate, belong to the caller of addNavDestinations, not to this
    // back-stack entry, so they keep their values when this destination is popped.
    composable(
        route = "profile",
        content = { backStackEntry ->
            profileScreen(
                controller,
                scope,
                context,
                updateCoordinator,
                navigateToLogin,
                pendingVersionInfo,
                isLoggedIn,
                isCheckingAppUpdate,
                remember { mutableStateOf(false) },
                backStackEntry
            )
        }
    )
    // A bare "profile_edit" opens with openBio at the default openBioArg sets, while
    // "profile_edit?openBio=true" passes the flag explicitly.
    composable(
        route = "profile_edit?openBio={openBio}",
        arguments = listOf<NamedNavArgument>(
            navArgument(
                name = "openBio",
                builder = { openBioArg(this) }
            )
        ),
        content = { backStackEntry -> profileEditScreen(controller, context, backStackEntry) }
    )
    composable(
        route = "change_password",
        content = { backStackEntry -> changePasswordScreen(controller, backStackEntry) }
    )
    // This route and the one below are separate patterns. "collection_management" lands here, and
    // "collection_management/42" lands on the detail route.
    composable(
        route = "collection_management",
        content = { backStackEntry -> collectionManagementScreen(controller, backStackEntry) }
    )
    // collectionId is a required path segment, so the detail screen always gets a value from the
    // route.
    composable(
        route = "collection_management/{collectionId}",
        arguments = listOf<NamedNavArgument>(
            navArgument(
                name = "collectionId",
                builder = { collectionIdArg(this) }
            )
        ),
        content = { backStackEntry -> collectionManagementDetailScreen(context, controller, backStackEntry) }
    )
    // settings receives isLoggedIn but not navigateToLogin, unlike most screens that read that
    // state.
    composable(
        route = "settings",
        content = { backStackEntry -> settingsScreen(context, controller, isLoggedIn, backStackEntry) }
    )
    // type is a path segment here, so every create_post call must include it. On edit_post below,
    // the same name is an optional query parameter.
    composable(
        route = "create_post/{type}",
        arguments = listOf<NamedNavArgument>(
            navArgument(
                name = "type",
                builder = { createPostTypeArg(this) }
            )
        ),
        content = { backStackEntry -> createPostScreen(navigateToLogin, context, controller, isLoggedIn, backStackEntry) }
    )
    // "edit_post/12" and "edit_post/12?type=video" both match. In the first, type falls back to
    // the editPostTypeArg default.
    composable(
        route = "edit_post/{postId}?type={type}",
        arguments = listOf<NamedNavArgument>(
            navArgument(
                name = "postId",
                builder = { editPostIdArg(this) }
            ),
            navArgument(
                name = "type",
                builder = { editPostTypeArg(this) }
            )
        ),
        content = { backStackEntry -> editPostScreen(navigateToLogin, context, controller, isLoggedIn, backStackEntry) }
    )
    // from is optional, so "post_detail/12" and "post_detail/12?from=home" reach the same screen
    // with a different from value.
    composable(
        route = "post_detail/{postId}?from={from}",
        arguments = listOf<NamedNavArgument>(
            navArgument(
                name = "postId",
                builder = { postDetailPostIdArg(this) }
            ),
            navArgument(
                name = "from",
                builder = { postDetailFromArg(this) }
            )
        ),
        content = { backStackEntry -> postDetailScreen(controller, navigateToLogin, isLoggedIn, backStackEntry) }
    )
    // Only postId is required. The six query arguments may appear in any subset and order:
    // "video_detail/12?initialIndex=3&from=tag" sets two of them and leaves the rest at their
    // defaults. The route is parsed as a URI, so a caller building initialPostIds or tagName must
    // encode characters such as '&', '?' and '/'.
    composable(
        route = "video_detail/{postId}?initialPostIds={initialPostIds}&initialIndex={initialIndex}&from={from}&tagId={tagId}&tagName={tagName}&userId={userId}",
        arguments = listOf<NamedNavArgument>(
            navArgument(
                name = "postId",
                builder = { videoPostIdArg(this) }
            ),
            navArgument(
                name = "initialPostIds",
                builder = { videoInitialPostIdsArg(this) }
            ),
            navArgument(
                name = "initialIndex",
                builder = { videoInitialIndexArg(this) }
            ),
            navArgument(
                name = "from",
                builder = { videoFromArg(this) }
            ),
            navArgument(
                name = "tagId",
                builder = { videoTagIdArg(this) }
            ),
            navArgument(
                name = "tagName",
                builder = { videoTagNameArg(this) }
            ),
            navArgument(
                name = "userId",
                builder = { videoUserIdArg(this) }
            )
        ),
        content = { backStackEntry -> videoDetailScreen(controller, navigateToLogin, isLoggedIn, backStackEntry) }
    )
    // user_profile receives navigateToLogin but not isLoggedIn, as does user_follow_list below.
    composable(
        route = "user_profile/{userId}?collectionId={collectionId}",
        arguments = listOf<NamedNavArgument>(
            navArgument(
                name = "userId",
                builder = { userProfileUserIdArg(this) }
            ),
            navArgument(
                name = "collectionId",
                builder = { userProfileCollectionIdArg(this) }
            )
        ),
        content = { backStackEntry -> userProfileScreen(context, controller, navigateToLogin, backStackEntry) }
    )
    // initialTab is optional. "user_follow_list/42" opens with the default from
    // userFollowListInitialTabArg.
    composable(
        route = "user_follow_list/{userId}?initialTab={initialTab}",
        arguments = listOf<NamedNavArgument>(
            navArgument(
                name = "userId",
                builder = { userFollowListUserIdArg(this) }
            ),
            navArgument(
                name = "initialTab",
                builder = { userFollowListInitialTabArg(this) }
            )
        ),
        content = { backStackEntry -> userFollowListScreen(context, controller, navigateToLogin, backStackEntry) }
    )
    // live_detail gets only the controller and its entry. liveId is required in the path.
    composable(
        route = "live_detail/{liveId}",
        arguments = listOf<NamedNavArgument>(
            navArgument(
                name = "liveId",
                builder = { liveDetailIdArg(this) }
            )
        ),
        content = { backStackEntry -> liveDetailScreen(controller, backStackEntry) }
    )
    // ai_chat, daily_greeting, my_post_footprints and post_stats all receive the same pair,
    // navigateToLogin and the shared isLoggedIn.
    composable(
        route = "ai_chat",
        content = { backStackEntry -> aiChatScreen(navigateToLogin, controller, isLoggedIn, backStackEntry) }
    )
    // greetingId is optional, so a bare "daily_greeting" still matches.
    composable(
        route = "daily_greeting?greetingId={greetingId}",
        arguments = listOf<NamedNavArgument>(
            navArgument(
                name = "greetingId",
                builder = { dailyGreetingIdArg(this) }
            )
        ),
        content = { backStackEntry -> dailyGreetingScreen(navigateToLogin, controller, isLoggedIn, backStackEntry) }
    )
    composable(
        route = "my_post_footprints",
        content = { backStackEntry -> myPostFootprintsScreen(navigateToLogin, controller, isLoggedIn, backStackEntry) }
    )
    // "post_stats/12?metric=views" selects a metric. Leaving out the query keeps the
    // postStatsMetricArg default.
    composable(
        route = "post_stats/{postId}?metric={metric}",
        arguments = listOf<NamedNavArgument>(
            navArgument(
                name = "postId",
                builder = { postStatsPostIdArg(this) }
            ),
            navArgument(
                name = "metric",
                builder = { postStatsMetricArg(this) }
            )
        ),
        content = { backStackEntry -> postStatsScreen(navigateToLogin, controller, isLoggedIn, backStackEntry) }
    )
    // notifications is the last route registered and receives only the controller and its entry.
    composable(
        route = "notifications",
        content = { backStackEntry -> notificationsScreen(controller, backStackEntry) }
    )
}
