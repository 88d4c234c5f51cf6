/*
 * Shows a web page full-screen under a top bar with a back button. The URL comes from a
 * caller-supplied address or from a fixed page type. The WebView is built once and reloaded only
 * when the chosen URL changes, which it tracks through its tag. When an exit substring is given,
 * the client watches navigations and history updates, and calls the back callback the first time a
 * URL contains that substring.
 */
package com.welbenex.vision.app.ui.webview

import android.content.Context
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.welbenex.vision.app.config.ApiConfig

@Composable
fun WebViewScreen(
    pageType: String,
    onBack: () -> Unit,
    customUrl: String? = null,
    title: String? = null,
    exitWhenUrlContains: String? = null,
) {
    val (pageTitle, pageUrl) = if (!customUrl.isNullOrBlank()) {
        (title?.ifBlank { "网页浏览" } ?: "网页浏览") to customUrl
    } else {
        // Any pageType other than the two known values falls back to the user agreement page.
        when (pageType) {
            "user_agreement" -> "用户协议" to ApiConfig.USER_AGREEMENT_URL
            "privacy_policy" -> "隐私政策" to ApiConfig.PRIVACY_POLICY_URL
            else -> "用户协议" to ApiConfig.USER_AGREEMENT_URL
        }
    }
    // The factory builds the WebViewClient only once, so its closures would keep the first onBack;
    // holding it as updated state lets the client read the latest callback.
    val currentOnBack = rememberUpdatedState(onBack)
    // The same applies to the exit trigger, which the client reads fresh on every check.
    val currentExitWhenUrlContains = rememberUpdatedState(exitWhenUrlContains)

    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Text(
                        text = pageTitle,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(
                            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                            contentDescription = "返回"
                        )
                    }
                },
                windowInsets = WindowInsets(0.dp, 0.dp, 0.dp, 0.dp)
            )
        }
    ) { innerPadding ->
        AndroidView(
            factory = { context ->
                WebView(context).apply {
                    webViewClient = object : WebViewClient() {
                        // Set on the first match so that onBack fires at most once, even if both
                        // overridden callbacks see matching URLs.
                        private var exiting = false

                        // Leaves the screen once, as soon as the target URL contains the exit trigger.
                        private fun leaveIfMatched(target: String?): Boolean {
                            val trigger = currentExitWhenUrlContains.value
                            if (exiting || trigger.isNullOrBlank() || target.isNullOrBlank()) return false
                            if (!target.contains(trigger)) return false
                            exiting = true
                            // Posting runs the callback on the view's message queue after the
                            // current WebView callback has returned, not inside it.
                            post { currentOnBack.value.invoke() }
                            return true
                        }

                        override fun shouldOverrideUrlLoading(
                            view: WebView,
                            request: WebResourceRequest,
                        ): Boolean {
                            // Returning true cancels a matching navigation; for any other URL the
                            // WebView loads the page itself.
                            return leaveIfMatched(request.url?.toString())
                        }

                        override fun doUpdateVisitedHistory(
                            view: WebView,
                            url: String?,
                            isReload: Boolean,
                        ) {
                            // Catches URL changes that reach the history without going through
                            // shouldOverrideUrlLoading, such as loads started by loadUrl.
                            if (leaveIfMatched(url)) {
                                view.stopLoading()
                            }
                        }
                    }
                    // Scripts and DOM storage are on for pages that rely on them.
                    settings.javaScriptEnabled = true
                    settings.domStorageEnabled = true
                    // The tag records which URL was loaded so that update can compare it.
                    tag = pageUrl
                    loadUrl(pageUrl)
                }
            },
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding),
            update = { webView ->
                if (webView.tag != pageUrl) {
                    // Update runs on recomposition; the tag check reloads only when pageUrl really
                    // changed, which keeps the page's scroll and history.
                    webView.tag = pageUrl
                    webView.loadUrl(pageUrl)
                }
            }
        )
    }
}
