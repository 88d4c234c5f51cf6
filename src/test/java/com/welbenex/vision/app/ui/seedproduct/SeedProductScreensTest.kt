/*
 * Drives the seed product list, detail and apply screens through the wrapper functions the route
 * table uses. The NavHost registers the other sub-page routes as empty destinations, so navigation
 * to them can be checked without rendering them. Each test calls open() once, which seeds feed
 * data for a phone number and navigates from the empty start route to the screen under test. The
 * nav controller, loggedIn and loginAsked are shared between the composed screens and the
 * assertions. Waits go through see(), which prints the semantics tree on timeout.
 */
package com.welbenex.vision.app.ui.seedproduct

import android.app.Application
import android.content.ClipboardManager
import android.content.Context
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import androidx.test.core.app.ApplicationProvider
import com.welbenex.vision.app.navigation.seedProductApplyScreen
import com.welbenex.vision.app.navigation.seedProductDetailScreen
import com.welbenex.vision.app.navigation.seedProductsScreen
import com.welbenex.vision.app.ui.startFeedTest
import com.welbenex.vision.app.ui.theme.StarVisionTheme
import com.welbenex.vision.app.ui.top
import com.welbenex.vision.app.ui.waitRunning
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The seed product list, detail and apply routes through the route table's wrappers against the stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SeedProductScreensTest {
    @get:Rule
    val rule = createComposeRule()
    private val context: Context = ApplicationProvider.getApplicationContext()
    private lateinit var nav: NavHostController
    /**
     * Nullable state handed to the screens; tests set it to false to act as a guest, and the
     * screens react because it is Compose state.
     */
    private val loggedIn = mutableStateOf<Boolean?>(true)
    /**
     * Counts calls of the login lambda passed to the list and detail screens; an exact count also
     * catches a double prompt.
     */
    private var loginAsked = 0

    private fun open(route: String) {
        startFeedTest(context, "13800000001")
        rule.setContent {
            StarVisionTheme {
                nav = rememberNavController()
                val scope = rememberCoroutineScope()
                NavHost(nav, startDestination = "start") {
                    composable("start") {}
                    composable("seed_products") { seedProductsScreen({ loginAsked++ }, nav, scope, loggedIn, it) }
                    composable("seed_product_apply") { seedProductApplyScreen(nav, it) }
                    composable("seed_product_detail/{productId}", listOf(navArgument("productId") { type = NavType.StringType })) {
                        seedProductDetailScreen(nav, { loginAsked++ }, loggedIn, it)
                    }
                    composable("seed_product_help_doc") {}
                    composable("seed_product_my_applications") {}
                }
            }
        }
        // Navigating after setContent leaves the empty start route beneath the target on the back
        // stack, so it can be popped; the productId argument is parsed from this route string.
        rule.runOnUiThread { nav.navigate(route) }
    }

    /** Waits for [text] (or its absence), running the view models' main-looper work; a timeout tells what is shown. */
    private fun see(text: String, present: Boolean = true) = runCatching { rule.waitRunning { rule.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() == present } }
        .getOrElse { throw AssertionError("waiting for $text; shown: " + rule.onRoot().printToString(), it) }

    /**
     * Returns the first clip item's text; with no clip, the null becomes the string "null" through
     * toString(), so assertions fail with a readable value instead of throwing.
     */
    private fun clip() = (context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip?.getItemAt(0)?.text.toString()

    @Test
    fun theListSearchesFiltersByPlatformAndCloudAndOpensAProduct() {
        open("seed_products")
        see("陶瓷手冲壶")
        rule.onNode(hasSetTextAction()).performTextInput("咖啡")
        // The query is submitted with the IME action, after which the non-matching product must
        // disappear.
        rule.onNode(hasSetTextAction()).performImeAction()
        see("陶瓷手冲壶", present = false)
        rule.onNodeWithText("冻干咖啡 24 颗").assertExists()
        rule.onAllNodesWithText("拼多多")[0].performClick() // the chip comes before the cards
        see("冻干咖啡 24 颗")
        rule.onAllNodesWithText("淘宝天猫")[0].performClick() // the chip comes before the cards
        // This platform chip yields no products, so the empty-state text must appear.
        see("暂无商品")
        // The cloud filter lists the life-service products.
        rule.onAllNodesWithText("云选")[0].performClick() // the chip comes before the cards
        see("招牌牛肉面")
        rule.onAllNodesWithText("云选")[0].performClick() // the chip comes before the cards
        // A second tap on the cloud chip brings the coffee product back, so the chip acts as a
        // toggle.
        see("冻干咖啡 24 颗")
        rule.onNodeWithText("冻干咖啡 24 颗").performClick()
        rule.waitForIdle()
        // The id comes from the top back-stack entry's arguments; 3 is the id this product carries
        // in the seeded data.
        assertEquals("3", nav.top().second["productId"])
    }

    @Test
    fun theMenuOpensTheSubPagesAndAGuestIsAskedToLogIn() {
        open("seed_products")
        rule.onNodeWithText("菜单").performClick()
        rule.onNodeWithText("帮助文档").performClick()
        rule.waitForIdle()
        assertEquals("seed_product_help_doc", nav.top().first)
        // Popping returns to the list so the menu can be used again, this time as a guest.
        rule.runOnUiThread { nav.popBackStack() }
        loggedIn.value = false
        rule.onNodeWithText("菜单").performClick()
        rule.onNodeWithText("我的订单").performClick()
        rule.waitForIdle()
        assertEquals(1, loginAsked)
        // A guest choosing orders calls the login lambda exactly once and stays on the list
        // instead of navigating.
        assertEquals("seed_products", nav.top().first)
    }

    @Test
    fun buyingCopiesTheCodeWithoutTheShopAppAndAnOrderNumberIsRequired() {
        open("seed_product_detail/1")
        see("出门带着很方便")
        rule.onNodeWithText("购买").performClick()
        see("口令已复制，请直接打开京东APP购买")
        // The buy button copies the product's code to the clipboard; the expected value is the
        // code seeded for product 1.
        assertEquals("JD-JUICE-350", clip())
        // No shopping app is installed, so nothing else is started.
        assertNull(shadowOf(context as Application).nextStartedActivity)
        rule.onNodeWithText("确定").performClick()

        rule.onNodeWithText("提交订单").performClick()
        // Submitting with an empty order number must show the required-field message before any
        // order goes through.
        rule.onNodeWithText("提交").performClick()
        see("请输入外部订单号")
        rule.onNode(hasSetTextAction()).performTextInput("JD20251217001")
        rule.onNodeWithText("提交").performClick()
        see("订单已提交")
        rule.onNodeWithText("确定").performClick()

        rule.onNodeWithContentDescription("分享").performClick()
        rule.onNodeWithText("复制链接").performClick()
        rule.waitForIdle()
        // The link must end with the product id and an mid parameter; the clip is also the
        // assertion message, so a mismatch shows it.
        assertTrue(clip(), clip().endsWith("/share/seed-product?id=1&mid=1"))
    }

    @Test
    fun applyingNeedsTheLinkThenLeadsToMyApplications() {
        open("seed_product_apply")
        // Submit stays disabled until the link field has text.
        rule.onNodeWithText("提交").assertIsNotEnabled()
        rule.onAllNodes(hasSetTextAction())[0].performTextInput("https://item.jd.example/200001.html")
        // The button is scrolled into view first, since a click on a node outside the viewport can
        // fail.
        rule.onNodeWithText("提交").performScrollTo().performClick()
        see("提交成功")
        rule.onNodeWithText("查看我的提交").performClick()
        rule.waitForIdle()
        // The success dialog's action leads to the my-applications route, which is registered here
        // as an empty destination.
        assertEquals("seed_product_my_applications", nav.top().first)
    }
}
