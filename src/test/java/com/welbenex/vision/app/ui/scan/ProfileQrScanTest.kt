/*
 * Covers the scan and profile-QR routes. Each test composes them with empty user_profile and
 * open_web_url destinations, which serve as navigation targets. A scan taps the camera button,
 * sets CameraStandInActivity.picture to a QR card generated by ProfileQrGenerator, builds that
 * activity from the screen's request, and hands its result back to the compose activity. The tests
 * check where navigation lands, the stored inviter, the pending web URL and the save toast.
 * scanRules tests resolveScanContent directly. Native graphics mode makes bitmaps hold real
 * pixels, so the generated QR card can be drawn and read back.
 */
package com.welbenex.vision.app.ui.scan

import android.Manifest
import android.app.Application
import android.content.Intent
import android.graphics.Color
import androidx.activity.ComponentActivity
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import androidx.test.core.app.ApplicationProvider
import com.welbenex.vision.app.data.store.InviterMidStore
import com.welbenex.vision.app.navigation.profileQrScreen
import com.welbenex.vision.app.navigation.profileQrUserIdArg
import com.welbenex.vision.app.navigation.scanScreen
import com.welbenex.vision.app.share.UmengWeChatShare
import com.welbenex.vision.app.ui.profile.qr.ProfileQrGenerator
import com.welbenex.vision.app.ui.startFeedTest
import com.welbenex.vision.app.ui.theme.StarVisionTheme
import com.welbenex.vision.app.ui.top
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import standin.camera.CameraStandInActivity

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ProfileQrScanTest {
    @get:Rule
    val compose = createAndroidComposeRule<ComponentActivity>()
    private lateinit var nav: NavHostController

    /** 林小夏 (user 1) signed in, the camera allowed; the scan and profile_qr routes of the table. */
    @Before
    fun show() {
        // The app context is signed in, the inviter store is initialized before any test reads it,
        // and CAMERA is granted to the app up front.
        val app: Application = ApplicationProvider.getApplicationContext()
        startFeedTest(app, "13800000001")
        InviterMidStore.initialize(app)
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        compose.setContent {
            StarVisionTheme {
                // As in the app, results are handled on the main thread
                val scope = rememberCoroutineScope { Dispatchers.Main }
                nav = rememberNavController()
                NavHost(nav, startDestination = "scan") {
                    composable("scan") { scanScreen(nav, scope, it) }
                    composable("profile_qr/{userId}", listOf(navArgument("userId") { profileQrUserIdArg(this) })) {
                        profileQrScreen(nav, it)
                    }
                    // These destinations render nothing and exist only so navigation to them
                    // succeeds. collectionId defaults to 0, so a user_profile route without it
                    // still resolves.
                    composable("user_profile/{userId}?collectionId={collectionId}", listOf(
                        navArgument("userId") { type = NavType.StringType },
                        navArgument("collectionId") { type = NavType.IntType; defaultValue = 0 },
                    )) {}
                    // Holds no arguments: the scanned address is read from PendingWebUrl instead.
                    composable("open_web_url") {}
                }
            }
        }
    }

    /** Points the camera stand-in at a QR card of [content] and answers the screen's camera request with it. */
    private fun scan(content: String) {
        // The picture is set before the camera activity is built from the request's own intent.
        // Its resultCode and resultIntent then become the answer to that request.
        compose.onNodeWithText("拍照识别二维码").performClick()
        compose.waitForIdle()
        CameraStandInActivity.picture = ProfileQrGenerator.generateProfileQrCard(
            content, "周远山", "ID: 2", "扫一扫", null, 2f, Color.BLACK
        )
        val request = shadowOf(compose.activity).nextStartedActivityForResult
        val camera = Robolectric.buildActivity(CameraStandInActivity::class.java, Intent(request.intent)).create().get()
        shadowOf(compose.activity).receiveResult(request.intent, shadowOf(camera).resultCode, shadowOf(camera).resultIntent)
        compose.waitForIdle()
    }

    @Test
    fun scanningAProfileCardOpensThatUserAndKeepsTheInviter() {
        // The share URL names user 2 with inviter 1. Landing on user_profile with userId "2", and
        // finding "1" stored as the inviter, shows both parts were read.
        scan(UmengWeChatShare.getProfileShareUrl(2, 1))
        compose.waitUntil(10_000) {
            // The scan result is handled on Dispatchers.Main, so the main looper is run inside
            // each wait check.
            ShadowLooper.idleMainLooper()
            nav.top().first?.startsWith("user_profile/") == true
        }
        assertEquals("2", nav.top().second["userId"])
        assertEquals("1", runBlocking { InviterMidStore.get() })
    }

    @Test
    fun otherTextIsShownAndAWebAddressOpensTheWebPage() {
        // Plain text only opens the result dialog, which must be closed before the second scan.
        scan("今晚八点见")
        compose.onNodeWithText("扫描结果").assertExists()
        compose.onNodeWithText("关闭").performClick()
        scan("example.com/a?b=c")
        compose.waitUntil(10_000) { nav.top().first == "open_web_url" }
        assertEquals("https://example.com/a?b=c", com.welbenex.vision.app.navigation.PendingWebUrl.url)
    }

    @Test
    fun myQrCardIsDrawnFromMyProfile() {
        // navigate must run on the main thread, hence runOnUiThread.
        compose.runOnUiThread { nav.navigate("profile_qr/1") }
        compose.waitUntil(10_000) { compose.onAllNodes(hasContentDescription("用户二维码")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithContentDescription("保存").performClick()
        // Two nodes carry this text once the dialog is open, and index 1 is taken as the confirm
        // button.
        compose.onAllNodesWithText("保存")[1].performClick() // the dialog's confirm button (after the icon's label)
        compose.waitUntil(10_000) { ShadowToast.getTextOfLatestToast() == "已保存到相册" }
        compose.onNodeWithContentDescription("扫一扫").performClick()
        compose.waitForIdle()
        // The scan icon on the QR page must leave scan on top of the back stack.
        assertEquals("scan", nav.top().first)
    }

    @Test
    fun scanRules() {
        assertEquals(ScanContent.UserProfile("5", "9"), resolveScanContent("https://profiles.app.example/u/5?mid=9"))
        assertEquals(ScanContent.Url("https://profiles.app.example/p/5"), resolveScanContent("https://profiles.app.example/p/5"))
        assertEquals(ScanContent.Url("https://www.example.com"), resolveScanContent(" www.example.com "))
        assertEquals(ScanContent.Text("hello world"), resolveScanContent("hello world"))
        assertEquals(null, resolveScanContent("   "))
    }
}
