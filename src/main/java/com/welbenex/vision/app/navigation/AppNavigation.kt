/*
 * Root composable of the app. It reads privacy consent and login status from the stores and shows
 * a spinner until both are known. It then hosts the Scaffold with its bottom bar and pages, and
 * layers the AI customer-service button, the AI chat popup, the update dialog and the publish
 * sheet on top. The state holders are created here and passed as MutableState objects to helper
 * composables, which change them in place. Deep links from PendingDeepLink go through
 * handleDeepLink only after consent is true and login status is no longer null. A session-expired
 * event clears the back stack to the login page.
 */
package com.welbenex.vision.app.navigation

import android.net.Uri
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.welbenex.vision.app.data.model.AndroidVersionInfo
import com.welbenex.vision.app.data.store.AiFabPositionStore
import com.welbenex.vision.app.data.store.InviterMidStore
import com.welbenex.vision.app.data.store.PrivacyConsentStore
import com.welbenex.vision.app.data.store.TokenStore
import com.welbenex.vision.app.data.store.UserStore
import com.welbenex.vision.app.network.SessionExpiredNotifier
import com.welbenex.vision.app.ui.aichat.AiChatPopup
import com.welbenex.vision.app.ui.aichat.AiCustomerServiceFab
import com.welbenex.vision.app.ui.aichat.AiFabPositionState
import com.welbenex.vision.app.ui.aichat.parseAiFabDockSide
import com.welbenex.vision.app.ui.aichat.shouldShowAiCustomerServiceFab
import com.welbenex.vision.app.ui.publish.PublishOptionsBottomSheet
import com.welbenex.vision.app.util.AppUpdateCheckCoordinator
import com.welbenex.vision.app.util.AppUpdateTrigger
import kotlinx.coroutines.delay
import java.util.Locale

/** 主入口页面：处理隐私协议、登录态、deep link、自动检版、主壳、AI 客服悬浮球与发布选项弹层。 */
@Composable
fun AppNavigation(
    modifier: Modifier = Modifier
) {
    // 顶层路由控制器。
    val navController = rememberNavController()
    // Observing the back stack as state makes every navigation recompose this function, so
    // currentRoute holds the current destination's route pattern, or null before a graph is set.
    val backStackEntry by navController.currentBackStackEntryAsState()
    val currentRoute = backStackEntry?.destination?.route
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()

    // Privacy consent check
    val hasAgreedState = remember { mutableStateOf<Boolean?>(null) }
    // The MutableState object itself goes to pageContent, so a change made there shows up in this
    // delegate and the checks below.
    var hasAgreed by hasAgreedState
    LaunchedEffect(Unit) {
        // The Unit key reads the value once for as long as AppNavigation stays composed; it is not
        // read again later.
        hasAgreed = PrivacyConsentStore.hasAgreed()
    }

    // 登录态：为 null 表示仍在读取，deep link 需等待其确定后才处理。
    val isLoggedInState = remember { mutableStateOf<Boolean?>(null) }
    var isLoggedIn by isLoggedInState
    LaunchedEffect(Unit) {
        val user = UserStore.getUser()
        val token = TokenStore.getToken()
        // Login needs both a stored user and a non-blank token, so a saved user with an empty
        // token counts as logged out.
        isLoggedIn = user != null && !token.isNullOrBlank()
    }

    // Session expired listener
    LaunchedEffect(Unit) {
        // The collect never finishes, so this listener lives as long as the composable does;
        // isLoggedIn is read from state on each event, not captured once.
        SessionExpiredNotifier.events.collect {
            // 只有明确已登录时才跳转登录页。
            if (isLoggedIn == true) {
                navController.navigate(Routes.LOGIN) {
                    // popUpTo(0) with inclusive removes every entry, so pressing Back on the login
                    // page cannot return to a screen that needed the expired session.
                    popUpTo(0) { inclusive = true }
                }
            }
        }
    }

    // Deep link handling — wait until login status is resolved
    // (isLoggedIn is null while loading).
    LaunchedEffect(isLoggedIn, hasAgreed) {
        val pendingUri = PendingDeepLink.uri
        // The effect is keyed on isLoggedIn and hasAgreed, so a link stored during cold start waits
        // here until privacy consent is given and login status stops being null, then runs once.
        if (pendingUri != null && hasAgreed == true && isLoggedIn != null) {
            // The link is cleared before navigating, so a later change of either key, such as
            // logging in, does not replay it.
            PendingDeepLink.uri = null
            handleDeepLink(pendingUri, navController, isLoggedIn == true)
        }
    }
    // Links that arrive while the app is running are handled at once when consent is given and
    // login status is known; until then the link kept in PendingDeepLink waits for the effect
    // above.
    LaunchedEffect(Unit) {
        PendingDeepLink.hotUri.collect { uri ->
            if (hasAgreed != true || isLoggedIn == null) return@collect
            // The null case was already ruled out above, so comparing with true turns the
            // three-state value into the plain flag that handleDeepLink expects.
            handleDeepLink(uri, navController, isLoggedIn == true)
        }
    }

    // ========== Auto app check on cold start ==========
    // 冷启动 30 秒后执行一次自动检版。
    val pendingVersionInfoState = remember { mutableStateOf<AndroidVersionInfo?>(null) }
    var pendingVersionInfo by pendingVersionInfoState
    val isCheckingAppUpdateState = remember { mutableStateOf(false) }
    val appUpdateInProgressState = remember { mutableStateOf(false) }
    // The coordinator is remembered, so the same instance decides both the timed check and the
    // checks that pageContent triggers.
    val appUpdateCoordinator = remember { AppUpdateCheckCoordinator() }
    LaunchedEffect(Unit) {
        // If AppNavigation leaves composition within the 30 seconds, the effect is cancelled and
        // this check never runs.
        delay(30_000L)
        if (appUpdateCoordinator.shouldRunScheduledAutoCheck()) {
            // The check is started in the composable's scope, not the effect's, and it reports by
            // writing into the passed states; a non-null pendingVersionInfo opens the dialog
            // below.
            runAppUpdateCheck(
                scope = coroutineScope,
                context = context,
                coordinator = appUpdateCoordinator,
                versionInfo = pendingVersionInfoState,
                isChecking = isCheckingAppUpdateState,
                trigger = AppUpdateTrigger.AUTO
            )
        }
    }
    // Both tapping outside and the later button clear pendingVersionInfo, which removes the
    // dialog; the confirm content gets the in-progress state to share.
    pendingVersionInfo?.let { info ->
        AlertDialog(
            onDismissRequest = { pendingVersionInfo = null },
            confirmButton = {
                updateDialogContent(info, context, coroutineScope, navController, pendingVersionInfoState, appUpdateInProgressState)
            },
            dismissButton = {
                TextButton(onClick = { pendingVersionInfo = null }) {
                    Text("稍后")
                }
            },
            title = { Text("发现新版本", fontWeight = FontWeight.SemiBold, fontSize = 16.sp) },
            text = {
                updateDialogText(info)
            }
        )
    }

    // Publishing floating window state
    val showPublishOptionsState = remember { mutableStateOf(false) }
    var showPublishOptions by showPublishOptionsState

    // AI chat popup + FAB state
    var showAiChatPopup by remember { mutableStateOf(false) }
    val showAiFab = remember { mutableStateOf(false) }

    // AI 客服悬浮球位置状态（持久化）
    val aiFabState = remember { AiFabPositionState() }
    var aiFabPositionLoaded by remember { mutableStateOf(false) }

    // 加载 AI FAB 持久化位置
    LaunchedEffect(Unit) {
        try {
            AiFabPositionStore.getPosition()?.let { saved ->
                aiFabState.dockSide = parseAiFabDockSide(saved.dockSide)
                aiFabState.yRatio = saved.yRatio
            }
        } finally {
            // Setting the flag in finally lets the button appear even when no position is saved or
            // the read throws; until then it stays hidden, so it does not jump from the default
            // spot.
            aiFabPositionLoaded = true
        }
    }

    // 记录最近一次停留的首页类 tab（home / discover / live_list）。
    val lastHomeTabState = remember { mutableStateOf("discover") }
    // The value stays discover until a home-type tab is visited; the state goes to
    // bottomBarContent.
    var lastHomeTab by lastHomeTabState
    LaunchedEffect(currentRoute) {
        // Other routes leave the value as it is, so going from home to profile still remembers
        // home.
        if (currentRoute != null) {
            when (currentRoute) {
                "home", "discover", "live_list" -> lastHomeTab = currentRoute
            }
        }
    }

    // 是否处于主壳顶层路由，交给底栏决定是否显示。
    val isMainScaffold = listOf(
        "home", "discover", "live_list", "seed_products", "notifications", "profile"
    ).contains(currentRoute)

    // Loading while privacy consent or login status is being read
    if (hasAgreed == null || (hasAgreed == true && isLoggedIn == null)) {
        // When consent is false, login status is not awaited and the privacy gate opens. The early
        // return keeps the Scaffold and its pages from being built before startDestination can be
        // chosen.
        Box(modifier = modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            CircularProgressIndicator()
        }
        return
    }

    // 未同意隐私协议时先进入隐私授权页，否则进入发现页。
    val startDestination = if (hasAgreed == false) "privacy_gate" else "discover"

    // 跳转登录页
    val requireLogin: () -> Unit = {
        navController.navigate(Routes.LOGIN)
    }

    // Children are drawn in order, so the button, the chat popup and then the publish sheet each
    // sit above the Scaffold and above one another.
    Box(
        modifier = modifier.fillMaxSize(),
        contentAlignment = androidx.compose.ui.Alignment.TopStart
    ) {
        // ===== Main content =====
        Scaffold(
            modifier = Modifier.fillMaxSize(),
            bottomBar = {
                bottomBarContent(isMainScaffold, currentRoute, navController, coroutineScope, requireLogin, isLoggedInState, lastHomeTabState, showPublishOptionsState)
            }
        ) { innerPadding ->
            pageContent(innerPadding, currentRoute, navController, startDestination, coroutineScope, context, requireLogin, appUpdateCoordinator, hasAgreedState, isLoggedInState, isCheckingAppUpdateState, pendingVersionInfoState)
        }

        // ===== AI customer service FAB =====
        if (shouldShowAiCustomerServiceFab(currentRoute) && aiFabPositionLoaded) {
            // The arguments are positional: the click handler, the modifier, the shared position
            // state, !showAiChatPopup (false while the popup is open) and showAiFab's current
            // value.
            AiCustomerServiceFab(
                {
                    // Only a definite true opens the chat; false sends the user to the login page
                    // instead.
                    if (isLoggedIn == true) {
                        showAiChatPopup = true
                    } else {
                        requireLogin()
                    }
                },
                Modifier.fillMaxSize(),
                aiFabState,
                !showAiChatPopup,
                showAiFab.value
            )
        }

        // ===== AI chat popup =====
        if (showAiChatPopup) {
            AiChatPopup({ showAiChatPopup = false })
        }

        // ===== Publish options bottom sheet (outside Scaffold) =====
        if (showPublishOptions) {
            // The chosen type and the sheet's state object go to selectPublishType, which handles
            // what happens next.
            PublishOptionsBottomSheet(
                onDismissRequest = { showPublishOptions = false },
                onSelectPublish = { type -> selectPublishType(navController, showPublishOptionsState, type) }
            )
        }
    }
}

// 按 host 分发 DeepLink；landing 链接再按 target_page 分发，并记录邀请人 mid
private suspend fun handleDeepLink(uri: Uri, navController: NavController, isLoggedIn: Boolean) {
    // Lowercasing with Locale.ROOT keeps matching the same on every device locale; a missing host
    // becomes an empty string, which matches no branch, so the link is ignored.
    val host = (uri.host ?: "").lowercase(Locale.ROOT)
    // Slashes at both ends are trimmed, so /landing/ and landing compare equal.
    val path = (uri.path ?: "").trim('/').lowercase(Locale.ROOT)
    when (host) {
        "umeng.com" -> {
            // On this host only the landing path is handled; other paths are ignored, even when a
            // target_page is present.
            if (path != "landing") return
            val targetPage = uri.getQueryParameter("target_page") ?: return
            val mid = uri.getQueryParameter("mid") ?: ""
            // The inviter mid is saved before the target is checked, so it is kept even if a later
            // id check fails; it is not saved when target_page is missing.
            if (mid.isNotBlank()) {
                InviterMidStore.set(mid)
            }
            when (targetPage) {
                "profile" -> {
                    val uid = uri.getQueryParameter("uid") ?: return
                    navController.navigate(Routes.userProfileRoute(uid))
                }
                "seed_product" -> {
                    // The id must parse as an Int and be positive, so abc or 0 ends the call
                    // without navigating.
                    val id = uri.getQueryParameter("id")?.toIntOrNull() ?: return
                    if (id <= 0) return
                    navController.navigate(Routes.seedProductDetailRoute(id))
                }
                "live" -> {
                    val id = uri.getQueryParameter("id")?.toIntOrNull() ?: return
                    if (id <= 0) return
                    // The shared live list is emptied before opening a live page from a link, so
                    // the detail page finds no list left over from earlier browsing.
                    PendingLiveList.lives = emptyList()
                    navController.navigate(Routes.liveDetailRoute(id))
                }
                "video" -> {
                    val id = uri.getQueryParameter("id") ?: return
                    // The same id string fills both of the first two arguments, with 0 and the
                    // source label share; the video host below passes notification instead.
                    navController.navigate(Routes.videoDetailRoute(id, id, 0, "share"))
                }
                "daily_greeting" -> {
                    val id = uri.getQueryParameter("id")?.toIntOrNull() ?: return
                    if (id <= 0) return
                    navController.navigate(Routes.dailyGreetingRoute(id))
                }
                else -> {
                    // Any other target_page, unknown values included, is treated as a post, and
                    // its id is passed as a raw string without checks.
                    val id = uri.getQueryParameter("id") ?: return
                    navController.navigate(Routes.postDetailRoute(id))
                }
            }
        }
        "landing" -> {
            // This branch works like the umeng.com one but has no path check, so any path is
            // accepted.
            val targetPage = uri.getQueryParameter("target_page") ?: return
            val mid = uri.getQueryParameter("mid") ?: ""
            if (mid.isNotBlank()) {
                InviterMidStore.set(mid)
            }
            when (targetPage) {
                "profile" -> {
                    val uid = uri.getQueryParameter("uid") ?: return
                    navController.navigate(Routes.userProfileRoute(uid))
                }
                "seed_product" -> {
                    val id = uri.getQueryParameter("id")?.toIntOrNull() ?: return
                    if (id <= 0) return
                    navController.navigate(Routes.seedProductDetailRoute(id))
                }
                "live" -> {
                    val id = uri.getQueryParameter("id")?.toIntOrNull() ?: return
                    if (id <= 0) return
                    PendingLiveList.lives = emptyList()
                    navController.navigate(Routes.liveDetailRoute(id))
                }
                "video" -> {
                    val id = uri.getQueryParameter("id") ?: return
                    navController.navigate(Routes.videoDetailRoute(id, id, 0, "share"))
                }
                "daily_greeting" -> {
                    val id = uri.getQueryParameter("id")?.toIntOrNull() ?: return
                    if (id <= 0) return
                    navController.navigate(Routes.dailyGreetingRoute(id))
                }
                else -> {
                    val id = uri.getQueryParameter("id") ?: return
                    navController.navigate(Routes.postDetailRoute(id))
                }
            }
        }
        "live" -> navController.navigate("live_list") { launchSingleTop = true }
        "post" -> {
            val id = uri.getQueryParameter("id") ?: return
            navController.navigate(Routes.postDetailRoute(id))
        }
        "video" -> {
            val id = uri.getQueryParameter("id") ?: return
            navController.navigate(Routes.videoDetailRoute(id, id, 0, "notification"))
        }
        "discover" -> navController.navigate("discover") { launchSingleTop = true }
        "followers" -> {
            val userId = uri.getQueryParameter("userId") ?: return
            // When logged out, the link is dropped instead of opening the login page; the list is
            // opened with the fixed type 1.
            if (!isLoggedIn) return
            navController.navigate(Routes.userFollowListRoute(userId, 1))
        }
    }
}
