/*
 * Shows a full-screen consent gate with the app icon, a heading, a paragraph with tappable
 * privacy-policy and user-agreement links, and Disagree/Agree buttons. Link taps and Disagree go
 * straight to the caller's callbacks. Agree launches a coroutine in the screen's scope that runs
 * privacyGateAgreed, which saves consent, asks the application to set up push, and only then calls
 * onAgreed.
 */
package com.welbenex.vision.app.ui.privacy

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.LinkInteractionListener
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withLink
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.core.graphics.drawable.toBitmap
import com.welbenex.vision.app.R
import com.welbenex.vision.app.VisionApplication
import com.welbenex.vision.app.data.store.PrivacyConsentStore
import com.welbenex.vision.app.ui.theme.BrandRed
import com.welbenex.vision.app.ui.theme.TextSecondary
import kotlinx.coroutines.launch

@Composable
fun PrivacyGateScreen(
    onOpenUserAgreement: () -> Unit,
    onOpenPrivacyPolicy: () -> Unit,
    onAgreed: () -> Unit,
    onDisagree: () -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val appName = context.getString(R.string.app_name)
    // Keyed on the callback so the listener survives recomposition but is rebuilt when the caller
    // passes a new lambda; without the key a link could keep calling an outdated callback.
    val privacyListener = remember(onOpenPrivacyPolicy) { LinkInteractionListener { onOpenPrivacyPolicy() } }
    val agreementListener = remember(onOpenUserAgreement) { LinkInteractionListener { onOpenUserAgreement() } }
    // Rebuilt on every recomposition. The links are Clickable annotations rather than URLs, so a
    // tap reaches the remembered listeners and opens nothing by itself; the tag strings only label
    // the annotations.
    val annotatedText = buildAnnotatedString {
        append("欢迎使用「$appName」，我们非常重视您的个人信息和隐私保护。\n\n")
        append("在使用服务前，请您仔细阅读")
        withLink(LinkAnnotation.Clickable(tag = "privacy_policy", linkInteractionListener = privacyListener)) {
            withStyle(SpanStyle(color = BrandRed)) {
                append("《隐私政策》")
            }
        }
        append("和")
        withLink(LinkAnnotation.Clickable(tag = "user_agreement", linkInteractionListener = agreementListener)) {
            withStyle(SpanStyle(color = BrandRed)) {
                append("《用户协议》")
            }
        }
        append("。我们将按照您同意的条款使用您的信息，以便为您提供服务。\n\n")
        append("如您同意此政策，请点击「同意」并开始使用我们的产品和服务，我们尽全力保护您的个人信息安全。")
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.surface.copy(alpha = 0.95f))
    ) {
        // Padding sits outside verticalScroll, so content scrolls inside a fixed 24dp inset.
        // Arrangement.Center centres the content when it fits, and long text on small screens
        // scrolls instead.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(24.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Loaded again on each recomposition; if getDrawable returns null, the icon is skipped
            // and the rest of the layout still shows.
            val ico = context.getDrawable(com.welbenex.vision.app.R.mipmap.ic_launcher)
            val bmp = ico?.toBitmap()
            val iconBitmap = bmp?.asImageBitmap()
            if (iconBitmap != null) {
                // The modifier order sets the image size: size(96) then clip then bottom padding
                // 16 leaves a 96×80dp area for the bitmap, which Fit scales to keep its aspect
                // ratio.
                Image(
                    bitmap = iconBitmap,
                    contentDescription = "应用图标",
                    modifier = Modifier
                        .size(96.dp)
                        .clip(RoundedCornerShape(12.dp))
                        .padding(bottom = 16.dp),
                    contentScale = ContentScale.Fit
                )
            }

            Text(
                text = "隐私政策",
                style = MaterialTheme.typography.headlineMedium,
                color = MaterialTheme.colorScheme.onSurface
            )

            Spacer(modifier = Modifier.height(20.dp))

            Text(
                text = annotatedText,
                modifier = Modifier.fillMaxWidth(),
                style = MaterialTheme.typography.bodyMedium.copy(color = TextSecondary),
            )

            Spacer(modifier = Modifier.height(32.dp))

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(16.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Each button has weight 1f, so the two split the row's width evenly after the
                // 16dp gap.
                OutlinedButton(
                    onClick = onDisagree,
                    modifier = Modifier.weight(1f),
                    shape = RoundedCornerShape(12.dp)
                ) {
                    Text("不同意")
                }
                Button(
                    onClick = {
                        scope.launch {
                            privacyGateAgreed(context, onAgreed)
                        }
                    },
                    modifier = Modifier.weight(1f),
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = BrandRed)
                ) {
                    Text("同意")
                }
            }
        }
    }
}

/**
 * 记录同意隐私政策，随后完整初始化友盟推送，再交给调用方跳转。
 */
private suspend fun privacyGateAgreed(context: Context, onAgreed: () -> Unit) {
    // Consent is stored before push setup and before onAgreed, so by the time the caller
    // navigates, the agreement is already recorded.
    PrivacyConsentStore.setAgreed(true)
    (context.applicationContext as? VisionApplication)?.initUmengPush()
    // Runs inside the coroutine launched by the Agree button, after the two steps above.
    onAgreed()
}
