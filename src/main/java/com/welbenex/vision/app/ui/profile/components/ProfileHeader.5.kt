package com.welbenex.vision.app.ui.profile.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.welbenex.vision.app.ui.theme.brandRed

@Composable
fun ProfileFollowButton(
    isFollowing: Boolean,
    followLoading: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    val shape = RoundedCornerShape(8.dp)
    val bg = if (isFollowing) Color.Transparent else brandRed
    val contentColor = if (isFollowing) MaterialTheme.colorScheme.onSurface else Color.White

    // Clip comes before clickable so the ripple stays inside the rounded shape, and padding comes
    // after it so the padded area also takes taps.
    Box(
        modifier = modifier
            .height(36.dp)
            .clip(shape)
            .then(
                if (isFollowing) {
                    // When following, only an outline is drawn with no fill, so the button reads
                    // as secondary.
                    Modifier.border(1.dp, MaterialTheme.colorScheme.outline, shape)
                } else {
                    Modifier.background(bg, shape)
                }
            )
            .clickable(enabled = !followLoading, onClick = onClick)
            .padding(horizontal = 14.dp),
        contentAlignment = Alignment.Center
    ) {
        // Clicks are disabled while loading, so a second tap cannot fire onClick before the
        // request finishes.
        if (followLoading) {
            // Shares contentColor with the label, so it shows on both the red fill and the
            // outlined style.
            CircularProgressIndicator(
                modifier = Modifier.size(14.dp),
                strokeWidth = 2.dp,
                color = contentColor
            )
        } else {
            Text(
                text = if (isFollowing) "已关注" else "关注",
                style = MaterialTheme.typography.labelLarge,
                color = contentColor,
                fontWeight = FontWeight.SemiBold
            )
        }
    }
}

@Composable
private fun MemberBadgeDialog(
    badgeResId: Int,
    onDismiss: () -> Unit
) {
    // Turning off the platform default width lets fillMaxSize cover the whole window with the
    // dimmed backdrop.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(
            usePlatformDefaultWidth = false
        )
    ) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = 0.5f))
                .clickable(onClick = onDismiss),
            contentAlignment = Alignment.TopStart
        ) {
            // The image consumes its own taps, so it needs its own onDismiss to close the dialog
            // too.
            Image(
                painter = painterResource(badgeResId),
                contentDescription = "会员等级徽章",
                modifier = Modifier
                    .align(Alignment.Center)
                    .size(160.dp)
                    .clickable(onClick = onDismiss),
                contentScale = ContentScale.Fit
            )
        }
    }
}
