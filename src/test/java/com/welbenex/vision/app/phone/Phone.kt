package com.welbenex.vision.app.phone

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.view.WindowManagerGlobal
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.state.ToggleableState
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import com.welbenex.vision.app.MainActivity
import java.io.File
import kotlin.system.exitProcess
import org.junit.Rule
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import standin.backend.BackendServer

/**
 * The start (README): runs the app under Robolectric as the manifest declares it (VisionApplication, then
 * MainActivity) against the backend stand-in, and acts as the phone's screen for lines typed on standard input.
 */
object Phone {
    @JvmStatic
    fun main(args: Array<String>) {
        val result = JUnitCore().run(PhoneScreen::class.java)
        result.failures.forEach { println(it.trace) }
        exitProcess(if (result.wasSuccessful()) 0 else 1)
    }
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PhoneScreen {
    companion object {
        init { BackendServer.startOnce() }
    }

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun run() {
        compose.mainClock.autoAdvance = false
        settle()
        println("commands: screen | tap <text, or ☐ for a box> | type <field> <text> | back | shot <file.png> | quit")
        val input = System.`in`.bufferedReader()
        while (true) {
            print("> ")
            System.out.flush()
            val line = input.readLine()?.trim() ?: return
            val command = line.substringBefore(' ')
            val rest = line.substringAfter(' ', "").trim()
            try {
                when (command) {
                    "" -> {}
                    "screen" -> { settle(); screenTexts().forEach(::println) }
                    "tap" -> { node(label(rest), hasText(rest, substring = true)).performClick(); settle() }
                    "type" -> {
                        val field = node(hasSetTextAction() and hasText(rest.substringBefore(' '), substring = true), hasSetTextAction())
                        field.performTextClearance()
                        field.performTextInput(rest.substringAfter(' ', ""))
                        settle()
                    }
                    "back" -> {
                        compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
                        settle()
                        if (compose.activity.isFinishing) { println("(the app closed)"); return }
                    }
                    "shot" -> { settle(); shot(File(rest.ifEmpty { "screen.png" })) }
                    "quit" -> return
                    else -> println("unknown command: $command")
                }
            } catch (e: Throwable) {
                println("could not: ${e.message?.lineSequence()?.first()}")
            }
        }
    }

    /** Lets the app's background work and the frames after it run for a moment (the clock is driven by hand, since
     * some screens animate without end). */
    private fun settle() = repeat(10) {
        Thread.sleep(100)
        shadowOf(Looper.getMainLooper()).idle()
        compose.mainClock.advanceTimeBy(100)
    }

    /** A text, an icon's description, or ☐ / ☑ for the first unchecked / checked box. */
    private fun label(text: String) = when (text) {
        "☐" -> SemanticsMatcher.expectValue(SemanticsProperties.ToggleableState, ToggleableState.Off)
        "☑" -> SemanticsMatcher.expectValue(SemanticsProperties.ToggleableState, ToggleableState.On)
        else -> hasText(text) or hasContentDescription(text)
    }

    /** The first node matching [exact], else the first matching [loose]. */
    private fun node(exact: SemanticsMatcher, loose: SemanticsMatcher) =
        compose.onAllNodes(exact).fetchSemanticsNodes().let { if (it.isNotEmpty()) compose.onAllNodes(exact)[0] else compose.onAllNodes(loose)[0] }

    /** Texts, fields (✎ label: value) and icon descriptions, in screen order, over every window. */
    private fun screenTexts(): List<String> =
        compose.onAllNodes(SemanticsMatcher("any") { true }).fetchSemanticsNodes().map { node ->
            val config = node.config
            val text = config.getOrNull(SemanticsProperties.Text)?.joinToString(" ")
            val edit = config.getOrNull(SemanticsProperties.EditableText)
            val description = config.getOrNull(SemanticsProperties.ContentDescription)?.joinToString(" ")
            val box = when (config.getOrNull(SemanticsProperties.ToggleableState)) {
                null -> ""
                ToggleableState.On -> "☑ "
                else -> "☐ "
            }
            box + when {
                edit != null -> "✎ ${text.orEmpty()}: $edit"
                !text.isNullOrBlank() -> text
                !description.isNullOrBlank() -> "($description)"
                else -> ""
            }
        }.filter { it.isNotBlank() }

    /** Draws every window (the activity, then dialogs and sheets) into one PNG. */
    private fun shot(file: File) {
        val windows = WindowManagerGlobal.getInstance().windowViews.filter { it.isShown }
        val root = compose.activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        windows.forEach { view ->
            val at = IntArray(2).also(view::getLocationOnScreen)
            canvas.save()
            canvas.translate(at[0].toFloat(), at[1].toFloat())
            view.draw(canvas)
            canvas.restore()
        }
        file.absoluteFile.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("saved ${file.absolutePath}")
    }
}
