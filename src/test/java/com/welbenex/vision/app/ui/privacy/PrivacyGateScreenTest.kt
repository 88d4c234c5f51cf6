/*
 * Tests the privacy gate. Setup resets the stored consent to not agreed, then shows privacy_gate
 * in a NavHost beside empty discover and web_page routes, passing the screen a coroutine scope
 * from the composition, the context and the agreed state. Agreeing must both set that state and
 * persist consent in PrivacyConsentStore before moving on. The policy link must open its web page
 * with the matching page type.
 */
package com.welbenex.vision.app.ui.privacy

import android.app.Application
import android.content.Context
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onChildren
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ApplicationProvider
import com.welbenex.vision.app.data.store.PrivacyConsentStore
import com.welbenex.vision.app.navigation.privacyGateScreen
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
class PrivacyGateScreenTest {
    @get:Rule
    // v2 rule: effects resume on the test's main thread as in the app, so the gate's coroutine navigates from there.
    val compose = createComposeRule()
    private lateinit var nav: NavHostController
    /**
     * Starts as false rather than null and is read after agreeing, to check that the screen set it
     * to true.
     */
    private val agreed = mutableStateOf<Boolean?>(false)

    @Before
    fun open() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        startAuthTest(context)
        // Initialized and reset before content is set, so each test begins at the gate with no
        // consent left over from an earlier test.
        PrivacyConsentStore.initialize(context)
        runBlocking { PrivacyConsentStore.setAgreed(false) }
        compose.setContent {
            StarVisionTheme {
                nav = rememberNavController()
                val scope = rememberCoroutineScope()
                NavHost(nav, startDestination = "privacy_gate") {
                    composable("privacy_gate") { privacyGateScreen(nav, scope, context, agreed, it) }
                    composable("discover") {}
                    composable("web_page/{pageType}") {}
                }
            }
        }
    }

    @Test
    fun agreeingStoresTheConsentAndOpensDiscover() {
        compose.onNodeWithText("同意").performClick()
        // The gate navigates from a coroutine, so the route is polled instead of read right after
        // the click.
        compose.waitRunning { nav.currentDestination?.route == "discover" }
        assertEquals(true, agreed.value)
        // Read back from the store itself, which shows the consent was saved and not only held in
        // state.
        assertTrue(runBlocking { PrivacyConsentStore.hasAgreed() })
    }

    @Test
    fun thePolicyLinkOpensItsWebPage() {
        // The first link in the text is 《隐私政策》 (its own node; clicked through its semantics action).
        compose.onNode(hasText("《隐私政策》", substring = true)).onChildren()[0].performSemanticsAction(SemanticsActions.OnClick)
        // runOnIdle lets navigation settle before the back stack is read; the pageType argument
        // must be the policy's key.
        compose.runOnIdle {
            assertEquals("web_page/{pageType}", nav.currentDestination?.route)
            assertEquals("privacy_policy", nav.currentBackStackEntry?.arguments?.getString("pageType"))
        }
    }
}
