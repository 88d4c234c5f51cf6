package com.welbenex.vision.app.ui.postdetail.components

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.welbenex.vision.app.R
import com.welbenex.vision.app.ui.theme.textSecondary

/**
 * 分享面板：微信好友、朋友圈、复制链接。选中任一项后面板关闭。
 * 帖子、主页、二维码名片、种草好物共用；各页面的回调名不同，这里都接受。
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PostShareSheet(
    onDismiss: () -> Unit,
    onWeChatSession: () -> Unit = {},
    onWeChatMoments: () -> Unit = {},
    onCopyLink: () -> Unit = {},
    onShareWechat: () -> Unit = onWeChatSession,
    onShareMoments: () -> Unit = onWeChatMoments,
    onShareWeChatSession: () -> Unit = onShareWechat,
    onShareWeChatTimeline: () -> Unit = onShareMoments,
    onWeChatTimeline: () -> Unit = onShareWeChatTimeline,
    modifier: Modifier = Modifier
) {
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        modifier = modifier,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        shape = RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp)
    ) {
        Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
            Text(
                text = "分享到",
                style = MaterialTheme.typography.titleMedium,
                color = MaterialTheme.colorScheme.onSurface
            )
            Spacer(Modifier.height(16.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceEvenly
            ) {
                ShareOption(R.drawable.icon_wechat, "微信好友") { onShareWeChatSession(); onDismiss() }
                ShareOption(R.drawable.icon_pyq, "朋友圈") { onWeChatTimeline(); onDismiss() }
                ShareOption(R.drawable.icon_link, "复制链接") { onCopyLink(); onDismiss() }
            }
            Spacer(Modifier.height(16.dp))
            TextButton(
                onClick = onDismiss,
                modifier = Modifier.fillMaxWidth(),
                content = PostShareSheetSlots.cancelText
            )
            Spacer(Modifier.height(8.dp))
        }
    }
}

@Composable
private fun ShareOption(@DrawableRes icon: Int, label: String, onClick: () -> Unit) {
    Column(
        modifier = Modifier.clickable(onClick = onClick).padding(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Image(
            painter = painterResource(icon),
            contentDescription = label,
            modifier = Modifier.size(48.dp)
        )
        Spacer(Modifier.height(6.dp))
        Text(text = label, style = MaterialTheme.typography.bodySmall, color = textSecondary)
    }
}
