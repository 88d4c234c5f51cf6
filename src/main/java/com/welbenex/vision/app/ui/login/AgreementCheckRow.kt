/*
 * Renders the terms-agreement row. The checkbox state belongs entirely to the caller through
 * checked and onCheckedChange. The text is a single annotated string whose two bracketed titles
 * are clickable link spans that forward taps to the caller's open callbacks. Each link listener is
 * remembered per callback, so the annotated string receives the same listener objects across
 * recompositions for as long as the callbacks stay the same.
 */
package com.welbenex.vision.app.ui.login

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.LinkInteractionListener
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withLink
import androidx.compose.ui.text.withStyle
import com.welbenex.vision.app.ui.theme.brandRed
import com.welbenex.vision.app.ui.theme.textSecondary

/**
 * 服务协议勾选行：勾选框 +《用户协议》《隐私政策》链接。
 */
@Composable
internal fun AgreementCheckRow(
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    onOpenUserAgreement: () -> Unit,
    onOpenPrivacyPolicy: () -> Unit,
) {
    // Keyed on the callback, so a new lambda from the caller rebuilds the listener; otherwise the
    // same listener instance is reused on each recomposition.
    val agreementListener = remember(onOpenUserAgreement) { LinkInteractionListener { onOpenUserAgreement() } }
    val privacyListener = remember(onOpenPrivacyPolicy) { LinkInteractionListener { onOpenPrivacyPolicy() } }
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Checkbox(
            checked = checked,
            onCheckedChange = onCheckedChange,
            colors = CheckboxDefaults.colors(checkedColor = brandRed),
        )
        Text(
            text = buildAnnotatedString {
                append("我已阅读并同意")
                // Only the text inside withLink reacts to taps; the leading phrase and the joining
                // character stay plain. The tag strings only label the spans.
                withLink(LinkAnnotation.Clickable(tag = "user_agreement", linkInteractionListener = agreementListener)) {
                    withStyle(SpanStyle(color = brandRed)) { append("《用户协议》") }
                }
                append("和")
                withLink(LinkAnnotation.Clickable(tag = "privacy_policy", linkInteractionListener = privacyListener)) {
                    withStyle(SpanStyle(color = brandRed)) { append("《隐私政策》") }
                }
            },
            style = MaterialTheme.typography.bodySmall.copy(color = textSecondary),
        )
    }
}
