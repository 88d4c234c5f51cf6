/*
 * Tests the AI chat popup, its navigation route and the full screen against streamed replies from
 * BackendServer. Setup logs user 13800000001 in through the API, saves the token and user, and
 * clears the stored conversation id so each test opens a new conversation with only the welcome
 * message. View models are either built directly or fetched from the back stack entry, and waitFor
 * advances the Robolectric main looper in small steps until the model's uiState meets a condition.
 * The tests cover streaming with suggestions, history reload, the login redirect, copy, speech
 * playback through WavMediaPlayerShadow, a new chat, blank input and a 401 error.
 */
package com.welbenex.vision.app.ui.aichat

import android.app.Application
import android.content.ClipboardManager
import android.content.Context
import android.os.Looper
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ApplicationProvider
import com.welbenex.vision.app.data.model.LoginRequest
import com.welbenex.vision.app.data.store.AiConversationStore
import com.welbenex.vision.app.data.store.TokenStore
import com.welbenex.vision.app.data.store.UserStore
import com.welbenex.vision.app.navigation.aiChatScreen
import com.welbenex.vision.app.network.ApiClient
import com.welbenex.vision.app.ui.aichat.model.AiChatRole
import java.io.File
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import standin.backend.BackendServer

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AiChatScreenTest {
    @get:Rule
    val rule = createComposeRule()

    private val context: Context = ApplicationProvider.getApplicationContext()

    @Before
    fun setUp() = runBlocking {
        BackendServer.startOnce()
        ApiClient.initialize(context)
        UserStore.initialize(context)
        AiConversationStore.initialize(context)
        // data!! fails the setup if the login response carries no body.
        val login = ApiClient.apiService.login(LoginRequest(phone = "13800000001", password = "Vision123!")).getOrThrow().data!!
        TokenStore.saveToken(login.token)
        UserStore.saveUser(login.user)
        AiConversationStore.clearConversationId()
    }

    // The view model's typing runs on the main looper: advance it while the stand-in streams.
    private fun waitFor(done: () -> Boolean) {
        // A 15 s deadline; check throws IllegalStateException with "timed out" once it passes.
        val end = System.currentTimeMillis() + 15_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            // Each round moves the main looper's clock on 40 ms so delayed typing steps run, lets
            // Compose settle, and the short sleep leaves time for the threads reading the stream.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40))
            rule.waitForIdle()
            Thread.sleep(5)
        }
    }

    private fun ask(vm: AiChatViewModel, question: String) {
        rule.onNode(hasSetTextAction()).performTextInput(question)
        rule.onNodeWithContentDescription("发送").performClick()
        // Done only when streaming has stopped and the last message has a messageId, so the reply
        // is complete.
        waitFor { !vm.uiState.value.isStreaming && vm.uiState.value.messages.last().messageId != null }
    }

    @Test
    fun popupStreamsTheAnswerOffersSuggestionsAndTheConversationReloads() {
        // Built directly so the test holds the same instance the popup renders.
        val vm = AiChatViewModel()
        var dismissed = false
        rule.setContent { AiChatPopup(onDismiss = { dismissed = true }, aiViewModel = vm) }
        // A single message is the welcome message.
        waitFor { vm.uiState.value.messages.size == 1 }
        rule.onNodeWithText("欢迎使用智能客服！").assertExists()

        rule.onNode(hasSetTextAction()).performTextInput("摇一摇抽奖怎么玩")
        rule.onNodeWithContentDescription("发送").performClick()
        // The answer grows while the stream is still open.
        waitFor { vm.uiState.value.messages.last().content.isNotEmpty() }
        val partial = vm.uiState.value.messages.last()
        // Still streaming and under 20 characters shows the answer was observed mid-stream rather
        // than all at once.
        assertTrue(partial.isStreaming && partial.content.length < 20)
        // Suggestions are only checked once they arrive, after the answer.
        waitFor { vm.uiState.value.suggestions.isNotEmpty() }
        val answer = vm.uiState.value.messages.last().content
        assertTrue(answer.startsWith("进入「摇一摇」后点开始"))

        // Tapping a suggested question asks it in the same conversation.
        val suggestion = vm.uiState.value.suggestions.first()
        // Scrolls the message list first, since the suggestion can sit below the visible part.
        rule.onNode(hasScrollAction()).performScrollToNode(hasText(suggestion))
        rule.onNodeWithText(suggestion).performClick()
        // Five messages: welcome, question, answer, the suggested question at index 3, and its
        // answer.
        waitFor { vm.uiState.value.messages.size == 5 && vm.uiState.value.messages.last().messageId != null && !vm.uiState.value.isStreaming }
        assertEquals(suggestion, vm.uiState.value.messages[3].content)

        // The conversation id is kept and a new view model reloads the history.
        assertNotNull(runBlocking { AiConversationStore.getConversationId() })
        val reloaded = AiChatViewModel()
        // The reload holds four messages: the history without the welcome message, which is why
        // the comparison below drops the first one.
        waitFor { reloaded.uiState.value.messages.size == 4 }
        assertEquals(vm.uiState.value.messages.drop(1).map { it.role to it.content }, reloaded.uiState.value.messages.map { it.role to it.content })

        // Back calls onDismiss, which sets dismissed.
        rule.onNodeWithContentDescription("返回").performClick()
        assertTrue(dismissed)
    }

    @Test
    @Config(shadows = [WavMediaPlayerShadow::class])
    fun routeRedirectsWhenLoggedOutThenCopiesPlaysAndStartsANewChat() {
        // Starts logged out, so the route must call the login lambda.
        val loggedIn = mutableStateOf<Boolean?>(false)
        var toLogin = 0
        lateinit var nav: NavHostController
        rule.setContent {
            nav = rememberNavController()
            NavHost(nav, startDestination = "ai_chat") {
                composable("ai_chat") { aiChatScreen({ toLogin++ }, nav, loggedIn, it) }
            }
        }
        rule.waitForIdle()
        // Exactly one redirect while logged out.
        assertEquals(1, toLogin)
        loggedIn.value = true
        rule.waitForIdle()
        rule.onNodeWithText("欢迎使用智能客服！").assertExists()
        // The welcome message has no copy / play row.
        rule.onNodeWithText("  复制").assertDoesNotExist()

        var player: ShadowMediaPlayer? = null
        // Keeps the shadow of the MediaPlayer the app creates, so its state and duration can be
        // read.
        ShadowMediaPlayer.setCreateListener { _, shadow -> player = shadow }
        // Fetches the AiChatViewModel stored for the current back stack entry, so the test reads
        // the state the screen shows.
        val vm = ViewModelProvider(nav.currentBackStackEntry!!)[AiChatViewModel::class.java]
        ask(vm, "忘记密码怎么办")
        val answer = vm.uiState.value.messages.last().content

        rule.onNodeWithText("  复制").performClick()
        val clipboard = context.getSystemService(ClipboardManager::class.java)
        assertEquals(answer, clipboard.primaryClip!!.getItemAt(0).text.toString())

        rule.onNodeWithContentDescription("朗读").performClick()
        waitFor { player?.state == ShadowMediaPlayer.State.STARTED }
        // The app writes the speech to ai_tts.wav in the cache directory; its first four bytes
        // must be RIFF.
        val audio = File(context.cacheDir, "ai_tts.wav").readBytes()
        assertEquals("RIFF", String(audio, 0, 4))
        // It plays for the WAV's length (8 kHz 8-bit mono), then the app hears the end and releases the player.
        val millis = (audio.size - 44) / 8
        assertEquals(millis, player!!.mediaInfo.duration)
        // Advancing the looper by the clip's length lets playback reach its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis.toLong()))
        waitFor { player!!.state == ShadowMediaPlayer.State.END }
        // The play button is usable again once the player has ended.
        rule.onNodeWithContentDescription("朗读").assertIsEnabled()

        rule.onNodeWithText("新对话").performClick()
        // A new chat clears the stored conversation id and leaves only the welcome message.
        waitFor { runBlocking { AiConversationStore.getConversationId() } == null }
        assertEquals(listOf(AiChatRole.AI), vm.uiState.value.messages.map { it.role })
    }

    @Test
    fun blankQuestionIsNotSentAndAStreamErrorShowsTheAppsMessage() {
        val vm = AiChatViewModel()
        rule.setContent { AiChatScreen(onBack = {}, viewModel = vm) }
        waitFor { vm.uiState.value.messages.size == 1 }
        // Whitespace-only input must add no message.
        rule.onNode(hasSetTextAction()).performTextInput("   ")
        rule.onNodeWithContentDescription("发送").performClick()
        rule.waitForIdle()
        assertEquals(1, vm.uiState.value.messages.size)

        // An unknown token makes the backend answer 401 on the next question.
        runBlocking { TokenStore.saveToken("expired") }
        rule.onNode(hasSetTextAction()).performTextReplacement("忘记密码怎么办")
        rule.onNodeWithContentDescription("发送").performClick()
        // Three messages: welcome, the question and the error reply.
        waitFor { vm.uiState.value.messages.size == 3 && !vm.uiState.value.isStreaming }
        rule.onNodeWithText("⚠️ 请求失败: 401").assertExists()
        // The toast shows the same message without the warning prefix.
        assertEquals("请求失败: 401", ShadowToast.getTextOfLatestToast())
    }
}
