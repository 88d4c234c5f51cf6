/*
 * Runs the register route and checks SMS-code registration with a new phone number. open seeds the
 * auth data and composes register with discover as the target. requestCode has to run first: it
 * waits for the number check and then the code request. A correct code from SmsInbox signs the new
 * account in and saves it; a wrong code leaves the route and UserStore as they were.
 */
package com.welbenex.vision.app.ui.login

import android.app.Application
import android.content.Context
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ApplicationProvider
import com.welbenex.vision.app.data.store.TokenStore
import com.welbenex.vision.app.data.store.UserStore
import com.welbenex.vision.app.navigation.registerScreen
import com.welbenex.vision.app.ui.SmsInbox
import com.welbenex.vision.app.ui.freshPhone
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
class RegisterScreenTest {
    @get:Rule
    val compose = createComposeRule()
    private lateinit var nav: NavHostController
    /**
     * Shared with registerScreen; a successful registration sets it to true.
     */
    private val signedIn = mutableStateOf<Boolean?>(false)
    /**
     * A new number for each test instance, so it is never a seeded registered one.
     */
    private val phone = freshPhone()
    /**
     * A getter, so it reads the register entry's ViewModel each time, after nav exists.
     */
    private val vm get() = ViewModelProvider(nav.getBackStackEntry("register"))[RegisterViewModel::class.java]

    @Before
    fun open() {
        startAuthTest(ApplicationProvider.getApplicationContext<Context>())
        compose.setContent {
            StarVisionTheme {
                nav = rememberNavController()
                val scope = rememberCoroutineScope()
                NavHost(nav, startDestination = "register") {
                    composable("register") { registerScreen(scope, nav, signedIn, it) }
                    composable("discover") {}
                }
            }
        }
    }

    /** Types a new number, leaves the field (which checks it) and asks for a code. */
    private fun requestCode() {
        compose.onNodeWithText("手机号").performTextInput(phone)
        compose.onNodeWithText("验证码").performClick()
        // A code is only requested once the check has found that the number is unregistered.
        compose.waitRunning { vm.uiState.value.phoneExists == false }
        compose.onNodeWithText("发送验证码").performClick()
        // A positive countdown shows the code was sent.
        compose.waitRunning { vm.uiState.value.countdownSeconds > 0 }
    }

    private fun fillAndSubmit(code: String) {
        compose.onNodeWithText("验证码").performTextInput(code)
        compose.onNodeWithText("昵称").performTextInput("新朋友")
        compose.onNodeWithText("密码").performTextInput("secret1")
        compose.onNode(isToggleable()).performClick()
        compose.onNodeWithText("注册").performClick()
    }

    @Test
    fun registeringWithTheSmsCodeSignsTheNewAccountIn() {
        requestCode()
        // Reads the code that was sent to this phone.
        fillAndSubmit(SmsInbox.codeFor(phone))

        compose.waitRunning { nav.currentDestination?.route == "discover" }
        assertEquals(true, signedIn.value)
        runBlocking {
            assertEquals("新朋友", UserStore.getUser()?.nickname)
            assertTrue(!TokenStore.getToken().isNullOrBlank())
        }
    }

    @Test
    fun aWrongCodeIsRefused() {
        requestCode()
        // Always differs from the real code, whatever it is.
        val wrong = if (SmsInbox.codeFor(phone) == "000000") "111111" else "000000"
        fillAndSubmit(wrong)

        compose.waitUntil(30_000) { compose.onAllNodes(hasText("验证码错误或已过期")).fetchSemanticsNodes().isNotEmpty() }
        // A refused code leaves the user on register.
        assertEquals("register", nav.currentDestination?.route)
        // And no user is saved.
        runBlocking { assertEquals(null, UserStore.getUser()) }
    }
}
