/*
 * Tests the change password route for a freshly registered user whose password is known. Setup
 * signs that user in, starts on an empty profile route and navigates to change_password, so a
 * successful change shows as a return to profile. Each rejected submit is checked by waiting for
 * its message. Every outcome is confirmed by logging in through the API with the old or the new
 * password.
 */
package com.welbenex.vision.app.ui.profile

import android.app.Application
import android.content.Context
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ApplicationProvider
import com.welbenex.vision.app.data.model.LoginRequest
import com.welbenex.vision.app.navigation.changePasswordScreen
import com.welbenex.vision.app.network.ApiClient
import com.welbenex.vision.app.ui.registerAndSignIn
import com.welbenex.vision.app.ui.startAuthTest
import com.welbenex.vision.app.ui.waitRunning
import com.welbenex.vision.app.ui.theme.StarVisionTheme
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, qualifiers = "w411dp-h891dp")
class ChangePasswordScreenTest {
    @get:Rule
    val compose = createComposeRule()
    private lateinit var nav: NavHostController
    private lateinit var phone: String

    @Before
    fun open() {
        startAuthTest(ApplicationProvider.getApplicationContext<Context>())
        phone = registerAndSignIn(password = "secret1")
        compose.setContent {
            StarVisionTheme {
                nav = rememberNavController()
                NavHost(nav, startDestination = "profile") {
                    composable("profile") {}
                    composable("change_password") { changePasswordScreen(nav, it) }
                }
            }
        }
        // Done once the composition is idle, because nav is a lateinit assigned inside setContent.
        compose.runOnIdle { nav.navigate("change_password") }
    }

    private fun submitExpecting(message: String) {
        compose.onNodeWithText("确认修改").performClick()
        compose.waitUntil(30_000) { compose.onAllNodes(hasText(message)).fetchSemanticsNodes().isNotEmpty() }
    }

    /**
     * Returns only whether the login request succeeded, so a refused password yields false instead
     * of throwing.
     */
    private fun loginWorks(password: String) = runBlocking {
        ApiClient.apiService.login(LoginRequest(phone = phone, password = password)).isSuccess
    }

    @Test
    fun onlyAStrongConfirmedPasswordReplacesTheOldOne() {
        // Lowercase letters only, which the screen must reject as too weak.
        compose.onNodeWithText("新密码").performTextInput("abcdefgh")
        submitExpecting("新密码不符合强度要求")
        compose.onNodeWithText("新密码").performTextClearance()
        // Cleared first because performTextInput inserts into the existing text rather than
        // replacing it.
        compose.onNodeWithText("新密码").performTextInput("Newpass1!")
        // A strong password whose confirmation differs by one character, so it is refused as a
        // mismatch.
        compose.onNodeWithText("确认新密码").performTextInput("Newpass2!")
        submitExpecting("两次密码输入不一致")
        // Neither rejected submit may have changed the stored password.
        assertTrue(loginWorks("secret1"))

        compose.onNodeWithText("确认新密码").performTextClearance()
        compose.onNodeWithText("确认新密码").performTextInput("Newpass1!")
        compose.onNodeWithText("确认修改").performClick()
        // Leaving for profile marks success; the two logins then show that the new password works
        // and the old one no longer does.
        compose.waitRunning { nav.currentDestination?.route == "profile" }
        assertTrue(loginWorks("Newpass1!"))
        assertTrue(!loginWorks("secret1"))
    }
}
