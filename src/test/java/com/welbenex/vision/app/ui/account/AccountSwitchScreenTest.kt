/*
 * Exercises the account-switch screen under Robolectric against the BackendServer started by
 * startAuthTest. Setup clears the session and the account book, logs three seeded users in through
 * AuthRepository, then hosts accountSwitchScreen in a NavHost next to empty profile and
 * add-account destinations. The single test runs the screen's steps in a fixed order: open and
 * leave the add-account route, remove one saved account in manage mode, then tap another to
 * switch. After each step it checks AccountStore, UserStore, TokenStore and the shared signedIn
 * state.
 */
package com.welbenex.vision.app.ui.account

import android.app.Application
import android.content.Context
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ApplicationProvider
import com.welbenex.vision.app.data.repository.AuthRepository
import com.welbenex.vision.app.data.store.AccountStore
import com.welbenex.vision.app.data.store.TokenStore
import com.welbenex.vision.app.data.store.UserStore
import com.welbenex.vision.app.navigation.accountSwitchScreen
import com.welbenex.vision.app.ui.startAuthTest
import com.welbenex.vision.app.ui.waitRunning
import com.welbenex.vision.app.ui.theme.StarVisionTheme
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Application stands in for the app's own application class, so startAuthTest does the store
 * setup; the qualifiers fix the simulated screen at 411 × 891 dp.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, qualifiers = "w411dp-h891dp")
class AccountSwitchScreenTest {
    @get:Rule
    val compose = createComposeRule()
    private lateinit var nav: NavHostController
    /**
     * Login state handed to the screen; it starts at true and must still be true after the switch.
     */
    private val signedIn = mutableStateOf<Boolean?>(true)

    @Before
    fun open() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        // Runs first because it resets the token, the user and the account book, so only the
        // logins below fill them.
        startAuthTest(context)
        // Users 2 and 3 go into the account book; 4 (吴一帆) signs in last and is the current one.
        runBlocking {
            listOf("13800000002", "13800000003", "13800000004").forEach {
                // getOrThrow makes setup fail at once if the backend refuses any of the three
                // logins.
                AuthRepository().login(it, null, "Vision123!").getOrThrow()
            }
        }
        compose.setContent {
            StarVisionTheme {
                // Assigned inside composition so the test can read and pop routes afterwards.
                nav = rememberNavController()
                NavHost(nav, startDestination = "account_switch") {
                    composable("account_switch") { accountSwitchScreen(context, nav, signedIn, it) }
                    // Both extra destinations are empty and exist only so navigation to them
                    // resolves and the route can be asserted.
                    composable("profile") {}
                    composable("add_account_login") {}
                }
            }
        }
    }

    /**
     * Polls for up to 30 s until the text's presence equals present, so it serves both for
     * appearing and for disappearing.
     */
    private fun waitFor(text: String, present: Boolean = true) = compose.waitUntil(30_000) {
        compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() == present
    }

    @Test
    fun logOutOneSavedAccountAndSwitchToAnother() {
        // User 2's name showing means the saved account list has loaded.
        waitFor("周远山")
        compose.onNodeWithText("添加账号").performClick()
        compose.runOnIdle {
            assertEquals("add_account_login", nav.currentDestination?.route)
            // Popping returns to the switch screen so the manage steps act on it.
            nav.popBackStack()
        }

        // Manage mode: log 周远山 (user 2) out of the book after confirming.
        compose.onNodeWithText("管理").performClick()
        // Scoping the logout icon to the row whose parent holds 周远山 keeps it from matching another
        // account's icon.
        compose.onNode(hasContentDescription("退出该账号") and hasParent(hasText("周远山"))).performClick()
        compose.onNodeWithText("确定退出该账号？").assertExists()
        compose.onNodeWithText("退出").performClick()
        waitFor("周远山", present = false)
        // Only user 2 was removed, so the book must hold exactly users 3 and 4.
        runBlocking { assertEquals(setOf(3, 4), AccountStore.getAccounts().map { it.userId }.toSet()) }

        // Back to normal mode: tapping 陈木木 (user 3) makes it the current account.
        compose.onNodeWithText("完成").performClick()
        compose.onNodeWithText("陈木木").performClick()
        // waitRunning idles the main looper on each poll, so the view-model coroutines doing the
        // switch can run.
        compose.waitRunning { nav.currentDestination?.route == "profile" }
        runBlocking {
            assertEquals(3, UserStore.getUser()?.id)
            // The current token must be the one stored for user 3 in the account book.
            assertEquals(AccountStore.getAccounts().first { it.userId == 3 }.token, TokenStore.getToken())
        }
        assertEquals(true, signedIn.value)
    }
}
