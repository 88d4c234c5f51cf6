package com.welbenex.vision.app.phone

import android.app.Activity
import android.app.Application
import android.content.ClipData
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.hardware.Sensor
import android.hardware.SensorManager
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.webkit.WebView
import androidx.compose.runtime.Recomposer
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.LayoutInfo
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.state.ToggleableState
import androidx.compose.ui.unit.toSize
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.isFocused
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.platform.app.InstrumentationRegistry
import com.welbenex.vision.app.MainActivity
import com.welbenex.vision.app.ui.NumericHostShadow
import com.welbenex.vision.app.ui.aichat.WavMediaPlayerShadow
import com.welbenex.vision.app.ui.publish.VideoRetrieverShadow
import com.welbenex.vision.app.ui.seedproduct.PdfRendererShadow
import java.io.File
import java.time.Duration
import java.util.concurrent.ConcurrentHashMap
import kotlin.system.exitProcess
import org.junit.Rule
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import standin.backend.BackendServer
import standin.camera.CameraStandInActivity

/**
 * The start (README): runs the app under Robolectric as the manifest declares it (VisionApplication, then
 * MainActivity) against the backend stand-in, and acts as the phone's screen for lines typed on standard input.
 * With -Dphone.link=<uri> the app starts from that link (cold), as Android starts it for a tapped link.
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
// A phone-sized screen, and shadows for what Robolectric lacks (the help document's PdfRenderer, the AI chat's WAV,
// the video form's media retriever).
@Config(
    qualifiers = "w411dp-h891dp",
    shadows = [ServiceBindingShadow::class, NumericHostShadow::class, PdfRendererShadow::class, PdfRendererShadow.Page::class, WavMediaPlayerShadow::class, VideoRetrieverShadow::class],
)
class PhoneScreen {
    companion object {
        init {
            BackendServer.startOnce()
            // as Android's window manager does, a WRAP_CONTENT window (a dialog) gets the size it measured: by default
            // Robolectric gives it the whole screen, so each frame measures a dialog at two widths and a text field in
            // it invalidates its layout without end
            System.setProperty("robolectric.windowManager.useRequestedSize", "true")
        }
    }

    @get:Rule
    val compose = createEmptyComposeRule()
    private val app: Application get() = ApplicationProvider.getApplicationContext()
    private lateinit var activity: MainActivity
    private val any = SemanticsMatcher("any") { true }
    private var clock = System.currentTimeMillis()
    private val accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)
    private val sensors get() = app.getSystemService(SensorManager::class.java)
    /** Labels and placeholders seen on fields, by field number: a placeholder is gone once the field holds text. */
    private val fieldNames = mutableMapOf<String, Int>()
    private var permission: ShadowActivity.PermissionsRequest? = null
    private var answered: ShadowActivity.PermissionsRequest? = null
    /** Android's permission dialog as the app started it: its answer goes back through the activity's result. */
    private var permissionDialog: Intent? = null
    private var request: ShadowActivity.IntentForResult? = null
    private var inner: InnerActivity? = null
    private var toasts = 0
    /** The media players the app made, each with whether its start has been shown. */
    private val sounds = ConcurrentHashMap<ShadowMediaPlayer, Boolean>()
    /** `(#n)` lines of pressable areas with no node of their own (a pointerInput): the node holding each, and its centre. */
    private val areas = mutableMapOf<String, Pair<SemanticsNode, Offset>>()

    @Test
    fun run() {
        compose.mainClock.autoAdvance = false
        shadowOf(sensors).addSensor(accelerometer)
        ShadowMediaPlayer.setCreateListener { _, player -> sounds[player] = false }
        // as on Android, unbinding a service doesn't call the connection's onServiceDisconnected (the push SDK's
        // connection unbinds again there, which Robolectric's default answers without end)
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false)
        Robolectric.setupContentProvider(PhoneFiles::class.java, PhoneFiles.AUTHORITY)
        // WeChat is installed, as on a user's phone: an app of its own that takes a shared text (the share stand-in's send intent)
        val wechat = ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI")
        val wechatApp = ApplicationInfo().apply { packageName = wechat.packageName }
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = wechat.packageName; applicationInfo = wechatApp })
        shadowOf(app.packageManager).addActivityIfNotPresent(wechat)
        shadowOf(app.packageManager).addIntentFilterForActivity(wechat, IntentFilter(Intent.ACTION_SEND, "text/plain"))
        val link = System.getProperty("phone.link")
        val start = if (link.isNullOrBlank()) Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER) else Intent(Intent.ACTION_VIEW, Uri.parse(link))
        ActivityScenario.launch<MainActivity>(start.setClass(app, MainActivity::class.java)).onActivity { activity = it }
        clock = System.currentTimeMillis() // the host's slow start is no app time
        settle()
        println("commands: screen | tap <text or line, or ☐ for a box> | hold <text> | type <field or its number> <text> | enter | " +
            "swipe up|down|left|right [text] | back | shake | link <uri> | allow | deny | pick <file>… | camera <picture.png> | shot <file.png> | quit")
        val input = System.`in`.bufferedReader()
        while (true) {
            print("> ")
            System.out.flush()
            val line = input.readLine()?.trim() ?: return
            catchUp()
            val command = line.substringBefore(' ')
            val rest = line.substringAfter(' ', "").trim()
            try {
                when (command) {
                    "" -> {}
                    "screen" -> { settle(); screenTexts().forEach(::println); asks().forEach(::println) }
                    "tap", "hold" -> press(rest, command == "hold")
                    "type" -> type(rest.substringBefore(' '), rest.substringAfter(' ', ""))
                    "enter" -> compose.onAllNodes(isFocused() and hasSetTextAction())[0].performImeAction()
                    "swipe" -> swipe(rest.substringBefore(' '), rest.substringAfter(' ', ""))
                    "back" -> {
                        val top = inner
                        if (top != null) compose.runOnUiThread { top.activity.onBackPressed() }
                        else compose.runOnUiThread { activity.onBackPressedDispatcher.onBackPressed() }
                        settle()
                        if (activity.isFinishing) { println("(the app closed)"); return }
                    }
                    "shake" -> compose.runOnUiThread {
                        // at rest, a sharp move, at rest: the listener compares each reading with the one before
                        listOf(floatArrayOf(0f, 0f, 9.8f), floatArrayOf(20f, 18f, 0f), floatArrayOf(0f, 0f, 9.8f)).forEach {
                            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, it).build())
                        }
                    }
                    "link" -> compose.runOnUiThread {
                        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(activity, Intent(Intent.ACTION_VIEW, Uri.parse(rest)))
                    }
                    "allow", "deny" -> answer(command == "allow")
                    "pick" -> {
                        val asked = checkNotNull(request?.takeIf { isPicker(it.intent) }) { "no picker is open" }
                        val uris = rest.split(' ').filter { it.isNotBlank() }.map { File(it).absoluteFile.also { f -> check(f.isFile) { "no file $f" } } }.map(PhoneFiles::uri)
                        val data = Intent().setData(uris.first())
                        if (uris.size > 1) data.clipData = ClipData.newRawUri(null, uris.first()).apply { uris.drop(1).forEach { addItem(ClipData.Item(it)) } }
                        result(asked, Activity.RESULT_OK, data)
                    }
                    "camera" -> {
                        val asked = checkNotNull(request?.takeIf { it.intent.action == MediaStore.ACTION_IMAGE_CAPTURE }) { "the camera is not open" }
                        CameraStandInActivity.picture = checkNotNull(BitmapFactory.decodeFile(rest)) { "no picture $rest" }
                        val camera = Robolectric.buildActivity(CameraStandInActivity::class.java, Intent(asked.intent)).create().get()
                        result(asked, shadowOf(camera).resultCode, shadowOf(camera).resultIntent)
                    }
                    "shot" -> { settle(); shot(File(rest.ifEmpty { "screen.png" })) }
                    "quit" -> return
                    else -> println("unknown command: $command")
                }
                if (command !in listOf("", "screen", "shot")) settle()
            } catch (e: Throwable) {
                println("could not: ${e.message?.lineSequence()?.first()}")
            }
            news()
        }
    }

    /** App time catches up with the wall clock: the main looper's (SystemClock, posted work) and Compose's frames. */
    private fun catchUp() {
        val now = System.currentTimeMillis()
        val gap = now - clock
        clock = now
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(gap))
        compose.mainClock.advanceTimeBy(gap)
    }

    /** Lets the app's background work and the frames after it run for a moment (the clock is driven by hand, since
     * some screens animate without end). */
    private fun settle() = repeat(10) {
        Thread.sleep(100)
        catchUp()
    }

    /** What happened since the last command: toasts, activities started, requests to Android. */
    private fun news() {
        val shown = shadowOf(app).shownToasts
        shown.drop(toasts).forEach { println("» toast: " + Shadow.extract<ShadowToast>(it).let { s -> s.javaClass.getDeclaredField("text").apply { isAccessible = true }.get(s) }) }
        toasts = shown.size
        // sound: the file and its length when it starts, then its end (or where the app stopped it)
        sounds.keys.forEach { player ->
            val at = player.currentPositionRaw
            if (player.state != ShadowMediaPlayer.State.STARTED && at == 0) {
                if (player.state == ShadowMediaPlayer.State.END) sounds.remove(player)
                return@forEach
            }
            val file = player.dataSource?.let { DataSource::class.java.getDeclaredField("dataSource").apply { isAccessible = true }.get(it) }.toString().substringAfterLast('/')
            if (sounds.put(player, true) == false) println("» sound: $file, %.1f s".format(player.durationRaw / 1000.0))
            if (player.state in listOf(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, ShadowMediaPlayer.State.STOPPED, ShadowMediaPlayer.State.END)) {
                println(if (at >= player.durationRaw) "» sound ended: $file" else "» sound stopped: $file at %.1f s".format(at / 1000.0))
                sounds.remove(player)
            }
        }
        val main = shadowOf(activity)
        val forResult = generateSequence { main.nextStartedActivityForResult }.toList()
        // a permission request (Android's dialog) shows as the request itself, below
        generateSequence { shadowOf(app).nextStartedActivity }.forEach { intent ->
            if (intent.action == PackageManager.ACTION_REQUEST_PERMISSIONS) { permissionDialog = intent; return@forEach }
            val asked = forResult.firstOrNull { it.intent === intent }
            val info = app.packageManager.resolveActivity(intent, 0)?.activityInfo
            when {
                asked != null && (isPicker(intent) || intent.action == MediaStore.ACTION_IMAGE_CAPTURE) -> { request = asked; asks().forEach(::println) }
                info != null && info.packageName == app.packageName && info.name != MainActivity::class.java.name -> {
                    @Suppress("UNCHECKED_CAST")
                    val controller = Robolectric.buildActivity(Class.forName(info.name) as Class<Activity>, intent).setup()
                    inner = InnerActivity(controller, intent, asked != null)
                    println("» opened ${info.name.substringAfterLast('.')}")
                }
                else -> println("» opened outside the app: " + listOfNotNull(intent.action, intent.dataString, intent.`package` ?: intent.component?.flattenToShortString())
                    .joinToString(" ") + (intent.getStringExtra(Intent.EXTRA_TEXT)?.let { ": " + it.replace('\n', ' ') } ?: ""))
            }
        }
        main.lastRequestedPermission?.takeIf { it !== answered && it !== permission }?.let { permission = it; asks().forEach(::println) }
        inner?.takeIf { it.activity.isFinishing }?.let { done ->
            inner = null
            if (done.forResult) compose.runOnUiThread { main.receiveResult(done.request, shadowOf(done.activity).resultCode, shadowOf(done.activity).resultIntent) }
            done.controller.pause().stop().destroy()
            settle()
        }
    }

    private fun isPicker(intent: Intent) = intent.action in listOf(Intent.ACTION_GET_CONTENT, Intent.ACTION_OPEN_DOCUMENT, Intent.ACTION_PICK, MediaStore.ACTION_PICK_IMAGES)

    /** Requests the app has made of Android that wait for an answer. */
    private fun asks() = listOfNotNull(
        permission?.let { "[the app asks for permission ${it.requestedPermissions.joinToString { p -> p.substringAfterLast('.') }}: allow | deny]" },
        request?.let {
            if (it.intent.action == MediaStore.ACTION_IMAGE_CAPTURE) "[the camera is open: camera <picture.png> | deny]"
            else "[a picker is open (${it.intent.type ?: it.intent.action}): pick <file>… | deny]"
        },
    )

    /** allow / deny the permission asked for, as Android's dialog answers; deny also cancels a picker or the camera. */
    private fun answer(allow: Boolean) {
        val asked = permission
        if (asked == null) {
            result(checkNotNull(request) { "the app asks for nothing" }, Activity.RESULT_CANCELED, null)
            return
        }
        permission = null
        answered = asked
        val names = asked.requestedPermissions
        if (allow) shadowOf(app).grantPermissions(*names) else shadowOf(app).denyPermissions(*names)
        val grants = IntArray(names.size) { if (allow) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED }
        // as Android's dialog returns it: the activity's dispatch clears its pending request, then hands on the answer
        val data = Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names).putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, grants)
        compose.runOnUiThread { shadowOf(activity).receiveResult(checkNotNull(permissionDialog), Activity.RESULT_OK, data) }
    }

    private fun result(asked: ShadowActivity.IntentForResult, code: Int, data: Intent?) {
        request = null
        compose.runOnUiThread { shadowOf(activity).receiveResult(asked.intent, code, data) }
    }

    private fun SemanticsNode.texts() = config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text }

    private fun SemanticsNode.rootInfo(): LayoutInfo = generateSequence(layoutInfo) { it.parentInfo }.last()

    /**
     * The node a text or a `screen` line names: an exact match before a part of a line, in the window on top before
     * those under it, one that can be pressed before one that can't. Once the screen is at rest, it is scrolled into
     * view, then pressed (or held) where a finger would: on the named text itself, not the middle of the row it sits in.
     */
    private fun press(name: String, hold: Boolean) {
        inner?.let { top ->
            compose.runOnUiThread { (top.texts().firstOrNull { it.first == name } ?: top.texts().first { name in it.first }).second() }
            return
        }
        rest()
        val nodes = compose.onAllNodes(any).fetchSemanticsNodes()
        val roots = compose.onAllNodes(isRoot()).fetchSemanticsNodes().map { it.layoutInfo }
        val lines = lines(nodes)
        areas[name]?.let { (node, centre) ->
            val at = centre - node.boundsInRoot.topLeft
            compose.onAllNodes(SemanticsMatcher("#${node.id}") { it.id == node.id })[0].performTouchInput { if (hold) longClick(at) else click(at) }
            return
        }
        val action = if (hold) SemanticsActions.OnLongClick else SemanticsActions.OnClick
        val best = nodes.indices.mapNotNull { i ->
            val node = nodes[i]
            val own = node.texts() + node.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()
            val score = when {
                name == "☐" || name == "☑" -> if (lines[i].startsWith(name)) 3 else 0
                name == lines[i] || node.texts() == listOf(name) -> 4 // a whole line before a text among others
                name in node.texts() -> 3 // a text before an icon of that name
                name in own -> 2
                name in lines[i] -> 1
                else -> 0
            }
            if (score == 0) null else Triple(i, score, roots.indexOf(node.rootInfo()))
        }.maxWithOrNull(compareBy({ it.second }, { it.third }, { action in nodes[it.first].config }, { -it.first }))
            ?: error("nothing on screen reads $name")
        val node = nodes[best.first]
        val target = compose.onAllNodes(SemanticsMatcher("#${node.id}") { it.id == node.id })[0]
        scrollIntoView(node.id)
        // the text to aim at: the named one, else the first of the line that the name touches
        val aim = (node.texts() + node.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty())
            .let { own -> own.firstOrNull { it == name } ?: own.firstOrNull { it in name || name in it } }
        val moved = target.fetchSemanticsNode()
        val spot = aim?.let { text ->
            compose.onAllNodes(hasText(text) or hasContentDescription(text), useUnmergedTree = true).fetchSemanticsNodes()
                .map { it.boundsInRoot }.firstOrNull { moved.boundsInRoot.contains(it.center) }?.center
        } ?: moved.boundsInRoot.center
        val at = spot - moved.boundsInRoot.topLeft
        target.performTouchInput { if (hold) longClick(at) else click(at) }
    }

    /**
     * Scrolls the node into view as performScrollTo does, with app time running between the steps: a lazy list
     * scrolls with an animation, which performScrollTo's loop waits for without end under the phone's clock.
     */
    private fun scrollIntoView(id: Int) = repeat(5) {
        val node = compose.onAllNodes(SemanticsMatcher("#$id") { it.id == id }).fetchSemanticsNodes().firstOrNull() ?: return
        val list = generateSequence(node.parent) { it.parent }.firstOrNull { SemanticsActions.ScrollBy in it.config } ?: return
        val view = list.boundsInRoot
        val at = Rect(node.positionInRoot, node.size.toSize())
        fun delta(start: Float, end: Float, from: Float, to: Float) = when {
            start < from || end - start > to - from -> start - from
            end > to -> end - to
            else -> 0f
        }
        val dx = delta(at.left, at.right, view.left, view.right)
        val dy = delta(at.top, at.bottom, view.top, view.bottom)
        if (dx == 0f && dy == 0f) return
        compose.runOnUiThread { list.config[SemanticsActions.ScrollBy].action?.invoke(dx, dy) }
        rest()
    }

    /**
     * Lets app time run until nothing on screen waits for a frame (a page's transition, a tab or pager change, a
     * list's animated scroll), as it has come to rest for a user who presses what the screen shows: a press on a
     * list that still scrolls only stops it. At most a second, since some screens animate without end.
     */
    private fun rest() {
        val end = System.currentTimeMillis() + 1000
        do {
            Thread.sleep(16)
            catchUp()
        } while (Recomposer.runningRecomposers.value.any { it.hasPendingWork } && System.currentTimeMillis() < end)
    }

    /** swipe on the screen (the window on top), or across the named node: up and down start on its line. */
    private fun swipe(way: String, name: String) {
        val roots = compose.onAllNodes(isRoot())
        val root = roots[roots.fetchSemanticsNodes().size - 1]
        val size = root.fetchSemanticsNode().boundsInRoot
        val node = if (name.isBlank()) null else compose.onAllNodes(hasText(name, substring = true) or hasContentDescription(name, substring = true)).fetchSemanticsNodes().firstOrNull()
            ?: error("nothing on screen reads $name")
        val c = node?.boundsInRoot?.center ?: size.center
        val (from, to) = when (way) {
            "up" -> if (node == null) Offset(c.x, size.height * 0.75f) to Offset(c.x, size.height * 0.25f)
                else c to Offset(c.x, maxOf(c.y - size.height * 0.5f, size.height * 0.05f))
            "down" -> if (node == null) Offset(c.x, size.height * 0.25f) to Offset(c.x, size.height * 0.75f)
                else c to Offset(c.x, minOf(c.y + size.height * 0.5f, size.height * 0.95f))
            "left" -> Offset(size.width * 0.9f, c.y) to Offset(size.width * 0.1f, c.y)
            "right" -> Offset(size.width * 0.1f, c.y) to Offset(size.width * 0.9f, c.y)
            else -> error("swipe up, down, left or right")
        }
        // a named node may sit in a lower window: swipe in its own
        val target = if (node == null) root else compose.onAllNodes(SemanticsMatcher("#${node.id}") { it.id == node.id })[0]
        val origin = node?.boundsInRoot?.topLeft ?: Offset.Zero
        target.performTouchInput { swipe(from - origin, to - origin, 300) }
    }

    /** type into the field of that number, or the field that a label or placeholder (also one seen before) names. */
    private fun type(name: String, text: String) {
        val fields = compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes()
        val index = name.toIntOrNull()?.takeIf { it in 1..fields.size }?.minus(1)
            ?: fields.indexOfFirst { field -> field.texts().any { name in it } }.takeIf { it >= 0 }
            ?: fieldNames[name]?.takeIf { it < fields.size }
            ?: error("no field $name")
        fields[index].texts().forEach { fieldNames[it] = index }
        val field = compose.onAllNodes(hasSetTextAction())[index]
        scrollIntoView(fields[index].id)
        field.performTextClearance()
        field.performTextInput(text)
    }

    /**
     * Texts, fields (✎n label: value), icon descriptions, boxes (☐ / ☑) and what can be pressed but has no name
     * (`(#n)`), one line a node, `⊘` before one that is disabled; a node holding a pressable area with no node of its
     * own (a pointerInput, as a held picture) gets that area's `(#n)` line after its own.
     */
    private fun lines(nodes: List<SemanticsNode>): List<String> {
        var fields = 0
        var unnamed = 0
        val held = pointerAreas(nodes)
        areas.clear()
        return nodes.mapIndexed { i, node ->
            val config = node.config
            val text = config.getOrNull(SemanticsProperties.Text)?.joinToString(" ")
            val edit = config.getOrNull(SemanticsProperties.EditableText)
            val description = config.getOrNull(SemanticsProperties.ContentDescription)?.joinToString(" ")
            val box = when (config.getOrNull(SemanticsProperties.ToggleableState)) {
                null -> ""
                ToggleableState.On -> "☑ "
                else -> "☐ "
            }
            val line = box + when {
                edit != null -> "✎${++fields} ${text.orEmpty()}: $edit".also { node.texts().forEach { fieldNames[it] = fields - 1 } }
                !text.isNullOrBlank() -> text
                !description.isNullOrBlank() -> "($description)"
                SemanticsActions.OnClick in config || SemanticsActions.OnLongClick in config -> "(#${++unnamed})"
                else -> ""
            }
            val shown = if (line.isNotBlank() && SemanticsProperties.Disabled in config) "⊘ $line" else line
            shown + held.filter { it.first == i }.joinToString("") { (_, centre) -> "\n(#${++unnamed})".also { areas[it.trim()] = node to centre } }
        }
    }

    /** Pressable areas with no semantics and no name inside (a pointerInput): the index of the node holding each, and its centre. */
    private fun pointerAreas(nodes: List<SemanticsNode>): List<Pair<Int, Offset>> {
        val ids = nodes.map { it.id }
        val unmerged = compose.onAllNodes(any, useUnmergedTree = true).fetchSemanticsNodes()
        val own = unmerged.map { it.id }.toSet()
        val names = unmerged.filter { n -> listOf(SemanticsProperties.Text, SemanticsProperties.ContentDescription, SemanticsProperties.EditableText).any { it in n.config } }
            .map { it.layoutInfo }
        val found = mutableListOf<Pair<Int, Offset>>()
        fun walk(info: LayoutInfo) {
            val bounds = if (info.isPlaced) info.coordinates.boundsInRoot() else Rect.Zero
            if (bounds.isEmpty) return
            if (info.semanticsId !in own && info.getModifierInfo().any { it.modifier.javaClass.simpleName == "SuspendPointerInputElement" }) {
                if (names.none { name -> generateSequence(name) { it.parentInfo }.any { it === info } })
                    generateSequence(info.parentInfo) { it.parentInfo }.map { ids.indexOf(it.semanticsId) }.firstOrNull { it >= 0 }?.let { found += it to bounds.center }
                return
            }
            // a layout node's children are Compose's internal part: read by reflection
            @Suppress("UNCHECKED_CAST")
            (info.javaClass.getMethod("getChildren\$ui").invoke(info) as List<LayoutInfo>).forEach(::walk)
        }
        nodes.filter { it.isRoot }.forEach { walk(it.layoutInfo) }
        return found
    }

    /** The screen's lines in screen order, over every window; an activity of the app over MainActivity shows alone. */
    private fun screenTexts(): List<String> =
        inner?.let { top -> listOf("[${top.activity.javaClass.simpleName}]") + top.texts().map { it.first } }
            ?: (lines(compose.onAllNodes(any).fetchSemanticsNodes()).flatMap { it.lines() }.filter { it.isNotBlank() } + pages())

    /** Web pages on screen, which Robolectric's WebView doesn't draw: `🌐` and the address each loaded. */
    private fun pages(): List<String> {
        fun views(view: View): List<View> = listOf(view) + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())
        return WindowManagerGlobal.getInstance().windowViews.flatMap(::views).filterIsInstance<WebView>().filter { it.isShown }
            .map { "🌐 ${shadowOf(it).lastLoadedUrl}" }
    }

    /** Draws every window (the activity, then dialogs and sheets) into one PNG. */
    private fun shot(file: File) {
        val windows = WindowManagerGlobal.getInstance().windowViews.filter { it.isShown }
        val root = activity.window.decorView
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
