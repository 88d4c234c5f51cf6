/*
 * Runs the app under Robolectric against BackendServer and checks whole user journeys through
 * MainActivity. Each test first calls launch, which writes consent, token and user into the
 * stores, clears any pending deep link and only then starts the activity, because the app reads
 * that state as it starts. The Compose clock is stopped, so time moves only when await, back or a
 * test advances it. await pumps the main looper and the Compose clock together, and awaitText and
 * tap are built on it. back, webView and backStack reach into the running scenario.
 */
package com.welbenex.vision.app

import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.webkit.WebView
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performFirstLinkClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.text.LinkAnnotation
import androidx.lifecycle.LifecycleRegistry
import androidx.navigation.NavController
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.platform.app.InstrumentationRegistry
import com.welbenex.vision.app.config.ApiConfig
import com.welbenex.vision.app.data.model.LoginRequest
import com.welbenex.vision.app.data.repository.AuthRepository
import com.welbenex.vision.app.data.store.InviterMidStore
import com.welbenex.vision.app.data.store.PrivacyConsentStore
import com.welbenex.vision.app.data.store.PushDeviceTokenStore
import com.welbenex.vision.app.data.store.TokenStore
import com.welbenex.vision.app.data.store.UserStore
import com.welbenex.vision.app.navigation.PendingDeepLink
import com.welbenex.vision.app.network.ApiClient
import com.welbenex.vision.app.ui.SmsInbox
import com.welbenex.vision.app.ui.freshPhone
import com.welbenex.vision.app.ui.registerAndSignIn
import java.io.File
import kotlinx.coroutines.runBlocking
import okhttp3.Request
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import standin.backend.BackendServer

/** The app as the manifest starts it (VisionApplication, then MainActivity) against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * Runs once, when the class loads and before any test, so the backend can already answer the
     * login that launch makes.
     */
    companion object {
        init { BackendServer.startOnce() }
    }

    /**
     * An empty rule starts no activity of its own. It attaches to the one that ActivityScenario
     * launches, so launch must run before any query on compose.
     */
    @get:Rule
    val compose = createEmptyComposeRule()
    /**
     * Read again on each use, so it follows the application that Robolectric sets up for the
     * current test.
     */
    private val app: Application get() = ApplicationProvider.getApplicationContext()
    /**
     * Set only by launch. back, webView and backStack fail if they run before it.
     */
    private lateinit var scenario: ActivityScenario<MainActivity>

    /** Consent and login as given (a seeded user's [phone]; [token] replaces its session token; or [signIn]), then MainActivity
     * started by the launcher or by [link]. Screens animate without end, so the clock is driven by hand. */
    private fun launch(agreed: Boolean = true, phone: String? = null, token: String? = null, link: String? = null, signIn: () -> Unit = {}) {
        // Blocks, so the stores are written before the activity starts and reads them.
        runBlocking {
            PrivacyConsentStore.setAgreed(agreed)
            // Both stores are cleared on every launch, so a launch without a phone starts as a
            // guest.
            TokenStore.clearToken()
            UserStore.clearUser()
            if (phone != null) {
                // Logs in with the seeded password. getOrThrow and !! fail the test if the login
                // fails or returns no data.
                val login = ApiClient.apiService.login(LoginRequest(phone = phone, password = "Vision123!")).getOrThrow().data!!
                // A given token replaces the real one while the user is still saved, so the app
                // starts as logged in with a session the server rejects.
                TokenStore.saveToken(token ?: login.token)
                UserStore.saveUser(login.user)
            }
        }
        // Runs after the stores are cleared, so the login it makes is the one the app finds.
        signIn()
        PendingDeepLink.uri = null // a warm link stays pending in this process-wide object
        // With the clock stopped, a screen that animates without end cannot keep Compose from
        // going idle. Frames advance only when a test drives them.
        compose.mainClock.autoAdvance = false
        // With no link, the app starts as from the launcher. With a link, it gets a VIEW intent
        // carrying that URI, as a cold start from a tapped link does. setClass sends either one
        // straight to MainActivity.
        val intent = if (link == null) Intent(Intent.ACTION_MAIN) else Intent(Intent.ACTION_VIEW, Uri.parse(link))
        scenario = ActivityScenario.launch(intent.setClass(app, MainActivity::class.java))
    }

    /**
     * Checks done every 50 ms of wall time. Each round sleeps so background work can finish,
     * drains the main looper, then moves Compose 50 ms on. The default 15 000 ms allows at most
     * about 300 rounds.
     */
    private fun await(what: String, timeoutMs: Long = 15_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!done()) {
            // The check comes before the sleep, so a timeout reports the texts on screen at that
            // moment.
            check(System.currentTimeMillis() < end) { "timed out waiting for $what; on screen: " + texts() }
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
            compose.mainClock.advanceTimeBy(50)
        }
    }

    /**
     * Collects the Text of every node in the merged tree. It is used only in timeout messages, and
     * nodes with no text are dropped.
     */
    private fun texts() = compose.onAllNodes(SemanticsMatcher("any") { true }).fetchSemanticsNodes().mapNotNull { it.config.getOrNull(SemanticsProperties.Text) }

    private fun awaitText(text: String) = await(text) { compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Matches text or content description. When several nodes match, the first in tree order is
     * clicked.
     */
    private fun tap(label: String) {
        await(label) { compose.onAllNodes(hasText(label) or hasContentDescription(label)).fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodes(hasText(label) or hasContentDescription(label))[0].performClick()
    }

    /** Back, then the page transition's frames. */
    private fun back() {
        // Dispatches back on the activity's thread, then moves Compose one second on. The main
        // looper is not idled here.
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        compose.mainClock.advanceTimeBy(1_000)
    }

    /**
     * Searches depth-first from the decor view and returns the first WebView it finds, or null if
     * there is none.
     */
    private fun webView(view: View = run { lateinit var v: View; scenario.onActivity { v = it.window.decorView }; v }): WebView? =
        view as? WebView ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { webView(group.getChildAt(it)) } }

    @Test
    fun firstRunShowsThePrivacyGateThenDiscoverAndTheBottomBar() {
        launch(agreed = false)
        // The gate's 不同意 button proves the gate is shown before 同意 is tapped.
        awaitText("不同意")
        tap("同意")
        awaitText("发现")
        // Tapping 同意 must also store the consent, not only close the gate.
        assertTrue(runBlocking { PrivacyConsentStore.hasAgreed() })
        // Messages and profile ask a guest to log in.
        tap("消息")
        // A guest tapping 消息 is sent to the login page.
        awaitText("欢迎登录")
        back()
        tap("好物")
        awaitText("搜索好物")
        tap("发布")
        awaitText("图文")
    }

    @Test
    fun coldLinkWaitsForTheLoginStateAndAWarmLinkOpensAtOnce() {
        // The follower list opens only for a known login, so reaching it shows the cold link waited.
        launch(phone = "13800000003", link = "starvision://followers?userId=1")
        awaitText("关注与粉丝")
        scenario.onActivity {
            // Delivers a second link to the activity that is already running, as Android does for
            // a warm link.
            InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(it, Intent(Intent.ACTION_VIEW, Uri.parse("starvision://post?id=1")))
        }
        awaitText("海边的傍晚")
    }

    @Test
    fun aColdLinkBeforeConsentWaitsBehindThePrivacyGate() {
        launch(agreed = false, link = "starvision://post?id=1")
        awaitText("不同意")
        // 40 rounds of 50 ms give the cold link about two seconds of app time in which it could
        // wrongly open the post.
        repeat(40) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle(); compose.mainClock.advanceTimeBy(50) }
        val shown = { text: String -> compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }
        // The gate is still up and the post has not opened.
        assertTrue(shown("不同意") && !shown("海边的傍晚"))
        tap("同意")
        awaitText("海边的傍晚")
    }

    @Test
    fun aGuestLinkToAPageThatNeedsLoginGoesToLoginAndKeepsTheInviter() {
        // Cleared first, so the value checked can only come from this launch's mid=77.
        runBlocking { InviterMidStore.clear() }
        launch(link = "starvision://landing?target_page=daily_greeting&id=1&mid=77")
        awaitText("欢迎登录")
        assertEquals("77", runBlocking { InviterMidStore.get() })
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    fun signingUpOnTheLoginPageLogsTheNewUserInAndSendsTheInviter() {
        // Installed before launch, so the code sent during sign-up is captured.
        SmsInbox.install()
        launch(link = "starvision://landing?target_page=daily_greeting&id=1&mid=3")
        awaitText("欢迎登录")
        tap("验证码注册")
        awaitText("昵称")
        // A number not used before, so registration cannot clash with an existing account.
        val phone = freshPhone()
        compose.onNodeWithText("手机号").performTextInput(phone)
        compose.onNodeWithText("验证码").performClick()
        // The button may still be disabled right after the phone is typed, so the test waits for
        // it to become enabled.
        await("the code button") { compose.onAllNodes(hasText("获取验证码") and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
        tap("获取验证码")
        // codeFor throws until the code has arrived, and runCatching turns that into a false
        // result.
        await("the SMS code") { runCatching { SmsInbox.codeFor(phone) }.isSuccess }
        compose.onNodeWithText("验证码").performTextInput(SmsInbox.codeFor(phone))
        compose.onNodeWithText("昵称").performTextInput("新邻居")
        compose.onNodeWithText("密码").performTextInput("secret1")
        // onNode requires exactly one toggleable node on screen, and fails if there are none or
        // several.
        compose.onNode(isToggleable()).performClick()
        tap("注册")
        // The inviter 3 expected here is the mid carried by the link.
        await("the registered user") { SmsInbox.logged("($phone, inviter 3)") }
        awaitText("首页")
        tap("我的")
        awaitText("新邻居")
    }

    @Test
    fun a401OnALoggedInCallOpensLoginWithTheBackStackCleared() {
        launch(phone = "13800000004", token = "expired-session")
        awaitText("首页")
        // The 消息 call is the first to be answered with 401 for the rejected token.
        tap("消息")
        awaitText("欢迎登录")
        back()
        // Back from the login page finishes the activity, so the stack was cleared down to the
        // login page.
        scenario.onActivity { assertTrue(it.isFinishing) }
    }

    @Test
    fun aNewerVersionFoundAfter30sIsDownloadedAndHandedToTheInstaller() {
        // Set before launch and cleared in finally, so the property never leaks into other tests.
        System.setProperty("standin.android.versionCode", "155")
        try {
            launch()
            awaitText("首页")
            // Moves only the Compose clock 30 s on. The awaits that follow pump the looper as
            // well.
            compose.mainClock.advanceTimeBy(30_000)
            awaitText("发现新版本")
            tap("更新")
            var installer: Intent? = null
            // nextStartedActivity hands over each started intent once, so the test keeps the first
            // one it sees.
            await("the installer") { shadowOf(app).nextStartedActivity?.also { installer = it } != null }
            assertEquals(Intent.ACTION_VIEW, installer!!.action)
            assertEquals("application/vnd.android.package-archive", installer!!.type)
            assertEquals("content://com.welbenex.vision.app.fileprovider/cache/update.apk", installer!!.data.toString())
            // The downloaded file must match, byte for byte, the APK resource the backend serves.
            val served = BackendServer::class.java.classLoader!!.getResourceAsStream("standin/static/app/vision-latest.apk")!!.readBytes()
            assertArrayEquals(served, File(app.cacheDir, "update.apk").readBytes())
        } finally {
            System.clearProperty("standin.android.versionCode")
        }
    }

    @Test
    fun theAgreementAndTheLifeServicePageOpenAsWebPages() {
        launch(agreed = false, phone = "13800000002")
        awaitText("不同意")
        // Clicks the first link annotation in the text whose tag is user_agreement, not simply the
        // first link.
        compose.onNode(hasText("《用户协议》", substring = true)).performFirstLinkClick { (it.item as LinkAnnotation.Clickable).tag == "user_agreement" }
        awaitText("用户协议")
        assertEquals(ApiConfig.USER_AGREEMENT_URL, shadowOf(webView()).lastLoadedUrl)
        back()
        tap("同意")
        tap("好物")
        awaitText("云选")
        tap("云选")
        awaitText("招牌牛肉面")
        tap("招牌牛肉面")
        // Returns false while there is no WebView yet, so the wait goes on instead of failing on
        // null.
        await("the life-service page") { shadowOf(webView() ?: return@await false).lastLoadedUrl != null }
        // Only the start of the address is compared, up to its ticket parameter; the ticket value
        // itself is not checked.
        assertTrue(shadowOf(webView()).lastLoadedUrl.startsWith("https://life.app.example/h5/1.html#/restaurant/takeaway/product?id=101&ticket="))
    }

    @Test
    fun theSavedDeviceTokenReachesTheStandInAfterLogin() {
        // nanoTime makes the token unique, so a match cannot come from an earlier run.
        val deviceToken = "standin-device-" + System.nanoTime()
        runBlocking { PushDeviceTokenStore.saveToken(deviceToken) }
        launch()
        awaitText("我的")
        tap("我的")
        awaitText("欢迎登录")
        compose.onNodeWithText("手机号").performTextInput("13800000002")
        compose.onNodeWithText("密码").performTextInput("Vision123!")
        compose.onNode(isToggleable()).performClick()
        tap("登录")
        // After consent the Umeng SDK is initialised and push registration asked for (the push cloud never answers here).
        assertTrue(ShadowLog.getLogsForTag("VisionApplication").any { it.msg.contains("开始注册推送") })
        // Sent with no Authorization header, so ApiClient.client adds the stored session token.
        val metadata = Request.Builder().url("https://app.example/api/v1/user/metadata").build()
        // 20 s, since the token is reported some time after the login.
        await("the reported device token", 20_000) {
            ApiClient.client.newCall(metadata).execute().use { it.body!!.string().contains(deviceToken) }
        }
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    fun theProfileOpensAccountSwitchingFromTheDrawerAndTheHeaderAndTheBioPromptOpensTheBioEditor() {
        // 周远山 (user 2) is in the account book; a new user with no bio signs in last and is the current one.
        launch { SmsInbox.install(); runBlocking { AuthRepository().login("13800000002", null, "Vision123!").getOrThrow() }; registerAndSignIn() }
        awaitText("我的")
        tap("我的")
        tap("点击添加介绍，让大家认识你...")
        // The bio dialog's window settles over its first frames; a query before that never finds Compose idle here.
        await("the bio dialog's window") { WindowManagerGlobal.getInstance().windowViews.size > 1 }
        // Ten more rounds of looper and clock let the dialog's content compose before it is
        // queried.
        repeat(10) { shadowOf(Looper.getMainLooper()).idle(); compose.mainClock.advanceTimeBy(50) }
        awaitText("修改简介")
        back()
        // The profile first: while the page changes, the home's 菜单 (which opens messages) is still there.
        awaitText("点击添加介绍，让大家认识你...")
        tap("菜单")
        awaitText("切换账号")
        // performClick on the text node, because tap would also match the header icon that has the
        // same content description.
        compose.onNode(hasText("切换账号")).performClick()
        awaitText("周远山")
        back()
        await("the header's switch arrow") { compose.onAllNodes(hasContentDescription("切换账号")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(hasContentDescription("切换账号")).performClick()
        tap("周远山")
        awaitText("早午餐研究员")
        // The current user in the store has changed to user 2.
        assertEquals(2, runBlocking { UserStore.getUser()?.id })
    }

    /** The routes on the back stack of the app's NavController, found as the observer it adds to the activity's lifecycle. */
    private fun backStack(): List<String> {
        lateinit var routes: List<String>
        scenario.onActivity { activity ->
            @Suppress("UNCHECKED_CAST")
            val observers = LifecycleRegistry::class.java.getDeclaredField("observerMap").apply { isAccessible = true }
                .get(activity.lifecycle) as Iterable<Map.Entry<Any, Any>>
            // Returns the NavController held by the first observer that has a field of that type.
            // It throws if no observer has one.
            val nav = observers.firstNotNullOf { (observer, _) ->
                observer.javaClass.declaredFields.firstOrNull { it.type == NavController::class.java }?.apply { isAccessible = true }?.get(observer) as NavController?
            }
            // Destinations without a route are dropped.
            routes = nav.currentBackStack.value.mapNotNull { it.destination.route }
        }
        return routes
    }

    @Test
    fun everyTabTapShowsThatTabAndHomeShowsTheLastTopTab() {
        launch(phone = "13800000001")
        awaitText("首页")
        // Each tapped tab goes with the route expected on top. 首页 must bring back whichever of 关注
        // or 发现 was shown last.
        val taps = listOf("关注" to "home", "发现" to "discover", "关注" to "home", "发现" to "discover", "关注" to "home",
            "电台" to "live_list", "发现" to "discover", "关注" to "home", "我的" to "profile", "首页" to "home",
            "消息" to "notifications", "首页" to "home", "好物" to "seed_products", "首页" to "home", "我的" to "profile", "首页" to "home")
        for ((tab, route) in taps) {
            tap(tab)
            compose.mainClock.advanceTimeBy(1_000)
            // discover is the start destination, so it is the whole stack on its own tab and sits
            // under any other tab's route. For example, 电台 gives discover, live_list.
            assertEquals("tap $tab", if (route == "discover") listOf("discover") else listOf("discover", route), backStack())
        }
    }

    @Test
    fun theWeChatCallbackActivityIsFoundByItsNameAndCloses() {
        // Built from the app's package name, so the test checks the exact class name that callers
        // look for.
        val name = ComponentName(app.packageName, app.packageName + ".wxapi.WXEntryActivity")
        assertTrue(app.packageManager.getActivityInfo(name, 0).exported)
        @Suppress("UNCHECKED_CAST")
        val activity = Robolectric.buildActivity(Class.forName(name.className) as Class<Activity>).setup().get()
        assertTrue(activity.isFinishing)
    }
}
