/*
 * Drives the profile edit screen directly, without a NavHost, for a newly registered user, with
 * its view model built by the route's factory. Each change is confirmed by reading the current
 * user back from the API. The activity result registry is replaced by one that only records
 * launches, so the test decides what the photo picker and the crop screen return: it dispatches a
 * picked file, starts ucrop's activity itself with the recorded intent and dispatches that
 * activity's result. saved() also requires that no save is running, so the server is read after
 * the request finishes.
 */
package com.welbenex.vision.app.ui.profile

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.support.v7.widget.Toolbar
import androidx.activity.compose.LocalActivityResultRegistryOwner
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.ActivityResultRegistryOwner
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContract
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.core.app.ActivityOptionsCompat
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.test.core.app.ApplicationProvider
import com.welbenex.vision.app.data.model.User
import com.welbenex.vision.app.navigation.ProfileEditViewModelFactory
import com.welbenex.vision.app.network.ApiClient
import com.welbenex.vision.app.ui.registerAndSignIn
import com.welbenex.vision.app.ui.startAuthTest
import com.welbenex.vision.app.ui.theme.StarVisionTheme
import com.yalantis.ucrop.R
import com.yalantis.ucrop.UCrop
import com.yalantis.ucrop.UCropActivity
import com.yalantis.ucrop.view.UCropView
import java.io.File
import java.net.URL
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, shadows = [NumericAddressShadow::class])
class ProfileEditTest {
    @get:Rule
    val compose = createComposeRule()
    private val context: Context get() = ApplicationProvider.getApplicationContext()
    private lateinit var vm: ProfileEditViewModel

    /** What the screen hands to the system: the photo picker's request, and the crop screen's intent, which the test starts. */
    private val launched = mutableListOf<Pair<Int, Any?>>()
    private val registry = object : ActivityResultRegistry() {
        // Never delivers a result itself; the test later calls dispatchResult with the recorded
        // request code, which routes the value to the screen's launcher callback.
        override fun <I, O> onLaunch(requestCode: Int, contract: ActivityResultContract<I, O>, input: I, options: ActivityOptionsCompat?) {
            // Kept in launch order, picker request first and crop intent second, which is why the
            // test reads single() before answering the picker and last() after.
            launched += requestCode to input
        }
    }

    /** A fresh user (the stand-in outlives a test) on the edit screen, its view model built by the route's factory. */
    @Before
    fun show() {
        startAuthTest(context)
        registerAndSignIn()
        compose.setContent {
            // Provided around the theme so every launcher the screen registers uses the recording
            // registry.
            CompositionLocalProvider(LocalActivityResultRegistryOwner provides object : ActivityResultRegistryOwner {
                override val activityResultRegistry = registry
            }) {
                StarVisionTheme {
                    vm = viewModel(factory = ProfileEditViewModelFactory(context))
                    ProfileEditScreen(vm, {})
                }
            }
        }
    }

    private fun me(): User = runBlocking { ApiClient.apiService.getCurrentUser() }.getOrThrow().data!!

    private fun waitFor(text: String) = compose.settleText(text)

    private fun edit(row: String, value: String) {
        // performScrollTo brings lower rows into view before the click; the dialog's text field is
        // then replaced as a whole, not appended to.
        compose.onNodeWithText(row).performScrollTo().performClick()
        compose.onNode(hasSetTextAction()).performTextReplacement(value)
        // Confirms the dialog without waiting for the save; callers wait through saved.
        compose.onNodeWithText("确定").performClick()
    }

    @Test
    fun nicknameBioGenderAndBirthdayAreSaved() {
        // Waits for a field's unset text, so the loaded user is on screen before anything is
        // edited.
        waitFor("未设置")
        edit("昵称", "新的昵称")
        saved { it.nickname == "新的昵称" }
        edit("简介", "爱拍照")
        saved { it.bio == "爱拍照" }
        compose.onNodeWithText("性别").performScrollTo().performClick()
        compose.onNodeWithText("女").performClick()
        saved { it.gender == "female" }
        edit("生日", "1990-05-06")
        saved { it.birthday == "1990-05-06" }
        val user = me()
        assertEquals(listOf("新的昵称", "爱拍照", "female"), listOf(user.nickname, user.bio, user.gender))
        // Only the date prefix is compared, so any longer form the server returns still passes.
        assertTrue(user.birthday!!.startsWith("1990-05-06"))
    }

    /** Waits until the screen's user passes [check] and no save is running. */
    private fun saved(check: (User) -> Boolean) = compose.settle { !vm.uiState.value.isSaving && vm.uiState.value.user?.let(check) == true }

    @Test
    fun anEmptyNicknameIsRefused() {
        waitFor("未设置")
        val before = me().nickname
        // Only spaces: the dialog must stay open, and neither the server nor the view model may
        // take the value.
        edit("昵称", "   ")
        compose.onNodeWithText("修改昵称").assertExists()
        compose.onNodeWithText("取消").performClick()
        assertEquals(before, me().nickname)
        assertEquals(before, vm.uiState.value.user?.nickname)
    }

    @Test
    fun aBirthdayTheServerRefusesIsRolledBack() {
        waitFor("未设置")
        edit("生日", "明年春天")
        compose.settle { ShadowToast.getTextOfLatestToast() == "生日格式不正确" }
        // The unset text comes back once the refused birthday is rolled back.
        waitFor("未设置")
        assertEquals(null, me().birthday)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aPresetCoverIsAppliedAndAPickedAvatarIsCroppedThenUploaded() {
        waitFor("修改封面")
        compose.onNodeWithText("修改封面").performClick()
        compose.onNodeWithText("选择推荐封面").performClick()
        compose.onAllNodesWithContentDescription("推荐封面").onFirst().performClick()
        compose.settle { !vm.uiState.value.isUploadingCover && vm.uiState.value.user?.cover == ProfileCoverPresets.urls.first() }
        assertEquals(ProfileCoverPresets.urls.first(), me().cover)

        // The picker is asked for one image; its answer (60x40) goes to ucrop's crop screen: square, at most 400 px.
        compose.onNodeWithText("更换头像").performClick()
        // Tapping the avatar must record exactly one launch, and it must be a photo picker
        // request.
        compose.runOnIdle { assertTrue(launched.single().second is PickVisualMediaRequest) }
        // Answers the picker with a 60x40 JPEG; the screen's callback then launches the crop
        // screen, which is recorded as the second entry.
        compose.runOnIdle { registry.dispatchResult(launched.single().first, Uri.fromFile(jpeg("picked.jpg", 60, 40))) }
        val (code, intent) = compose.runOnIdle { launched.last() }
        val crop = Robolectric.buildActivity(UCropActivity::class.java, intent as Intent).setup().get()
        // Its menu shows the crop item once the picture is loaded and laid out.
        val menu = crop.findViewById<Toolbar>(R.id.toolbar).menu
        // The crop item is looked up again on each check; the safe call treats an item that does
        // not exist yet as not visible.
        compose.settle { menu.findItem(R.id.menu_crop)?.isVisible == true }
        assertTrue(crop.findViewById<UCropView>(R.id.ucrop).cropImageView.viewBitmap != null)

        // Confirmed as its own menu does it; its crop runs in the background, then it finishes with the result.
        val before = me().avatar
        crop.onOptionsItemSelected(menu.findItem(R.id.menu_crop))
        compose.settle { crop.isFinishing }
        val result = shadowOf(crop)
        // The failure message is ucrop's error taken from the result intent, so a failed crop
        // reports its cause.
        assertEquals(UCrop.getError(result.resultIntent).toString(), Activity.RESULT_OK, result.resultCode)
        // Hands ucrop's result back under the crop launch's request code, which leads the screen
        // into the avatar upload awaited below.
        compose.runOnIdle { registry.dispatchResult(code, result.resultCode, result.resultIntent) }

        // The cropped file (40x40) is what OssUploadService (which re-encodes it) puts in the object store, then set as the avatar.
        assertEquals(listOf(40, 40), size(File(UCrop.getOutput(result.resultIntent)!!.path!!).readBytes()))
        compose.settle { !vm.uiState.value.isUploadingAvatar }
        val avatar = me().avatar!!
        assertNotEquals(before, avatar)
        // The picked 60x40 picture cropped to a square keeps its 40 px side, below the 400 px
        // limit, so the image behind the new URL must also be 40x40.
        assertEquals(listOf(40, 40), size(URL(avatar).readBytes()))
        // No error may be left in the state after both the cover and the avatar changes.
        assertEquals(null, vm.uiState.value.error)
    }

    /**
     * inJustDecodeBounds makes decodeByteArray fill only outWidth and outHeight without decoding
     * pixels, so this returns [width, height].
     */
    private fun size(jpeg: ByteArray) = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        .also { BitmapFactory.decodeByteArray(jpeg, 0, jpeg.size, it) }.let { listOf(it.outWidth, it.outHeight) }

    /**
     * Written to the cache directory under the given name, replacing any earlier file of that
     * name, as a JPEG at quality 90.
     */
    private fun jpeg(name: String, width: Int = 40, height: Int = 40): File = File(context.cacheDir, name).apply {
        outputStream().use { Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
    }
}
