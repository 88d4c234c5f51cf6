/*
 * Exercises the seed sub-pages (applications, orders, points wallet, shake lottery and lottery
 * prizes) registered through seedSubPages, each opened directly as the NavHost's start
 * destination. open() seeds feed data for a phone number before composing, and tests pass
 * different numbers to get different accounts' data. Assertions follow visible text and the back
 * stack. The lottery test also feeds a fake accelerometer and counts media players and vibration
 * through Robolectric shadows.
 */
package com.welbenex.vision.app.ui.seedproduct

import android.app.Application
import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Vibrator
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ApplicationProvider
import com.welbenex.vision.app.ui.startFeedTest
import com.welbenex.vision.app.ui.theme.StarVisionTheme
import com.welbenex.vision.app.ui.top
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowSensor

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SeedSubPagesTest {
    @get:Rule
    val rule = createComposeRule()
    private val context: Context = ApplicationProvider.getApplicationContext()
    private lateinit var nav: NavHostController

    private fun open(route: String, phone: String) {
        // Seeding runs before composition, so the first load of each screen sees this phone's
        // data.
        startFeedTest(context, phone)
        rule.setContent {
            StarVisionTheme {
                nav = rememberNavController()
                NavHost(nav, startDestination = route) { seedSubPages(nav) }
            }
        }
    }

    @Test
    fun myApplicationsListsOwnAndDeletesARejectedOne() {
        open("seed_product_my_applications", "13800000001")
        rule.waitForText("便携榨汁杯 350ml")
        rule.onNodeWithText("失效原因：口令已失效，请重新提交商品链接").assertExists()
        rule.onNodeWithText("删除").performClick()
        rule.onNodeWithText("确定").performClick()
        rule.waitForText("删除成功")
        // After deletion the rejected entry's reason must vanish; the success message appearing is
        // not enough.
        rule.waitForText("口令已失效", present = false)
        // A listed (audited) application opens its product.
        rule.onNodeWithText("便携榨汁杯 350ml").performClick()
        rule.waitForIdle()
        // Tapping an audited application pushes the detail route, which seedSubPages registers
        // empty, carrying productId 1.
        assertEquals("1", nav.top().second["productId"])
    }

    @Test
    fun myOrdersShowBuyerAndSeedRoles() {
        open("seed_product_my_orders", "13800000001")
        rule.waitForText("订单号：PDD20250405001")
        // The default tab lists buyer orders only; the order from the seeding role shows only
        // after switching tabs.
        rule.onNodeWithText("订单号：JD20250301001").assertDoesNotExist()
        rule.onNodeWithText("我种草的").performClick()
        rule.waitForText("订单号：JD20250301001")
        rule.onNodeWithText("作废原因：订单已退款").assertExists()
        rule.onNodeWithText("积分钱包").performClick()
        rule.waitForIdle()
        assertEquals("seed_product_points_wallet", nav.top().first)
    }

    @Test
    fun walletRefusesMoreThanTheBalanceAndTransfersWithTheFee() {
        open("seed_product_points_wallet", "13800000002")
        rule.waitForText("抽奖奖励")
        rule.onNodeWithText("划转至商城").performClick()
        val amount = rule.onNode(hasSetTextAction())
        amount.performTextInput("100000")
        rule.onNodeWithText("提交").performClick()
        // 100000 exceeds the seeded balance, so the balance check fires; 50 then trips the minimum
        // of 100.
        rule.waitForText("划转积分不能超过余额")
        amount.performTextClearance()
        amount.performTextInput("50")
        rule.onNodeWithText("提交").performClick()
        rule.waitForText("划转积分最低 100")
        amount.performTextClearance()
        amount.performTextInput("100")
        // Worked number: 100 points arrive as 97.50, so 2.50 points (2.5%) are taken as the fee on
        // this amount, shown before submitting.
        rule.onNodeWithText("预计到账 97.50").assertExists()
        rule.onNodeWithText("提交").performClick()
        rule.waitForText("划转成功，到账 97.50 积分")
        rule.waitForText("划转至积分商城")
    }

    @Test
    fun aShakeOfTheAccelerometerDrawsAndTheRulesShow() {
        var played = 0
        // The provider runs whenever a MediaPlayer data source is set, so played counts sounds
        // loaded; MediaInfo(100, 0) gives a 100 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider { played++; ShadowMediaPlayer.MediaInfo(100, 0) }
        val sensors = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        val accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)
        // The sensor is added before the screen opens, so it already exists whenever the screen
        // looks it up.
        shadowOf(sensors).addSensor(accelerometer)
        open("seed_product_shake_lotto", "13800000004")
        rule.waitForText("开启摇一摇")
        rule.onNodeWithText("规则").performClick()
        rule.waitForText("每次抽奖消耗 10 积分")
        rule.onNodeWithText("知道了").performClick()

        rule.onNodeWithText("开启摇一摇").performClick()
        rule.waitForText("摇一摇手机开始抽奖")
        fun reading(x: Float, y: Float, z: Float) =
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, floatArrayOf(x, y, z)).build())
        // The first reading is the baseline; a small movement is no shake.
        reading(0f, 0f, 9.8f)
        // A change of (3, 2, 0) from the baseline must not count as a shake, so no sound is
        // loaded.
        reading(3f, 2f, 9.8f)
        rule.waitForIdle()
        assertEquals(0, played)
        // A jump to (20, 18, -9.8) is a large change on every axis and must start a draw, whether
        // it wins or loses.
        reading(20f, 18f, 0f)
        rule.waitUntil(10_000) { rule.onAllNodes(hasText("恭喜中奖") or hasText("很遗憾")).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("剩余积分", substring = true).assertExists()
        assertTrue(played > 0)
        // The draw vibrates once for 200 ms.
        assertEquals(200L, shadowOf(context.getSystemService(Vibrator::class.java)).milliseconds)
    }

    @Test
    fun aWonPrizeTakesAShippingAddressButNotAnEmptyOne() {
        open("seed_product_my_lottery_prizes", "13800000001")
        rule.waitForText("保温杯")
        rule.onNodeWithText("填写地址").performClick()
        val address = rule.onNode(hasSetTextAction())
        // The field may come pre-filled, so it is cleared to test the refusal of an empty address.
        address.performTextClearance()
        rule.onNodeWithText("提交").performClick()
        rule.waitForText("请输入收件地址")
        address.performTextInput("上海市浦东新区世纪大道 1 号 林小夏 13800000001")
        rule.onNodeWithText("提交").performClick()
        rule.waitForText("地址已保存")
        // Substring matching lets this check the saved street address while ignoring the rest of
        // the typed text.
        rule.waitForText("收货地址：上海市浦东新区世纪大道 1 号")
        rule.onNodeWithText("修改地址").assertExists()
    }
}
