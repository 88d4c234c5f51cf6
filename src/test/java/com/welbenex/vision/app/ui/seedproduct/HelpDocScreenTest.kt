/*
 * Checks that the help document route downloads a PDF into the app's files directory and shows its
 * page as a bitmap. Before composing, the test deletes any earlier copy and zeroes the shadow's
 * shared render counter, so both waits see only this run. Pages are drawn by PdfRendererShadow,
 * which the method-level @Config binds. The root View is captured from LocalView during
 * composition so the test can later walk the classic View tree, where the page's ImageView lives.
 */
package com.welbenex.vision.app.ui.seedproduct

import android.app.Application
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ApplicationProvider
import com.welbenex.vision.app.ui.startFeedTest
import com.welbenex.vision.app.ui.theme.StarVisionTheme
import com.welbenex.vision.app.ui.waitRunning
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The help document in a JVM of its own: the PDF renderer's shadow is bound for this class alone. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HelpDocScreenTest {
    @get:Rule
    val rule = createComposeRule()
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    @Config(shadows = [PdfRendererShadow::class, PdfRendererShadow.Page::class])
    fun theHelpDocumentIsDownloadedKeptAndItsPagesShown() {
        // Deleting first means exists() later proves a fresh download rather than a file left by
        // another run.
        val kept = File(context.filesDir, "docs/grass_promo_helper.pdf").apply { delete() }
        // The counter is a companion field shared by every shadow instance, so it is reset before
        // anything renders.
        PdfRendererShadow.rendered = 0
        startFeedTest(context, "13800000003")
        lateinit var root: View
        rule.setContent {
            root = LocalView.current.rootView
            StarVisionTheme {
                val nav = rememberNavController()
                NavHost(nav, startDestination = "seed_product_help_doc") { seedSubPages(nav) }
            }
        }
        rule.waitForText("帮助文档")
        // The page list is a RecyclerView: the main looper runs its layout once the download is kept.
        rule.waitRunning { kept.exists() && PdfRendererShadow.rendered > 0 }
        assertTrue(kept.readText(Charsets.ISO_8859_1).startsWith("%PDF"))
        // Exactly one render call is expected once the wait ends; a second render of the page
        // would make this 2.
        assertEquals(1, PdfRendererShadow.rendered)
        // The page shown is white with the document's dark text on it.
        fun images(v: View): List<ImageView> = if (v is ViewGroup) (0 until v.childCount).flatMap { images(v.getChildAt(it)) } else listOfNotNull(v as? ImageView)
        // single() fails if the tree holds no ImageView or more than one, so the page must be the
        // only image shown.
        val page = (images(root).single().drawable as BitmapDrawable).bitmap
        val pixels = IntArray(page.width * page.height).also { page.getPixels(it, 0, page.width, 0, 0, page.width, page.height) }
        val dark = pixels.count { Color.red(it) < 128 }
        assertTrue("$dark dark pixels", dark > 100 && dark < pixels.size / 10)
    }
}
