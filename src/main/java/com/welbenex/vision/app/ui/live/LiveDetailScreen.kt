package com.welbenex.vision.app.ui.live

import android.app.Activity
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.welbenex.vision.app.data.model.Live
import com.welbenex.vision.app.data.model.LiveComment
import com.welbenex.vision.app.share.UmengWeChatShare
import com.welbenex.vision.app.ui.common.CachedAvatarImage
import com.welbenex.vision.app.ui.postdetail.components.PostShareSheet
import com.welbenex.vision.app.ui.theme.brandRed

/** 直播间的播放地址：优先 play_url，没有时取 play_urls 中第一个非空地址 */
internal fun resolvePlayableUrl(live: Live): String? =
    live.playUrl?.takeIf { it.isNotBlank() } ?: live.playUrls?.values?.firstOrNull { it.isNotBlank() }

/**
 * 直播间：竖向翻页（RecyclerView + PagerSnapHelper），停稳后把共用播放器绑到当前直播间；
 * 上层是返回、主播与关注、观看人数、分享，底部是标题、评论、评论输入和点赞。
 * sessionLives 为列表页带来的直播（可上下滑切换）；为空时（外部链接进入）只按 liveId 加载这一场。
 */
@Composable
fun LiveDetailScreen(
    liveId: Int,
    sessionLives: List<Live>,
    viewModel: LiveDetailViewModel,
    onBack: () -> Unit
) {
    val uiState by viewModel.uiState.collectAsState()
    val context = LocalContext.current

    LaunchedEffect(liveId) {
        if (sessionLives.isEmpty()) viewModel.loadFromDeepLink(liveId) else viewModel.load(liveId, sessionLives)
    }
    LaunchedEffect(uiState.toastMessage) {
        uiState.toastMessage?.let { Toast.makeText(context, it, Toast.LENGTH_SHORT).show(); viewModel.clearToastMessage() }
    }
    // 离开页面时释放共用的播放器
    DisposableEffect(Unit) { LivePlayerDisposeEffect() }

    val layoutManager = remember { LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false) }
    val snapHelper = remember { PagerSnapHelper() }
    val adapter = remember { LiveFeedAdapter(emptyList()) }
    val scrollListener = remember { LiveDetailScrollListener(snapHelper, layoutManager, adapter, viewModel) }
    var recyclerView by remember { mutableStateOf<RecyclerView?>(null) }
    var commentDraft by remember { mutableStateOf("") }
    var showShareSheet by remember { mutableStateOf(false) }

    // 列表就绪后跳到进入的那一场，并按“停稳”处理一次，把播放器绑上去
    val hasLives = uiState.lives.isNotEmpty()
    LaunchedEffect(hasLives, recyclerView) {
        val rv = recyclerView ?: return@LaunchedEffect
        if (!hasLives) return@LaunchedEffect
        adapter.updateLives(viewModel.uiState.value.lives)
        rv.scrollToPosition(viewModel.uiState.value.currentIndex)
        rv.post { scrollListener.onScrollStateChanged(rv, RecyclerView.SCROLL_STATE_IDLE) }
    }

    val live = uiState.lives.getOrNull(uiState.currentIndex)
    Box(modifier = Modifier.fillMaxSize().background(Color.Black)) {
        AndroidView(
            modifier = Modifier.fillMaxSize(),
            factory = { ctx ->
                RecyclerView(ctx).apply {
                    this.layoutManager = layoutManager
                    this.adapter = adapter
                    snapHelper.attachToRecyclerView(this)
                    addOnScrollListener(scrollListener)
                    recyclerView = this
                }
            },
            update = { adapter.updateLives(uiState.lives) }
        )

        when {
            uiState.isLoading && live == null -> CircularProgressIndicator(
                modifier = Modifier.align(Alignment.Center),
                color = brandRed
            )
            live == null && uiState.isNotFound -> Text(
                text = uiState.errorMessage ?: "直播不存在",
                color = Color.White,
                modifier = Modifier.align(Alignment.Center)
            )
            live != null && uiState.isEnded -> Text(
                text = "直播已结束",
                color = Color.White,
                style = MaterialTheme.typography.titleMedium,
                modifier = Modifier.align(Alignment.Center)
            )
        }

        // 顶部：返回、主播与关注、观看人数、分享
        Row(
            modifier = Modifier.fillMaxWidth().statusBarsPadding().padding(end = 8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            IconButton(onClick = onBack) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回", tint = Color.White)
            }
            if (live != null) {
                live.user?.let { user ->
                    CachedAvatarImage(
                        avatarKey = user.avatar,
                        avatarUrl = user.avatarSigned ?: user.avatar ?: "",
                        modifier = Modifier.clip(CircleShape),
                        size = 32.dp
                    )
                    Spacer(Modifier.width(8.dp))
                    Text(
                        text = user.nickname ?: user.name,
                        color = Color.White,
                        style = MaterialTheme.typography.titleSmall,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                }
                // 自己的直播间不显示关注
                if (live.userId != null && live.userId != uiState.viewerId) {
                    Spacer(Modifier.width(8.dp))
                    Text(
                        text = if (uiState.isFollowing) "已关注" else "关注",
                        color = Color.White,
                        style = MaterialTheme.typography.labelMedium,
                        modifier = Modifier
                            .clip(RoundedCornerShape(12.dp))
                            .background(if (uiState.isFollowing) Color.White.copy(alpha = 0.2f) else brandRed)
                            .clickable { viewModel.toggleFollow() }
                            .padding(horizontal = 12.dp, vertical = 4.dp)
                    )
                }
                Spacer(Modifier.weight(1f))
                Text(text = "${live.viewCount} 人看过", color = Color.White, style = MaterialTheme.typography.labelMedium)
                IconButton(onClick = { showShareSheet = true }) {
                    Icon(Icons.Default.Share, contentDescription = "分享", tint = Color.White)
                }
            }
        }

        if (live != null) {
            Column(
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .fillMaxWidth()
                    .navigationBarsPadding()
                    .imePadding()
                    .padding(12.dp)
            ) {
                LiveBottomArea(live, uiState.comments)
                Row(verticalAlignment = Alignment.CenterVertically) {
                    OutlinedTextField(
                        value = commentDraft,
                        onValueChange = { commentDraft = it },
                        modifier = Modifier.weight(1f),
                        placeholder = { Text("说点什么...") },
                        singleLine = true,
                        shape = RoundedCornerShape(20.dp),
                        colors = OutlinedTextFieldDefaults.colors(
                            focusedTextColor = Color.White,
                            unfocusedTextColor = Color.White,
                            focusedBorderColor = Color.White.copy(alpha = 0.6f),
                            unfocusedBorderColor = Color.White.copy(alpha = 0.3f)
                        )
                    )
                    // 空白评论由 ViewModel 忽略
                    TextButton(
                        onClick = { viewModel.submitComment(commentDraft); commentDraft = "" },
                        enabled = !uiState.isSubmitting
                    ) {
                        Text("发送", color = Color.White)
                    }
                    IconButton(onClick = { viewModel.likeLive() }) {
                        Icon(Icons.Filled.Favorite, contentDescription = "点赞", tint = brandRed)
                    }
                    Text(text = uiState.likeCount.toString(), color = Color.White)
                }
            }
        }
    }

    if (showShareSheet && live != null) {
        val activity = context as? Activity
        PostShareSheet(
            onDismiss = { showShareSheet = false },
            onWeChatSession = { activity?.let { UmengWeChatShare.shareLiveToWeChat(it, live, uiState.viewerId) } },
            onWeChatMoments = { activity?.let { UmengWeChatShare.shareLiveToWeChatMoments(it, live, uiState.viewerId) } },
            onCopyLink = {
                UmengWeChatShare.copyLiveShareLink(context, live.id, uiState.viewerId)
                Toast.makeText(context, "已复制", Toast.LENGTH_SHORT).show()
            }
        )
    }
}

/** 底部区域：直播标题和评论列表，新评论到来时滚到最后一条 */
@Composable
private fun LiveBottomArea(live: Live, comments: List<LiveComment>) {
    val items: List<Any> = comments
    val listState = rememberLazyListState()
    LaunchedEffect(comments.size) {
        if (comments.isNotEmpty()) listState.scrollToItem(comments.size)
    }
    LazyColumn(
        state = listState,
        modifier = Modifier.fillMaxWidth(0.8f).heightIn(max = 240.dp).padding(bottom = 8.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        item { LiveBottomAreaTitle(live).invoke(this) }
        items(
            count = items.size,
            key = LiveBottomAreaKey({ (it as LiveComment).id }, items),
            contentType = LiveBottomAreaContentType(LiveBottomAreaNullFunction, items)
        ) { index ->
            LiveBottomAreaCommentItem(items).invoke(this, index)
        }
    }
}

/** 直播标题徽标 */
@Composable
fun LiveTitleBadge(text: String) {
    Text(
        text = text,
        color = Color.White,
        style = MaterialTheme.typography.labelLarge,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
        modifier = Modifier
            .clip(RoundedCornerShape(12.dp))
            .background(brandRed.copy(alpha = 0.85f))
            .padding(horizontal = 10.dp, vertical = 4.dp)
    )
}

/** 一条直播评论：“昵称：内容” */
@Composable
fun LiveCommentItem(comment: LiveComment) {
    val name = comment.user?.let { it.nickname ?: it.name } ?: "用户"
    Text(
        text = buildAnnotatedString {
            withStyle(SpanStyle(color = Color(0xFFFFD54F))) { append("$name：") }
            append(comment.content)
        },
        color = Color.White,
        style = MaterialTheme.typography.bodySmall,
        modifier = Modifier
            .clip(RoundedCornerShape(12.dp))
            .background(Color.Black.copy(alpha = 0.35f))
            .padding(horizontal = 10.dp, vertical = 4.dp)
    )
}
