/*
 * Exercises publishing: the Add sheet's type choice, the create routes for image and video posts,
 * the edit routes, and two refusals. It uses the same route helpers as the app (createPostScreen,
 * editPostScreen, selectPublishType, dismissPublishSheet) inside a small test NavHost. Media are
 * files written to the activity's cache dir and delivered by answering the screen's
 * activity-for-result request through Robolectric's shadow activity. VideoRetrieverShadow serves
 * video size and frames. Outcomes are checked on the server: the tests poll getMyPosts until a
 * post with a unique title appears, then check its fields and fetch each uploaded URL.
 */
package com.welbenex.vision.app.ui.publish

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.welbenex.vision.app.data.model.CreatePostRequest
import com.welbenex.vision.app.data.model.MediaItem
import com.welbenex.vision.app.data.model.Post
import com.welbenex.vision.app.data.store.TokenStore
import com.welbenex.vision.app.navigation.createPostScreen
import com.welbenex.vision.app.navigation.createPostTypeArg
import com.welbenex.vision.app.navigation.dismissPublishSheet
import com.welbenex.vision.app.navigation.editPostIdArg
import com.welbenex.vision.app.navigation.editPostScreen
import com.welbenex.vision.app.navigation.editPostTypeArg
import com.welbenex.vision.app.navigation.selectPublishType
import com.welbenex.vision.app.network.ApiClient
import com.welbenex.vision.app.ui.NumericHostShadow
import com.welbenex.vision.app.ui.startFeedTest
import com.welbenex.vision.app.ui.theme.StarVisionTheme
import com.welbenex.vision.app.ui.top
import com.welbenex.vision.app.ui.waitForText
import java.io.File
import java.time.Duration
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, shadows = [NumericHostShadow::class, VideoRetrieverShadow::class])
class PublishScreensTest {
    /**
     * An Android compose rule, because pick() needs the activity to see started activities and
     * deliver results, and image() writes into its cacheDir.
     */
    @get:Rule
    val compose = createAndroidComposeRule<ComponentActivity>()

    /**
     * Assigned inside composition, on each recomposition. Tests read it only after show() has run.
     */
    private lateinit var nav: NavHostController
    /**
     * Held outside composition, so a test can open the sheet before show() and read it after the
     * sheet's callbacks have run.
     */
    private val sheetVisible = mutableStateOf(false)

    /** 林小夏 (user 1) is signed in. */
    @Before
    fun signIn() = startFeedTest(compose.activity, "13800000001")

    /** The Add tab's sheet over an empty home, and the table's create / edit routes. */
    private fun show() = compose.setContent {
        StarVisionTheme {
            val context = LocalContext.current
            // Created again on each recomposition and fixed at true, so the route helpers always
            // see a signed-in user.
            val loggedIn = mutableStateOf<Boolean?>(true)
            nav = rememberNavController()
            NavHost(nav, startDestination = "home") {
                composable("home") { Box {} }
                composable("create_post/{type}", listOf(navArgument("type") { createPostTypeArg(this) })) {
                    createPostScreen({}, context, nav, loggedIn, it)
                }
                composable(
                    "edit_post/{postId}?type={type}",
                    listOf(navArgument("postId") { editPostIdArg(this) }, navArgument("type") { editPostTypeArg(this) })
                ) { editPostScreen({}, context, nav, loggedIn, it) }
            }
            // Drawn over the NavHost only while sheetVisible is true. Dismissing or choosing a
            // type goes through helpers that receive this same state.
            if (sheetVisible.value) {
                PublishOptionsBottomSheet(
                    onDismissRequest = { dismissPublishSheet(sheetVisible) },
                    onSelectPublish = { selectPublishType(nav, sheetVisible, it) }
                )
            }
        }
    }

    /**
     * Navigating from runOnIdle makes sure the content, and with it nav and its graph, exists
     * before navigate is called.
     */
    private fun open(route: String) {
        show()
        compose.runOnIdle { nav.navigate(route) }
    }

    /** Answers the photo / video picker the screen just opened with [uris]. */
    private fun pick(vararg uris: Uri) {
        // Waiting first lets the picker launch be recorded. nextStartedActivityForResult takes
        // that request off the queue, so each pick answers one launch.
        compose.waitForIdle()
        val shadow = shadowOf(compose.activity)
        val started = shadow.nextStartedActivityForResult
        // For pick(a, b), the Intent's data is a and clipData holds a then b. With one Uri, there
        // is no clipData.
        val data = Intent().setData(uris.first())
        if (uris.size > 1) {
            data.clipData = android.content.ClipData.newRawUri(null, uris.first()).apply {
                uris.drop(1).forEach { addItem(android.content.ClipData.Item(it)) }
            }
        }
        shadow.receiveResult(started.intent, Activity.RESULT_OK, data)
    }

    /** Rows under the bottom bar or below a sheet's fold (the test screen is small): their click action is run directly. */
    private fun SemanticsNodeInteraction.tap() = performSemanticsAction(SemanticsActions.OnClick)

    /**
     * Writes a solid 64×48 PNG under the given name and returns its file Uri. Names must differ
     * within a test, or a later call overwrites an earlier file.
     */
    private fun image(name: String, color: Int): Uri {
        val file = File(compose.activity.cacheDir, name)
        val bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return Uri.fromFile(file)
    }

    /** The stand-in's H.264 clip (240×320, 2 s). */
    private val clip get() = javaClass.classLoader!!.getResourceAsStream("standin/static/media/video1.mp4")!!.use { it.readBytes() }

    /**
     * Unlike settle, idleFor moves the main looper's clock 50 ms per round, so delayed tasks run
     * too. The limit is 20 s.
     */
    private fun waitUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            compose.waitForIdle()
            Thread.sleep(10)
        }
    }

    /**
     * Only the first page of 50 of the user's posts is searched. The first post with the title
     * wins, and null means none matched.
     */
    private fun myPost(title: String): Post? = runBlocking {
        ApiClient.apiService.getMyPosts(1, 50).getOrThrow().data!!.data.firstOrNull { it.title == title }
    }

    /** The uploaded object is in the stand-in's object store. */
    private fun stored(url: String): Boolean =
        ApiClient.apiService.client.newCall(Request.Builder().url(url).build()).execute().use { it.code == 200 }

    @Test
    fun theAddSheetOpensTheVideoCreateRoute() {
        // The sheet is opened before composing, so it is on screen at the first frame.
        sheetVisible.value = true
        show()
        compose.onNodeWithText("视频").performClick()
        compose.waitForText("发布视频")
        assertEquals("video", nav.top().second["type"])
        assertEquals(false, sheetVisible.value)
    }

    @Test
    fun publishAnImagePostWithTagVisibilityCollectionAndDownload() {
        // nanoTime % 100000 gives a title that rarely repeats between runs against the same
        // backend, so myPost finds this run's post.
        val title = "图文${System.nanoTime() % 100000}"
        // first() needs the user to own at least one collection already, or the test fails here.
        val collection = runBlocking { ApiClient.apiService.getMyCollections(1, 100).getOrThrow().data!!.data.first() }
        open("create_post/image")
        compose.onNodeWithText("添加/拍摄").performClick()
        pick(image("a.png", Color.RED), image("b.png", Color.BLUE))
        // The counter text confirms both picked images reached the screen, with its limit of 9.
        compose.waitForText("2/9")
        compose.onAllNodes(hasSetTextAction()).onFirst().performTextInput(title)
        compose.waitForText("#旅行")
        compose.onNodeWithText("#旅行").tap()

        // The visibility row is chosen and confirmed. The expected summary line shows the choice
        // was applied before moving on.
        compose.onNodeWithText("公开 · 所有人可见").tap()
        compose.onNodeWithText("指定用户").performClick()
        compose.waitForText("周远山")
        compose.onNodeWithText("周远山").tap()
        compose.onNodeWithText("确认").tap()
        compose.waitForText("指定用户可见 · 周远山")

        compose.onNodeWithText("添加到合集").tap()
        compose.onNodeWithText(collection.title).tap()
        compose.onNodeWithText("确定").tap()
        // The download setting is switched from one option to the other and confirmed. The
        // assertion below expects allowDownload to be true.
        compose.onNodeWithText("禁止下载").performClick()
        compose.onNodeWithText("允许下载").performClick()
        compose.onNodeWithText("确定").performClick()

        compose.onNodeWithText("发布").performClick()
        // Publishing uploads and creates asynchronously, so the test polls the server until the
        // titled post exists.
        waitUntil { myPost(title) != null }
        val post = myPost(title)!!
        assertEquals(2, post.media.size)
        // Each image must sit under the upload host's images path and answer 200, so it was really
        // uploaded, not just referenced.
        assertTrue(post.media.all { it.url.startsWith("https://vision-media.oss.app.example/images/") && stored(it.url) })
        assertEquals(listOf("旅行"), post.tags.map { it.name })
        assertEquals("users", post.userStatus)
        // The user chosen in the visibility dialog is expected to be id 2, saved with userStatus
        // "users".
        assertEquals(listOf(2L), post.visibilityUserIds)
        assertEquals(listOf(collection.id), post.collections.map { it.id })
        assertEquals(true, post.allowDownload)
        // After a successful publish, the screen returns to the home route.
        waitUntil { nav.currentBackStackEntry?.destination?.route == "home" }
    }

    @Test
    fun anImagePostWithoutImagesIsRefused() {
        open("create_post/image")
        // Publishing with no image picked must show the error text. Nothing is asserted about the
        // server.
        compose.onNodeWithText("发布").performClick()
        compose.waitForText("请至少选择一张图片")
    }

    @Test
    fun publishAVideoPostWithAChosenFrameAsCover() {
        val title = "视频${System.nanoTime() % 100000}"
        // The clip bytes are written to a cache file, so the screen reads a local file Uri the way
        // it reads a picked video.
        val video = Uri.fromFile(File(compose.activity.cacheDir, "clip.mp4").apply { writeBytes(clip) })
        open("create_post/video")
        compose.onNodeWithText("添加视频").performClick()
        pick(video)
        // More than two frame thumbnails must exist before the third (index 2) can be chosen as
        // the cover. performScrollTo brings it into view first.
        waitUntil { compose.onAllNodesWithContentDescription("视频帧").fetchSemanticsNodes().size > 2 }
        compose.onAllNodesWithContentDescription("视频帧")[2].performScrollTo().performClick()
        compose.onAllNodes(hasSetTextAction()).onFirst().performTextInput(title)
        compose.onNodeWithText("发布").performClick()
        waitUntil { myPost(title) != null }
        val post = myPost(title)!!
        assertEquals("video", post.type)
        val media = post.media.single()
        // 240 is the width the retriever reports for the clip, and it is expected to be saved on
        // the media item.
        assertEquals(240, media.width)
        assertTrue(media.url.startsWith("https://vision-media.oss.app.example/videos/") && stored(media.url))
        // The chosen frame is uploaded as a separate image whose URL ends in "_thumb.jpg", and it
        // must be fetchable.
        assertTrue(post.coverImage!!.endsWith("_thumb.jpg") && stored(post.coverImage!!))
    }

    @Test
    fun editAnImagePostRemovesAnImageAndRenames() {
        // The post is created through the API with two media URLs, so the edit screen opens with
        // two images.
        val first = "https://cdn.example/media/post1.png"
        val second = "https://cdn.example/media/post2.png"
        val id = runBlocking {
            ApiClient.apiService.createPost(
                CreatePostRequest(title = "编辑前", type = "image", media = listOf(MediaItem("image", first), MediaItem("image", second)))
            ).getOrThrow().data!!.id
        }
        open("edit_post/$id?type=image")
        compose.waitForText("编辑前")
        // The first delete icon removes the first image, so after saving only the second URL may
        // remain.
        compose.onAllNodesWithContentDescription("删除").onFirst().performClick()
        compose.onAllNodes(hasSetTextAction()).onFirst().performTextReplacement("编辑后")
        compose.onNodeWithText("保存").performClick()
        // Waiting for the same id, not just the new title, shows the post was edited rather than
        // published again.
        waitUntil { myPost("编辑后")?.id == id }
        assertEquals(listOf(second), myPost("编辑后")!!.media.map { it.url })
    }

    @Test
    fun editAVideoPostKeepsItsVideoAndCover() {
        // nanoTime makes the object URL unique. The clip is PUT there directly so the editor can
        // load a real remote video. The response is closed and its status is not checked.
        val video = "https://vision-media.oss.app.example/videos/edit-${System.nanoTime()}.mp4"
        val cover = "https://cdn.example/media/post1.png"
        ApiClient.apiService.client.newCall(
            Request.Builder().url(video).put(clip.toRequestBody("video/mp4".toMediaType())).build()
        ).execute().close()
        val id = runBlocking {
            ApiClient.apiService.createPost(
                CreatePostRequest(title = "视频编辑前", type = "video", media = listOf(MediaItem("video", video)), coverImage = cover)
            ).getOrThrow().data!!.id
        }
        open("edit_post/$id?type=video")
        // At least one frame thumbnail means the editor has loaded the remote video before saving.
        waitUntil { compose.onAllNodesWithContentDescription("视频帧").fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodes(hasSetTextAction()).onFirst().performTextReplacement("视频编辑后")
        compose.onNodeWithText("保存").performClick()
        waitUntil { myPost("视频编辑后")?.id == id }
        val post = myPost("视频编辑后")!!
        // Saving without touching the media must keep both the cover and the single video URL
        // unchanged.
        assertEquals(cover, post.coverImage)
        assertEquals(listOf(video), post.media.map { it.url })
    }

    @Test
    fun withoutUploadCredentialsNothingIsPublished() {
        val title = "无凭证${System.nanoTime() % 100000}"
        open("create_post/image")
        compose.onNodeWithText("添加/拍摄").performClick()
        pick(image("c.png", Color.GREEN))
        compose.onAllNodes(hasSetTextAction()).onFirst().performTextInput(title)
        // The token is cleared after picking and typing but before publishing, so the
        // upload-credential request is what fails.
        runBlocking { TokenStore.clearToken() }
        compose.onNodeWithText("发布").performClick()
        waitUntil { compose.onAllNodes(androidx.compose.ui.test.hasText("获取上传凭证失败", substring = true)).fetchSemanticsNodes().isNotEmpty() }
        // Signing in again comes before myPost, because the query needs a token. The null result
        // shows nothing was created.
        startFeedTest(compose.activity, "13800000001")
        assertEquals(null, myPost(title))
    }
}
