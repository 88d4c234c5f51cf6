/*
 * Runs the login route with a real coroutine scope and a shared signed-in flag. It checks password
 * login, its validation messages and the move to the SMS registration tab. open seeds the auth
 * data and composes login, with discover and register as empty targets. A successful login is
 * checked in the navigation, in the flag and in UserStore, TokenStore and AccountStore.
 */
package com.welbenex.vision.app.ui.login

import android.app.Application
import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ApplicationProvider
import com.welbenex.vision.app.data.store.AccountStore
import com.welbenex.vision.app.data.store.TokenStore
import com.welbenex.vision.app.data.store.UserStore
import com.welbenex.vision.app.navigation.loginScreen
import com.welbenex.vision.app.ui.startAuthTest
import com.welbenex.vision.app.ui.waitRunning
import com.welbenex.vision.app.ui.theme.StarVisionTheme
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, qualifiers = "w411dp-h891dp")
class LoginScreenTest {
    @get:Rule
    val compose = createComposeRule()
    private lateinit var nav: NavHostController
    /**
     * Shared with loginScreen; the successful login test expects it to become true.
     */
    private val signedIn: MutableState<Boolean?> = mutableStateOf(false)

    @Before
    fun open() {
        startAuthTest(ApplicationProvider.getApplicationContext<Context>())
        compose.setContent {
            StarVisionTheme {
                nav = rememberNavController()
                val scope = rememberCoroutineScope()
                NavHost(nav, startDestination = "login") {
                    composable("login") { loginScreen(scope, nav, signedIn, it) }
                    composable("discover") {}
                    composable("register") {}
                }
            }
        }
    }

    /**
     * Waits up to 30 s, longer than the feed tests, for the messages of auth requests.
     */
    private fun waitFor(text: String) = compose.waitUntil(30_000) {
        compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun passwordLoginStoresTheSessionAndOpensDiscover() {
        compose.onNodeWithText("手机号").performTextInput("13800000002")
        compose.onNodeWithText("密码").performTextInput("Vision123!")
        // The agreement checkbox is the only toggleable node; onNode fails if there is more than
        // one.
        compose.onNode(isToggleable()).performClick()
        compose.onNodeWithText("登录").performClick()

        compose.waitRunning { nav.currentDestination?.route == "discover" }
        assertTrue(signedIn.value == true)
        runBlocking {
            assertEquals(2, UserStore.getUser()?.id)
            assertTrue(!TokenStore.getToken().isNullOrBlank())
            // The saved account list holds just the new session's user, with no duplicate.
            assertEquals(listOf(2), AccountStore.getAccounts().map { it.userId })
        }
    }

    @Test
    fun badInputAndWrongPasswordShowTheMessages() {
        // An empty phone field is reported first.
        compose.onNodeWithText("登录").performClick()
        waitFor("请输入手机号")
        compose.onNodeWithText("手机号").performTextInput("12345")
        compose.onNodeWithText("登录").performClick()
        waitFor("手机号格式不正确")
        // The field now shows the typed 12345, so it is found by that text and not by its label.
        compose.onNodeWithText("12345").performTextClearance()
        compose.onNodeWithText("手机号").performTextInput("13800000003")
        compose.onNodeWithText("密码").performTextInput("wrong-pass")
        compose.onNodeWithText("登录").performClick()
        // The agreement check comes before the password is sent, so the wrong password is not
        // rejected yet.
        waitFor("请先阅读并同意《用户协议》和《隐私政策》")
        compose.onNode(isToggleable()).performClick()
        compose.onNodeWithText("登录").performClick()
        waitFor("账号或密码错误")
        assertEquals("login", nav.currentDestination?.route)
        // A refused login must store no token.
        runBlocking { assertEquals(null, TokenStore.getToken()) }
    }

    @Test
    fun smsTabRefusesARegisteredNumberAndLeadsBackToPasswordLogin() {
        // Switches to the SMS registration tab.
        compose.onNodeWithText("验证码注册").performClick()
        compose.onNodeWithText("手机号").performTextInput("13800000001")
        // Tapping the code field moves focus off the phone field, which starts the check for an
        // existing number.
        compose.onNodeWithText("验证码").performClick()
        waitFor("此手机号已注册，请直接登录")
        // The SMS tab's state lives in a RegisterViewModel on the login entry.
        val vm = ViewModelProvider(nav.currentBackStackEntry!!)[RegisterViewModel::class.java]
        assertEquals(true, vm.uiState.value.phoneExists)

        compose.onNodeWithText("已有账号? 去登录").performClick()
        // The link leads back to the password form, where the login button exists again.
        compose.onNodeWithText("登录").assertExists()
    }
}
