/*
 * Tests the settings screen's cache clearing, sign-out and account deactivation against a freshly
 * registered account. open() runs before each test: it registers and signs in, writes a 2048-byte
 * file into the image cache, and then navigates from the empty profile route to settings. Because
 * of that navigation, a later sign-out can land on the login route. assertSignedOutAtLogin checks
 * the UI state, the stored token and the saved accounts together.
 */
package com.welbenex.vision.app.ui.settings

import android.app.Application
import android.content.Context
import androidx.compose.runtime.mutableStateOf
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
import com.welbenex.vision.app.navigation.settingsScreen
import com.welbenex.vision.app.ui.registerAndSignIn
import com.welbenex.vision.app.ui.startAuthTest
import com.welbenex.vision.app.ui.waitRunning
import com.welbenex.vision.app.ui.theme.StarVisionTheme
import com.welbenex.vision.app.ui.videodetail.ImageCache
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, qualifiers = "w411dp-h891dp")
class SettingsScreenTest {
    @get:Rule
    val compose = createComposeRule()
    /**
     * A getter, so each use asks the provider afresh instead of holding a context captured at
     * construction.
     */
    private val context: Context get() = ApplicationProvider.getApplicationContext()
    private lateinit var nav: NavHostController
    private lateinit var phone: String
    private val signedIn = mutableStateOf<Boolean?>(true)
    private val cachedImage get() = File(ImageCache.getCacheDir(context), "cached.img")

    @Before
    fun open() {
        startAuthTest(context)
        phone = registerAndSignIn(password = "secret1")
        cachedImage.parentFile!!.mkdirs()
        // 2048 bytes is shown as 2.00 KB (2048 / 1024), the size the cache test waits for.
        cachedImage.writeBytes(ByteArray(2048))
        compose.setContent {
            StarVisionTheme {
                nav = rememberNavController()
                NavHost(nav, startDestination = "profile") {
                    composable("profile") {}
                    composable("login") {}
                    composable("settings") { settingsScreen(context, nav, signedIn, it) }
                }
            }
        }
        // runOnIdle lets the NavHost set up its graph before navigate is called.
        compose.runOnIdle { nav.navigate("settings") }
    }

    /**
     * hasText matches the whole text here, so "0 B" does not match a longer size string.
     */
    private fun waitFor(text: String) = compose.waitUntil(30_000) {
        compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()
    }

    private fun assertSignedOutAtLogin() {
        // Waits until navigation reaches login before checking the stored state.
        compose.waitRunning { nav.currentDestination?.route == "login" }
        assertEquals(false, signedIn.value)
        runBlocking {
            assertEquals(null, TokenStore.getToken())
            assertTrue(AccountStore.getAccounts().isEmpty())
        }
    }

    @Test
    fun clearingTheCacheEmptiesTheImageCache() {
        waitFor("2.00 KB")
        compose.onNodeWithText("清空缓存").performClick()
        compose.onNodeWithText("确定").performClick()
        waitFor("0 B")
        assertFalse(cachedImage.exists())
    }

    @Test
    fun loggingOutEndsTheSession() {
        compose.onNodeWithText("注销卡片").performClick()
        assertSignedOutAtLogin()
        // Signing out keeps the account, so the same phone and password still log in.
        assertTrue(runBlocking { AuthRepository().login(phone, null, "secret1").isSuccess })
    }

    @Test
    fun aDeactivatedAccountIsRefusedAtLogin() {
        compose.onNodeWithText("注销账号").performClick()
        compose.onNodeWithText("注销账号后所有账号信息都无法再恢复").assertExists()
        compose.onNodeWithText("确定").performClick()
        assertSignedOutAtLogin()
        // After deactivation the same credentials must fail.
        assertTrue(runBlocking { AuthRepository().login(phone, null, "secret1").isFailure })
    }
}
