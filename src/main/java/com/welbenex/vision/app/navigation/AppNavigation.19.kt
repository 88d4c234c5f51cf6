/*
 * Builds the app's root navigation state in Compose. A remembered nav controller drives the
 * screens, and its current back stack entry triggers recomposition. Startup effects load the
 * version info, load the agreement text only when the agreements are not yet accepted, and read
 * the stored token once. That read sets isLoggedIn before tokenChecked. The login redirect and
 * deep link routing both wait on tokenChecked, so neither acts until the token read has finished.
 * The login-success flag is read from the current entry's saved state handle and removed once the
 * message has been set.
 */
package com.welbenex.vision.app.navigation

import android.app.Activity
import android.net.Uri
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.navigation.NavController
import androidx.navigation.NavDestination.Companion.hierarchy
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.welbenex.vision.app.data.model.AndroidVersionInfo
import com.welbenex.vision.app.data.store.InviterMidStore
import kotlinx.coroutines.flow.firstOrNull
import java.util.Locale

@Composable
fun AppNavigation(modifier: Modifier = Modifier) {
    // ===== 导航控制器 = APP 的页面栈管理器 =====
    // navController = 遥控器，通过它控制切换哪个页面
    // 类比 OkHttp 客户端是发请求的"工具"，但它是管理页面跳转的"工具"
    val navController = rememberNavController()
    // Collected as state, so each navigation recomposes this function and recomputes the bottom
    // bar visibility and the login-success flag from the new entry.
    val navBackStackEntry by navController.currentBackStackEntryAsState()
    val currentDestination = navBackStackEntry?.destination
    val scope = rememberCoroutineScope()
    val context = androidx.compose.ui.platform.LocalContext.current

    // 预读 SDK 版本信息（只读取一次，供所有需要的页面使用）
    var versionInfo by remember { mutableStateOf(AndroidVersionInfo()) }
    // Keyed on Unit, so it runs once when this composable enters composition, and recompositions
    // do not repeat the read.
    LaunchedEffect(Unit) {
        versionInfo = AppConfigManager.getAndroidVersionInfo()
    }

    var isLoggedIn by remember { mutableStateOf(false) }
    var tokenChecked by remember { mutableStateOf(false) }
    val displayMessage = remember { mutableStateOf<String?>(null) }
    var messageType by remember { mutableStateOf("success") }

    // 检查是否已阅读协议
    val agreementManager = remember { ServiceAgreementManager(context) }
    // Read synchronously once and kept across recompositions; the loading effect below checks only
    // this initial value.
    val agreementsAccepted = remember { mutableStateOf(agreementManager.areAgreementsAccepted()) }
    val agreementContent = remember { mutableStateOf<String?>(null) }
    val isLoadingAgreement = remember { mutableStateOf(false) }
    val isAcceptingAgreement = remember { mutableStateOf(false) }

    // 如果未阅读协议，只加载协议内容（Android 端静默，不上报埋点）
    LaunchedEffect(Unit) {
        if (!agreementsAccepted.value) {
            isLoadingAgreement.value = true
            try {
                // A failed Result and a thrown exception each show a toast, and finally clears the
                // loading flag on both paths, so it cannot stay true.
                val result = serviceAgreementRepository.getServiceAgreements()
                if (result.isSuccess) {
                    agreementContent.value = result.getOrNull()
                } else {
                    FlowToast.show("获取用户协议/隐私协议内容失败")
                }
            } catch (e: Exception) {
                FlowToast.show("获取用户协议/隐私协议内容失败: ${e.message}")
            } finally {
                isLoadingAgreement.value = false
            }
        }
    }

    // 获取路由配置开关（决定底部导航结构，影响所有页面）
    val routerConfig = remember { RouterConfigManager(context) }
    // Not wrapped in remember, so the property is read again on every recomposition.
    val isNewRouter = routerConfig.isNewRouter

    // 底部导航栏是否显示（二级路由页面隐藏）
    val showBottomBar = currentDestination?.hierarchy?.any { destination ->
        destination.route == Routes.HOME ||
        destination.route == Routes.COMMUNITY ||
        destination.route == Routes.MESSAGE ||
        destination.route == Routes.LIVE ||
        destination.route == Routes.PROFILE ||
        destination.route?.startsWith("community?tab=") == true
    } ?: false

    // ===== 登录成功提示 =====
    val showLoginSuccessToast = navController.currentBackStackEntry
        ?.savedStateHandle?.get<Boolean>("showLoginSuccessToast") ?: false

    // 延迟500ms显示登录成功提示（给页面加载时间）
    LaunchedEffect(showLoginSuccessToast) {
        // The flag is read during composition, so it is only seen again when navigation recomposes
        // this function.
        if (showLoginSuccessToast) {
            kotlinx.coroutines.delay(500)
            displayMessage.value = "登录成功"
            messageType = "success"
            // 清除标志，防止返回 HOME 时重复显示
            navController.currentBackStackEntry?.savedStateHandle?.remove<Boolean>("showLoginSuccessToast")
        }
    }

    // ===== 检查是否有 token（从存储读取）=====
    // 如果有 token，说明用户已登录；没有就显示游客界面（允许游客浏览，点操作时自动弹登录）
    LaunchedEffect(Unit) {
        // 异步读取 token：有 token = 已登录，没有 = 游客模式
        val tokenManager = TokenManager(context)
        // firstOrNull takes the first emitted value and stops collecting; an empty flow and a null
        // first value both count as guest.
        isLoggedIn = tokenManager.token.firstOrNull() != null
        tokenChecked = true
    }

    // ===== 监听登录状态变化（token 丢失时自动踢回登录页）=====
    // 接口层检测到 token 过期/无效 → 清除 token → isLoggedIn 变 false
    // 这里自动跳回登录页，不用每个页面自己处理
    // 类比 OkHttp 的 interceptor，但它管"实时状态变化→自动重定向"
    LaunchedEffect(isLoggedIn) {
        // On the first run tokenChecked is still false, so nothing happens. If no token is found,
        // isLoggedIn stays false, the key does not change, and the effect does not rerun, so a
        // guest at launch is not redirected; only a change from true to false sends the user to
        // login.
        if (tokenChecked && !isLoggedIn) {
            // isLoggedIn 变为 false，说明 token 已失效或被清除
            // 跳回登录页，让用户重新登录
            navController.navigate("login") {
                // 清除整棵页面栈，防止返回时还能看到已登录的页面
                popUpTo(0) { inclusive = true }
            }
        }
    }

    // ==========================================
    // 页面级 DeepLink 处理：把外部链接路由到对应页面
    // ==========================================
    val deepLinkUri = (context as? Activity)?.intent?.data
    LaunchedEffect(deepLinkUri, tokenChecked) {
        // Returning early until the token read has finished means the isLoggedIn passed below is
        // the stored-token result rather than its initial false.
        if (!tokenChecked) return@LaunchedEffect
        val uri = deepLinkUri ?: return@LaunchedEffect
        // isLoggedIn is read once when this effect starts. Because the effect is keyed only on
        // deepLinkUri and tokenChecked, a later change of login state does not route the same link again.
        handleDeepLink(uri, navController, isLoggedIn)
    }

}
