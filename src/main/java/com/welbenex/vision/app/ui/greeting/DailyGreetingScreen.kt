package com.welbenex.vision.app.ui.greeting

import android.app.Activity
import android.widget.Toast
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import coil.compose.AsyncImage
import com.welbenex.vision.app.data.model.Comment
import com.welbenex.vision.app.data.model.DailyGreetingPayload
import com.welbenex.vision.app.data.model.PostShareChannel
import com.welbenex.vision.app.data.store.UserStore
import com.welbenex.vision.app.share.UmengWeChatShare
import com.welbenex.vision.app.ui.common.CachedAvatarImage
import com.welbenex.vision.app.ui.postdetail.components.BottomBarStyle
import com.welbenex.vision.app.ui.postdetail.components.CommentListSheet
import com.welbenex.vision.app.ui.postdetail.components.PostDetailBottomBar
import com.welbenex.vision.app.ui.postdetail.components.PostShareSheet
import com.welbenex.vision.app.ui.theme.brandRed
import com.welbenex.vision.app.ui.theme.textMuted
import java.time.LocalTime
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// 贴片广告播放多少秒后可以跳过
private const val PATCH_AD_SKIP_SECONDS = 5

// 问候没有副标题时随机选用一句
private val FALLBACK_SUBTITLES = listOf("愿你今天心情明朗", "好好吃饭，好好生活", "慢慢来，一切都来得及")

private val singletons = DailyGreetingSlots

/**
 * 每日打卡页：先是封面和封面音乐，点播放后封面与音乐一起淡出，接着播贴片广告（若有，倒计时后可跳过）再播正片；
 * 下方是问候语与时钟、视频、精选评论、片尾广告，底栏点赞、收藏、评论；分享到微信成功后上报打卡。
 * greetingId 为 0 时取今天的打卡内容；onViewCreation 离开本页去发现页。
 */
@Composable
fun DailyGreetingScreen(
    viewModel: DailyGreetingViewModel,
    onBack: () -> Unit,
    onViewCreation: () -> Unit,
    greetingId: Int = 0
) {
    val uiState by viewModel.uiState.collectAsState()
    val currentUser by UserStore.userFlow.collectAsState(initial = null)
    val context = LocalContext.current
    val scope = rememberCoroutineScope()

    LaunchedEffect(greetingId) { viewModel.load(greetingId.takeIf { it > 0 }) }
    LaunchedEffect(uiState.toastMessage) {
        uiState.toastMessage?.let { Toast.makeText(context, it, Toast.LENGTH_SHORT).show(); viewModel.clearToastMessage() }
    }
    LaunchedEffect(uiState.addCommentError) {
        uiState.addCommentError?.let { Toast.makeText(context, it, Toast.LENGTH_SHORT).show(); viewModel.clearAddCommentError() }
    }

    val greeting = uiState.greeting
    val mainVideoUrl = greeting?.videoPost?.videoUrl().orEmpty()
    val patchAdUrl = greeting?.patchAd?.let { it.videoUrlSigned ?: it.videoUrl }.orEmpty()
    val endAdUrl = greeting?.endAd?.let { it.videoUrlSigned ?: it.videoUrl }.orEmpty()
    val bgmUrl = greeting?.let { it.preBgmSigned ?: it.preBgm }.orEmpty()

    val bgmPlayer = remember { ExoPlayer.Builder(context).build() }
    val mainPlayer = remember { ExoPlayer.Builder(context).build() }
    val endAdPlayer = remember { ExoPlayer.Builder(context).build() }

    val showCoverState = remember { mutableStateOf(true) }
    val coverFadingState = remember { mutableStateOf(false) }
    val isCoverBgmPlayingState = remember { mutableStateOf(false) }
    val hasStartedPlaybackFlowState = remember { mutableStateOf(false) }
    val showPatchAdState = remember { mutableStateOf(false) }
    val canSkipPatchAdState = remember { mutableStateOf(false) }
    val patchAdCountdownState = remember { mutableIntStateOf(0) }
    val hasSwitchedToMainVideoState = remember { mutableStateOf(false) }
    val isVideoPlayingState = remember { mutableStateOf(false) }
    val currentTimeState = remember { mutableStateOf(LocalTime.now()) }
    val randomFallbackSubtitle = remember { FALLBACK_SUBTITLES.random() }
    var showComments by remember { mutableStateOf(false) }
    var showCommentDialog by remember { mutableStateOf(false) }
    var commentDraft by remember { mutableStateOf("") }
    var showShareSheet by remember { mutableStateOf(false) }

    // 监听器只注册一次，通过 State 读到最新的正片地址
    val latestPlayMainVideoState = rememberUpdatedState {
        playMainVideo(mainVideoUrl, mainPlayer, hasSwitchedToMainVideoState, showPatchAdState, canSkipPatchAdState)
    }
    DisposableEffect(bgmPlayer) {
        val listener = BgmPlayerListener(isCoverBgmPlayingState)
        bgmPlayer.addListener(listener)
        BgmPlayerDisposable(bgmPlayer, listener)
    }
    DisposableEffect(mainPlayer) {
        val listener = MainPlayerListener(showPatchAdState, latestPlayMainVideoState, mainPlayer, isVideoPlayingState)
        mainPlayer.addListener(listener)
        MainPlayerDisposable(mainPlayer, listener)
    }
    DisposableEffect(endAdPlayer) { EndAdPlayerDisposableEffect(endAdPlayer) }

    // 封面显示期间循环播放封面音乐
    LaunchedEffect(bgmUrl) {
        if (bgmUrl.isBlank() || !showCoverState.value) return@LaunchedEffect
        bgmPlayer.setMediaItem(MediaItem.fromUri(bgmUrl))
        bgmPlayer.repeatMode = Player.REPEAT_MODE_ONE
        bgmPlayer.prepare()
        bgmPlayer.play()
    }
    // 片尾广告静音循环播放
    LaunchedEffect(endAdUrl) {
        if (endAdUrl.isBlank()) return@LaunchedEffect
        endAdPlayer.setMediaItem(MediaItem.fromUri(endAdUrl))
        endAdPlayer.volume = 0f
        endAdPlayer.repeatMode = Player.REPEAT_MODE_ALL
        endAdPlayer.prepare()
        endAdPlayer.play()
    }
    // 头部时钟每秒走一次
    LaunchedEffect(Unit) {
        while (true) {
            currentTimeState.value = LocalTime.now()
            delay(1000)
        }
    }

    Box(modifier = Modifier.fillMaxSize().background(Color.Black)) {
        when {
            greeting == null && uiState.isLoading -> CircularProgressIndicator(
                modifier = Modifier.align(Alignment.Center),
                color = brandRed
            )
            greeting == null -> Text(
                text = uiState.loadError ?: "暂无打卡内容",
                color = Color.White,
                modifier = Modifier.align(Alignment.Center)
            )
            else -> Column(modifier = Modifier.fillMaxSize().statusBarsPadding().navigationBarsPadding()) {
                Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    IconButton(onClick = onBack, content = singletons.backIcon())
                    Spacer(Modifier.weight(1f))
                    IconButton(onClick = onViewCreation, content = singletons.homeIcon())
                    IconButton(onClick = { showShareSheet = true }, content = singletons.shareIcon())
                }
                LazyColumn(modifier = Modifier.weight(1f).fillMaxWidth()) {
                    item { GreetingHeaderItem(greeting, randomFallbackSubtitle, currentTimeState)(this) }
                    item {
                        VideoCardItem(
                            mainPlayer,
                            mainVideoUrl,
                            hasSwitchedToMainVideoState,
                            isVideoPlayingState,
                            showPatchAdState,
                            canSkipPatchAdState,
                            patchAdCountdownState
                        )(this)
                    }
                    item(content = singletons.itemGap())
                    item { FeaturedCommentsItem(greeting)(this) }
                    if (endAdUrl.isNotBlank()) {
                        item(content = singletons.itemGap())
                        item { EndAdItem(endAdPlayer)(this) }
                    }
                }
                PostDetailBottomBar(
                    likeCount = uiState.likeCount,
                    isLiked = uiState.isLiked,
                    collectCount = uiState.collectCount,
                    isCollected = uiState.isCollected,
                    commentCount = uiState.commentCount,
                    onCommentInputClick = { showCommentDialog = true },
                    onLikeClick = { viewModel.toggleLike() },
                    onCollectClick = { viewModel.toggleCollect() },
                    onCommentClick = { showComments = true },
                    style = BottomBarStyle.VideoDetail
                )
            }
        }

        // 封面：淡出 360ms 后移除，之后开始播放
        if (greeting != null && showCoverState.value) {
            val coverAlpha by animateFloatAsState(
                targetValue = if (coverFadingState.value) 0f else 1f,
                animationSpec = tween(360),
                label = "coverAlpha"
            )
            Box(modifier = Modifier.fillMaxSize().graphicsLayer { alpha = coverAlpha }.background(Color.Black)) {
                AsyncImage(
                    model = greeting.coverSigned ?: greeting.cover,
                    contentDescription = null,
                    contentScale = ContentScale.Crop,
                    modifier = Modifier.fillMaxSize()
                )
                Row(modifier = Modifier.fillMaxWidth().statusBarsPadding()) {
                    IconButton(onClick = onBack, content = singletons.backIcon())
                    Spacer(Modifier.weight(1f))
                    IconButton(onClick = { showShareSheet = true }, content = singletons.coverShareIcon())
                }
                IconButton(
                    onClick = {
                        scope.launch {
                            runCoverSequence(
                                coverFadingState = coverFadingState,
                                bgmPlayer = bgmPlayer,
                                isCoverBgmPlayingState = isCoverBgmPlayingState,
                                showCoverState = showCoverState,
                                greeting = greeting,
                                patchAdUrl = patchAdUrl,
                                mainPlayer = mainPlayer,
                                hasStartedPlaybackFlowState = hasStartedPlaybackFlowState,
                                patchAdCountdownState = patchAdCountdownState,
                                canSkipPatchAdState = canSkipPatchAdState,
                                showPatchAdState = showPatchAdState,
                                hasSwitchedToMainVideoState = hasSwitchedToMainVideoState,
                                mainVideoUrl = mainVideoUrl
                            )
                        }
                    },
                    enabled = !coverFadingState.value,
                    modifier = Modifier
                        .align(Alignment.Center)
                        .size(64.dp)
                        .clip(CircleShape)
                        .background(Color.Black.copy(alpha = 0.4f)),
                    content = singletons.playIcon()
                )
            }
        }
    }

    if (greeting == null) return
    if (showComments) {
        CommentListSheet(
            comments = uiState.comments,
            totalCount = uiState.commentCount,
            expandedReplyCommentIds = emptySet(),
            onDismiss = { showComments = false },
            onCommentClick = { showCommentDialog = true },
            onCommentLikeClick = {},
            onLoadMoreReplies = {},
            onCommentInputClick = { showCommentDialog = true },
            isLoading = uiState.isLoadingComments,
            currentUserId = currentUser?.id
        )
    }
    if (showCommentDialog) {
        AlertDialog(
            onDismissRequest = { showCommentDialog = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        // 空白评论由 ViewModel 拦下并提示，对话框保持打开
                        viewModel.addComment(commentDraft)
                        if (commentDraft.isNotBlank()) {
                            showCommentDialog = false
                            commentDraft = ""
                        }
                    },
                    content = singletons.sendText()
                )
            },
            dismissButton = {
                TextButton(onClick = { showCommentDialog = false }, content = singletons.cancelText())
            },
            title = singletons.commentDialogTitle(),
            text = {
                OutlinedTextField(
                    value = commentDraft,
                    onValueChange = { commentDraft = it },
                    modifier = Modifier.fillMaxWidth(),
                    placeholder = singletons.commentPlaceholder()
                )
            }
        )
    }
    if (showShareSheet) {
        val activity = context as? Activity
        val thumbnailUrl = greeting.coverSigned ?: greeting.cover
        val userId = currentUser?.id
        // 分享到微信成功后上报打卡
        PostShareSheet(
            onDismiss = { showShareSheet = false },
            onWeChatSession = {
                activity?.let {
                    UmengWeChatShare.shareGreetingToWeChat(it, greeting.id, greeting.title, greeting.subtitle, thumbnailUrl, userId) {
                        viewModel.reportGreetingCheckinShare(greeting.id, PostShareChannel.WECHAT_SESSION)
                    }
                }
            },
            onWeChatMoments = {
                activity?.let {
                    UmengWeChatShare.shareGreetingToWeChatMoments(it, greeting.id, greeting.title, greeting.subtitle, thumbnailUrl, userId) {
                        viewModel.reportGreetingCheckinShare(greeting.id, PostShareChannel.WECHAT_TIMELINE)
                    }
                }
            },
            onCopyLink = {
                viewModel.reportGreetingCheckinShare(greeting.id, PostShareChannel.COPY_LINK)
                UmengWeChatShare.copyGreetingShareLink(context, greeting.id, userId)
                Toast.makeText(context, "已复制", Toast.LENGTH_SHORT).show()
            }
        )
    }
}

/** 封面音乐在约 300ms 内淡出，然后暂停 */
internal suspend fun stopBgmWithFadeOut(bgmPlayer: ExoPlayer, isCoverBgmPlayingState: MutableState<Boolean>) {
    val startVolume = bgmPlayer.volume
    for (step in 4 downTo 0) {
        bgmPlayer.volume = startVolume * step / 5
        delay(60)
    }
    bgmPlayer.pause()
    isCoverBgmPlayingState.value = false
}

/** 开始播放（只走一次）：有贴片广告时先播广告并倒计时，倒计时结束后可跳过；没有广告直接播正片 */
internal suspend fun startPlaybackFlow(
    greeting: DailyGreetingPayload?,
    patchAdUrl: String,
    mainPlayer: ExoPlayer,
    hasStartedPlaybackFlowState: MutableState<Boolean>,
    patchAdCountdownState: MutableIntState,
    canSkipPatchAdState: MutableState<Boolean>,
    showPatchAdState: MutableState<Boolean>,
    hasSwitchedToMainVideoState: MutableState<Boolean>,
    mainVideoUrl: String
) {
    if (greeting == null || hasStartedPlaybackFlowState.value) return
    hasStartedPlaybackFlowState.value = true
    if (patchAdUrl.isBlank()) {
        playMainVideo(mainVideoUrl, mainPlayer, hasSwitchedToMainVideoState, showPatchAdState, canSkipPatchAdState)
        return
    }
    showPatchAdState.value = true
    canSkipPatchAdState.value = false
    mainPlayer.setMediaItem(MediaItem.fromUri(patchAdUrl))
    mainPlayer.prepare()
    mainPlayer.play()
    patchAdCountdownState.intValue = PATCH_AD_SKIP_SECONDS
    while (patchAdCountdownState.intValue > 0 && showPatchAdState.value) {
        delay(1000)
        patchAdCountdownState.intValue -= 1
    }
    // 广告还在播（没有提前结束）时才出现“跳过”
    canSkipPatchAdState.value = showPatchAdState.value
}

/** 收起贴片广告并切到正片（只切一次） */
internal fun playMainVideo(
    mainVideoUrl: String,
    mainPlayer: ExoPlayer,
    hasSwitchedToMainVideoState: MutableState<Boolean>,
    showPatchAdState: MutableState<Boolean>,
    canSkipPatchAdState: MutableState<Boolean>
) {
    showPatchAdState.value = false
    canSkipPatchAdState.value = false
    if (hasSwitchedToMainVideoState.value || mainVideoUrl.isBlank()) return
    hasSwitchedToMainVideoState.value = true
    mainPlayer.setMediaItem(MediaItem.fromUri(mainVideoUrl))
    mainPlayer.prepare()
    mainPlayer.play()
}

/** 贴片广告已播到结尾（时长已知且进度到头）时切到正片 */
internal fun switchToMainVideoIfPatchFinished(
    mainPlayer: ExoPlayer,
    latestShowPatchAdState: State<Boolean>,
    latestPlayMainVideoState: State<() -> Unit>
) {
    if (!latestShowPatchAdState.value) return
    val duration = mainPlayer.duration
    if (duration != C.TIME_UNSET && duration > 0 && mainPlayer.currentPosition >= duration) {
        latestPlayMainVideoState.value.invoke()
    }
}

/** 问候头部：时钟、标题、副标题 */
@Composable
internal fun GreetingHeader(title: String, subtitle: String, formattedTime: String) {
    Column(modifier = Modifier.fillMaxWidth().padding(16.dp)) {
        Text(text = formattedTime, color = brandRed, style = MaterialTheme.typography.headlineMedium)
        Text(
            text = title,
            color = Color.White,
            style = MaterialTheme.typography.titleLarge,
            modifier = Modifier.padding(top = 4.dp)
        )
        Text(text = subtitle, color = textMuted, style = MaterialTheme.typography.bodyMedium)
    }
}

/** 视频卡片：点按暂停/继续；贴片广告期间右上角显示倒计时，结束后可跳过 */
@Composable
internal fun VideoCard(
    player: ExoPlayer,
    isVideoPlaying: Boolean,
    showPatchAd: Boolean,
    canSkipPatchAd: Boolean,
    patchAdCountdown: Int,
    onSkipPatchAd: () -> Unit
) {
    val isPortraitVideo = remember { mutableStateOf(true) }
    DisposableEffect(player) {
        val listener = VideoCardListener(isPortraitVideo)
        player.addListener(listener)
        VideoCardDisposable(player, listener)
    }
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp)
            .aspectRatio(if (isPortraitVideo.value) 3f / 4f else 16f / 9f)
            .clip(RoundedCornerShape(12.dp))
            .background(Color.DarkGray)
            .clickable { if (isVideoPlaying) player.pause() else player.play() }
    ) {
        AndroidView(
            modifier = Modifier.fillMaxSize(),
            factory = { ctx -> PlayerView(ctx).apply { useController = false; this.player = player } }
        )
        if (showPatchAd) {
            Text(
                text = if (canSkipPatchAd) "跳过广告" else "广告 ${patchAdCountdown}s",
                color = Color.White,
                style = MaterialTheme.typography.labelMedium,
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(8.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .background(Color.Black.copy(alpha = 0.5f))
                    .clickable(enabled = canSkipPatchAd, onClick = onSkipPatchAd)
                    .padding(horizontal = 10.dp, vertical = 4.dp)
            )
        }
    }
}

/** 精选评论 */
@Composable
internal fun FeaturedComments(featuredComments: List<Comment>) {
    if (featuredComments.isEmpty()) return
    Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
        Text(text = "精选评论", color = Color.White, style = MaterialTheme.typography.titleSmall)
        featuredComments.forEach { comment ->
            Row(modifier = Modifier.padding(top = 10.dp)) {
                CachedAvatarImage(
                    avatarKey = comment.author.avatarKey,
                    avatarUrl = comment.author.avatarUrl,
                    modifier = Modifier.clip(CircleShape),
                    size = 28.dp
                )
                Spacer(Modifier.width(8.dp))
                Column {
                    Text(text = comment.author.nickname, color = textMuted, style = MaterialTheme.typography.labelMedium)
                    Text(text = comment.content, color = Color.White, style = MaterialTheme.typography.bodyMedium)
                }
            }
        }
    }
}

/** 片尾广告卡片 */
@Composable
internal fun EndAdCard(player: ExoPlayer) {
    val isPortraitVideo = remember { mutableStateOf(false) }
    DisposableEffect(player) {
        val listener = VideoSizeListener(isPortraitVideo)
        player.addListener(listener)
        PlayerListenerDisposableEffect(player, listener)
    }
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 8.dp)
            .aspectRatio(if (isPortraitVideo.value) 3f / 4f else 16f / 9f)
            .clip(RoundedCornerShape(12.dp))
            .background(Color.DarkGray)
    ) {
        AndroidView(
            modifier = Modifier.fillMaxSize(),
            factory = { ctx -> PlayerView(ctx).apply { useController = false; this.player = player } }
        )
        Text(
            text = "广告",
            color = Color.White,
            style = MaterialTheme.typography.labelSmall,
            modifier = Modifier
                .align(Alignment.TopStart)
                .padding(8.dp)
                .clip(RoundedCornerShape(4.dp))
                .background(Color.Black.copy(alpha = 0.5f))
                .padding(horizontal = 6.dp, vertical = 2.dp)
        )
    }
}
