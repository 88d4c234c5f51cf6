/*
 * Runs the vertical video feed screen off the view model's state flow. Recompositions push the
 * post list into a RecyclerView adapter that is built once, and each settled snap sends the page
 * index back to the view model and rebinds the shared player. Sheets, dialogs, drafts and reply
 * targets live in local remembered state, and all of them are drawn after the main Box only while
 * a current post exists. Actions that need a signed-in user pass through a local gate. Two private
 * composables draw the author block and the ad card from plain values and callbacks.
 */
package com.welbenex.vision.app.ui.videodetail

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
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
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import coil.compose.AsyncImage
import com.welbenex.vision.app.data.model.Comment
import com.welbenex.vision.app.data.model.Post
import com.welbenex.vision.app.share.UmengWeChatShare
import com.welbenex.vision.app.ui.common.CachedAvatarImage
import com.welbenex.vision.app.ui.postdetail.components.BottomBarStyle
import com.welbenex.vision.app.ui.postdetail.components.CommentActionSheet
import com.welbenex.vision.app.ui.postdetail.components.CommentListSheet
import com.welbenex.vision.app.ui.postdetail.components.CommentLongPressContext
import com.welbenex.vision.app.ui.postdetail.components.PostDetailBottomBar
import com.welbenex.vision.app.ui.postdetail.components.PostDetailMenuSheet
import com.welbenex.vision.app.ui.postdetail.components.PostShareSheet
import com.welbenex.vision.app.ui.postdetail.components.ReportReasonSheet
import com.welbenex.vision.app.ui.postdetail.components.ReportReasonTarget
import com.welbenex.vision.app.ui.theme.brandRed
import kotlinx.coroutines.launch

/**
 * 视频详情页：竖向翻页的视频流（RecyclerView + PagerSnapHelper），每页停稳后把播放器绑到当前条目并预加载后两条；
 * 上层是返回/分享/更多、作者与文案、信息流广告和底栏（点赞、收藏、评论）。
 * canInteractWithFeed 为 false（未登录）时，需要登录的操作改为调用 onRequestLogin。
 */
@Composable
fun VideoDetailScreen(
    postId: String?,
    initialPostIds: String?,
    initialIndex: Int,
    sourceType: String?,
    tagId: String?,
    tagName: String?,
    userId: String?,
    viewModel: VideoDetailViewModel,
    onBack: () -> Unit,
    onEditPost: (String) -> Unit,
    onUserClick: (userId: String, collectionId: Int?) -> Unit,
    canInteractWithFeed: Boolean,
    onRequestLogin: () -> Unit,
    onOpenWebUrl: (url: String, returnPostId: String) -> Unit,
    onOpenPost: (targetPostId: String, targetPostType: String) -> Unit,
    modifier: Modifier = Modifier
) {
    // Every emission recomposes the screen; callbacks that must see the newest state read
    // viewModel.uiState.value instead of this snapshot.
    val uiState by viewModel.uiState.collectAsState()
    val context = LocalContext.current
    val scope = rememberCoroutineScope()

    // Reruns the load whenever any navigation argument changes; with unchanged keys it runs once
    // per entry into composition.
    LaunchedEffect(postId, initialPostIds, initialIndex, sourceType, tagId, tagName, userId) {
        viewModel.load(postId, initialPostIds, initialIndex, sourceType, tagId, tagName, userId)
    }
    // Keyed on the message text, so each new message relaunches it; clearToastMessage is called
    // right after the toast is shown, and a null message does nothing.
    LaunchedEffect(uiState.toastMessage) {
        uiState.toastMessage?.let { Toast.makeText(context, it, Toast.LENGTH_SHORT).show(); viewModel.clearToastMessage() }
    }
    // 离开页面时停止播放并释放播放器
    DisposableEffect(Unit) {
        // Keyed on Unit, so disposal happens once, when the screen leaves composition, and never
        // on page or argument changes.
        onDispose {
            VideoPlayerManager.release()
            VideoPreloadManager.release()
        }
    }

    // These flags live only in this composition, so open sheets and an unsent draft are lost when
    // the screen leaves; each sheet or dialog below is shown while its flag or value is set.
    var showComments by remember { mutableStateOf(false) }
    var showCommentDialog by remember { mutableStateOf(false) }
    var commentDraft by remember { mutableStateOf("") }
    // The comment being answered; null means the dialog posts a top-level comment.
    var replyingToComment by remember { mutableStateOf<Comment?>(null) }
    // Non-null while the long-press action sheet is open; it carries the comment and which actions
    // to offer.
    var commentLongPress by remember { mutableStateOf<CommentLongPressContext?>(null) }
    var reportComment by remember { mutableStateOf<Comment?>(null) }
    var showReportPost by remember { mutableStateOf(false) }
    var showShareSheet by remember { mutableStateOf(false) }
    var showMenu by remember { mutableStateOf(false) }
    var showDeleteConfirm by remember { mutableStateOf(false) }
    var showUnfollow by remember { mutableStateOf(false) }
    var saveVideoUrl by remember { mutableStateOf<String?>(null) }
    // 权限结果异步返回，待保存的地址先记在 saveVideoUrl，授权与否都清掉
    val storagePermissionLauncher = rememberLauncherForActivityResult(contract = ActivityResultContracts.RequestPermission()) { isGranted ->
        if (isGranted) saveVideoUrl?.let { viewModel.saveVideoToGallery(it) } else Toast.makeText(context, "需要存储权限才能保存视频到相册", Toast.LENGTH_SHORT).show()
        saveVideoUrl = null
    }
    // Android 9 及以下写入相册需先申请存储权限
    fun requestSaveVideo(url: String) {
        // On Android 10 and later, or once the permission is held, the save goes straight to the
        // view model without a prompt.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P && ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // The url is parked in state first because the launcher's callback arrives later and
            // receives only the grant result.
            saveVideoUrl = url; storagePermissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        } else viewModel.saveVideoToGallery(url)
    }
    // Starts fully transparent and at one fifth of full size, so the heart stays invisible until
    // playHeartAnimation changes the two values.
    val heartAlpha = remember { Animatable(0f) }
    val heartScale = remember { Animatable(0.2f) }

    // 需要登录的操作统一走这里
    fun requireLogin(action: () -> Unit) = if (canInteractWithFeed) action() else onRequestLogin()

    // 双击：未点赞时点赞（已点赞不取消），并播放弹心动画
    val onDoubleTap by rememberUpdatedState {
        // The adapter is created once and calls this through the updated state, so the latest
        // lambda, with the current uiState and canInteractWithFeed, is the one that runs.
        requireLogin {
            if (uiState.currentPost?.isLiked == false) viewModel.toggleLike()
            // Passes the launched coroutine's own scope; the job ends with the screen's remembered
            // scope, which is cancelled when the screen leaves composition.
            scope.launch { playHeartAnimation(this, heartAlpha, heartScale) }
        }
    }
    // Layout manager, snap helper and adapter are remembered so the RecyclerView made once in the
    // factory keeps the same objects across recompositions.
    val layoutManager = remember { LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false) }
    val snapHelper = remember { PagerSnapHelper() }
    val adapter = remember {
        // Starts empty; posts arrive through updatePosts from the start-page effect and from every
        // AndroidView update. Long press sets speed 2f on start and calls resetPlaybackSpeed on
        // release.
        VideoFeedAdapter(
            posts = emptyList(),
            onNeedLoadMore = { viewModel.loadMorePosts() },
            onDoubleTap = { onDoubleTap() },
            onLongPressStart = { VideoPlayerManager.setPlaybackSpeed(2f) },
            onLongPressEnd = { VideoPlayerManager.resetPlaybackSpeed() }
        )
    }
    // Assigned inside the factory; because it is state, the start-page effect keyed on it reruns
    // once the view exists.
    var recyclerView by remember { mutableStateOf<RecyclerView?>(null) }

    // 播放器绑定到某一页：播放该视频，并预加载后两条
    fun bindPlayer(rv: RecyclerView, index: Int) {
        // Returns without binding if the page's holder is not laid out yet or is not a video
        // holder, or if that post has no video url.
        val holder = rv.findViewHolderForAdapterPosition(index) as? VideoViewHolder ?: return
        val url = adapter.getPost(index)?.videoUrl() ?: return
        // The player is obtained or created before bind attaches the url to this holder's view,
        // and the page's play/pause icon is then reset.
        VideoPlayerManager.getOrCreatePlayer(context)
        VideoPlayerManager.bind(url, holder.playerView)
        holder.resetPlayPauseIcon()
        // Null results from getPost or videoUrl are dropped by listOfNotNull, so fewer than two
        // urls may be passed near the end of the list.
        VideoPreloadManager.preloadNext(context, listOfNotNull(adapter.getPost(index + 1)?.videoUrl(), adapter.getPost(index + 2)?.videoUrl()))
    }

    // 列表首次就绪（或被整体替换）时跳到起始页
    val hasPosts = uiState.posts.isNotEmpty()
    // Keyed on whether posts exist rather than on the list, so appending a page does not jump back
    // to the start. It reruns when the list goes from empty to non-empty, the initial index
    // changes, or the RecyclerView appears.
    LaunchedEffect(hasPosts, uiState.initialIndex, recyclerView) {
        val rv = recyclerView ?: return@LaunchedEffect
        if (!hasPosts) return@LaunchedEffect
        // Reads the view model's current value so the adapter holds the freshest list before the
        // scroll.
        adapter.updatePosts(viewModel.uiState.value.posts)
        // Index and player binding are posted rather than run directly, because
        // findViewHolderForAdapterPosition only finds holders that have been laid out.
        rv.scrollToPosition(uiState.initialIndex)
        rv.post {
            viewModel.setCurrentIndex(uiState.initialIndex)
            bindPlayer(rv, uiState.initialIndex)
        }
    }

    // Children stack in order: video list, loading or empty text, top bar, heart, then bottom
    // info; later ones draw over earlier ones.
    Box(modifier = modifier.fillMaxSize().background(Color.Black)) {
        AndroidView(
            modifier = Modifier.fillMaxSize(),
            factory = { ctx ->
                RecyclerView(ctx).apply {
                    // The factory runs only when the view is first created, so the remembered
                    // helpers are attached exactly once.
                    this.layoutManager = layoutManager
                    this.adapter = adapter
                    snapHelper.attachToRecyclerView(this)
                    // 停稳后才切换当前页，拖动和惯性滑动途中不切换
                    addOnScrollListener(object : RecyclerView.OnScrollListener() {
                        override fun onScrollStateChanged(rv: RecyclerView, newState: Int) {
                            // Dragging and settling states are ignored; only the idle state
                            // reports a page.
                            if (newState != RecyclerView.SCROLL_STATE_IDLE) return
                            // With no snap view, for example an empty list, the index and player
                            // stay as they were.
                            val view = snapHelper.findSnapView(layoutManager) ?: return
                            // The snapped view's adapter position drives both the view model's
                            // current index and the player binding.
                            val position = layoutManager.getPosition(view)
                            viewModel.setCurrentIndex(position)
                            bindPlayer(rv, position)
                        }
                    })
                    // 左滑进入当前视频作者主页
                    addOnItemTouchListener(SwipeToProfileListener(ctx) { authorId -> onUserClick(authorId, null) }.also {
                        // Set as a property so it reads the current post at swipe time, not the
                        // post present when the factory ran.
                        it.getCurrentAuthorId = { viewModel.uiState.value.currentPost?.user?.id?.toString() }
                    })
                    recyclerView = this
                }
            },
            update = { adapter.updatePosts(uiState.posts) }
        )

        val post = uiState.currentPost
        when {
            // The spinner shows only while loading with no current post; once a post exists, a
            // reload leaves the video visible.
            uiState.isLoading && post == null -> CircularProgressIndicator(
                modifier = Modifier.align(Alignment.Center),
                color = brandRed
            )
            // With no post and no loading, shows the error or a fixed empty message.
            post == null -> Text(
                text = uiState.error ?: "暂无视频",
                color = Color.White,
                modifier = Modifier.align(Alignment.Center)
            )
        }

        // 顶部：返回、分享、更多
        Row(
            modifier = Modifier.fillMaxWidth().statusBarsPadding(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            IconButton(onClick = onBack, content = backIconLambda)
            Spacer(Modifier.weight(1f))
            if (post != null) {
                // Share is hidden from signed-out users, while the more button stays and routes
                // them to login.
                if (canInteractWithFeed) IconButton(onClick = { showShareSheet = true }, content = shareIconLambda)
                IconButton(onClick = { requireLogin { showMenu = true } }, content = moreIconLambda)
            }
        }

        // Always composed; graphicsLayer reads the animated values in its block, so the heart
        // animates without recomposing the screen and is invisible while alpha is 0.
        Icon(
            imageVector = Icons.Filled.Favorite,
            contentDescription = null,
            tint = brandRed,
            modifier = Modifier
                .align(Alignment.Center)
                .size(96.dp)
                .graphicsLayer {
                    alpha = heartAlpha.value
                    scaleX = heartScale.value
                    scaleY = heartScale.value
                }
        )

        if (post != null) {
            Column(modifier = Modifier.align(Alignment.BottomStart).fillMaxWidth().navigationBarsPadding()) {
                VideoPostInfo(
                    post = post,
                    isFollowing = uiState.isFollowing,
                    isOwnPost = uiState.isOwnPost,
                    onAuthorClick = { onUserClick(post.user.id.toString(), null) },
                    onCollectionClick = { collectionId -> onUserClick(post.user.id.toString(), collectionId) },
                    onFollowClick = {
                        requireLogin { if (uiState.isFollowing) showUnfollow = true else viewModel.toggleFollow() }
                    }
                )
                // Drawn only when the state holds an ad. A click reports the ad first, then opens
                // the web url whenever ctaType is not "post" or no target post is loaded, passing
                // the current post id.
                uiState.inFeedAd?.ad?.let { ad ->
                    InFeedAdCard(
                        title = ad.title,
                        summary = ad.summary,
                        coverUrl = ad.coverUrl,
                        cta = ad.cta,
                        onClick = {
                            viewModel.reportInFeedAdClick(ad.id)
                            // 广告指向帖子时打开帖子，否则按网址打开
                            val target = uiState.inFeedAd?.targetPost
                            if (ad.ctaType == "post" && target != null) onOpenPost(target.id.toString(), target.type)
                            else onOpenWebUrl(ad.ctaTarget, post.id.toString())
                        }
                    )
                }
                // Null like and comment counts show as 0; the comment list opens without login,
                // while input, like and collect need it.
                PostDetailBottomBar(
                    likeCount = post.likeCount ?: 0,
                    isLiked = post.isLiked,
                    collectCount = post.collectCount,
                    isCollected = post.isCollected,
                    commentCount = post.commentCount ?: 0,
                    onCommentInputClick = { requireLogin { showCommentDialog = true } },
                    onLikeClick = { requireLogin { viewModel.toggleLike() } },
                    onCollectClick = { requireLogin { viewModel.toggleCollect() } },
                    onCommentClick = { showComments = true },
                    style = BottomBarStyle.VideoDetail
                )
            }
        }
    }

    // Everything below needs a current post; with none, the sheets and dialogs are not composed
    // even if their flags are still set.
    val post = uiState.currentPost ?: return
    if (showComments) {
        CommentListSheet(
            comments = uiState.comments,
            totalCount = post.commentCount ?: 0,
            expandedReplyCommentIds = uiState.expandedReplyCommentIds,
            onDismiss = { showComments = false },
            onCommentClick = { comment -> requireLogin { replyingToComment = comment; showCommentDialog = true } },
            onCommentLikeClick = { id -> requireLogin { viewModel.toggleCommentLike(id) } },
            onLoadMoreReplies = { viewModel.loadMoreReplies(it) },
            onCommentInputClick = { requireLogin { showCommentDialog = true } },
            isLoading = uiState.commentsLoading,
            onCommentLongPress = { commentLongPress = it },
            currentUserId = uiState.currentUserId,
            isPostByCurrentUser = uiState.isOwnPost
        )
    }
    if (showCommentDialog) {
        // Captured per composition so the send action and the title agree on the target, even
        // though closeDialog clears replyingToComment.
        val replyTarget = replyingToComment
        // Clears the draft and reply target as well as hiding the dialog, so the next open starts
        // blank and top-level unless a comment is tapped again.
        val closeDialog = { showCommentDialog = false; commentDraft = ""; replyingToComment = null }
        // For example, replying to comment 12 whose parentId is 5 posts under 5 and names comment
        // 12's author, and replying to top-level comment 7 posts under 7. With no target, both ids
        // and the user are null. The draft is sent as typed, without trimming.
        AlertDialog(
            onDismissRequest = closeDialog,
            confirmButton = {
                TextButton(
                    onClick = {
                        // 回复挂在顶级评论下，并记下被回复的用户
                        viewModel.addComment(
                            commentDraft,
                            replyTarget?.let { it.parentId ?: it.id },
                            replyTarget?.user?.id,
                            replyTarget?.user
                        )
                        closeDialog()
                    },
                    content = sendButtonTextLambda
                )
            },
            dismissButton = { TextButton(onClick = closeDialog, content = cancelButtonTextLambda) },
            title = { Text(if (replyTarget != null) "回复评论" else "发表评论") },
            text = {
                OutlinedTextField(
                    value = commentDraft,
                    onValueChange = { commentDraft = it },
                    modifier = Modifier.fillMaxWidth(),
                    placeholder = { Text(if (replyTarget != null) "写下你的回复" else "写下你的评论") }
                )
            }
        )
    }
    // Offers delete and report as the context decides; either choice closes the sheet, and report
    // hands the comment on to the reason sheet.
    commentLongPress?.let { ctx ->
        CommentActionSheet(
            showDelete = ctx.showDelete,
            showReport = ctx.showReport,
            onDismiss = { commentLongPress = null },
            onDeleteClick = { viewModel.deleteComment(ctx.comment); commentLongPress = null },
            onReportClick = { reportComment = ctx.comment; commentLongPress = null }
        )
    }
    // Only onDismiss clears reportComment; picking a reason just forwards the comment id and the
    // reason.
    reportComment?.let { comment ->
        ReportReasonSheet(
            target = ReportReasonTarget.Comment,
            onDismiss = { reportComment = null },
            onReasonSelected = { viewModel.reportComment(comment.id, it) }
        )
    }
    // Post reports start only from the menu, which gets a report handler only when the post is not
    // the viewer's own.
    if (showReportPost) {
        ReportReasonSheet(
            target = ReportReasonTarget.Post,
            onDismiss = { showReportPost = false },
            onReasonSelected = { viewModel.reportPost(post.id, it) }
        )
    }
    // Edit and delete appear only for the author, and visibility is hidden with an empty handler;
    // report and save handlers are passed as null when they do not apply.
    if (showMenu) {
        PostDetailMenuSheet(
            onDismiss = { showMenu = false },
            onEditClick = { onEditPost(post.id.toString()) },
            onDeleteClick = { showDeleteConfirm = true },
            onVisibilityClick = {},
            showVisibility = false,
            showEdit = uiState.isOwnPost,
            showDelete = uiState.isOwnPost,
            onReportClick = if (!uiState.isOwnPost) { { showReportPost = true } } else null,
            // 作者允许下载时才可保存
            onSaveVideoClick = post.videoUrl()?.takeIf { post.allowDownload == true }?.let { url -> { requestSaveVideo(url) } }
        )
    }
    if (showShareSheet) {
        // 分享需要 Activity，取不到时提示
        fun withActivity(block: (Activity) -> Unit) {
            // A plain cast, so a ContextWrapper around an Activity also counts as missing and gets
            // the toast.
            val activity = context as? Activity
            if (activity == null) Toast.makeText(context, "无法获取分享界面（Activity）", Toast.LENGTH_SHORT).show() else block(activity)
        }
        // Each choice is reported to the view model before the share runs; none of these handlers
        // closes the sheet.
        PostShareSheet(
            onDismiss = { showShareSheet = false },
            onWeChatSession = {
                viewModel.reportPostShare(post.id, "wechat_session")
                withActivity { UmengWeChatShare.sharePostToWeChat(it, post, uiState.currentUserId) }
            },
            onWeChatMoments = {
                viewModel.reportPostShare(post.id, "wechat_timeline")
                withActivity { UmengWeChatShare.sharePostToWeChatMoments(it, post, uiState.currentUserId) }
            },
            onCopyLink = {
                viewModel.reportPostShare(post.id, "copy_link")
                UmengWeChatShare.copyPostShareLink(context, post, uiState.currentUserId)
                Toast.makeText(context, "已复制", Toast.LENGTH_SHORT).show()
            }
        )
    }
    // The dialog closes before deletePost runs, and onBack is passed to deletePost rather than
    // called here.
    if (showDeleteConfirm) {
        AlertDialog(
            onDismissRequest = { showDeleteConfirm = false },
            confirmButton = {
                TextButton(onClick = { showDeleteConfirm = false; viewModel.deletePost(onBack) }, content = confirmButtonTextLambda)
            },
            dismissButton = { TextButton(onClick = { showDeleteConfirm = false }, content = cancelDeleteButtonTextLambda) },
            title = deleteConfirmTitleLambda,
            text = deleteWarningTextLambda
        )
    }
    // Confirming calls toggleFollow, the same call used to follow; this dialog only opens from the
    // follow chip while already following.
    if (showUnfollow) {
        AlertDialog(
            onDismissRequest = { showUnfollow = false },
            confirmButton = {
                TextButton(onClick = { showUnfollow = false; viewModel.toggleFollow() }, content = confirmUnfollowButtonTextLambda)
            },
            dismissButton = { TextButton(onClick = { showUnfollow = false }, content = cancelUnfollowButtonTextLambda) },
            text = unfollowConfirmTextLambda
        )
    }
}

/** 视频左下角：作者（头像、昵称、关注）、标题与描述、所属合集 */
@Composable
private fun VideoPostInfo(
    post: Post,
    isFollowing: Boolean,
    isOwnPost: Boolean,
    onAuthorClick: () -> Unit,
    onCollectionClick: (Int) -> Unit,
    onFollowClick: () -> Unit
) {
    // Author row, title, description and collection chips stack vertically; a blank title or
    // description and an empty collection list take no space.
    Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Avatar and nickname both call onAuthorClick.
            CachedAvatarImage(
                avatarKey = post.author.avatarKey,
                avatarUrl = post.author.avatarUrl,
                modifier = Modifier.clip(CircleShape).clickable(onClick = onAuthorClick),
                size = 36.dp
            )
            Spacer(Modifier.width(8.dp))
            Text(
                text = "@${post.author.nickname}",
                color = Color.White,
                style = MaterialTheme.typography.titleSmall,
                modifier = Modifier.clickable(onClick = onAuthorClick)
            )
            // The follow chip is left out on the viewer's own post; its label and background
            // switch on isFollowing.
            if (!isOwnPost) {
                Spacer(Modifier.width(12.dp))
                Text(
                    text = if (isFollowing) "已关注" else "关注",
                    color = Color.White,
                    style = MaterialTheme.typography.labelMedium,
                    modifier = Modifier
                        .clip(RoundedCornerShape(12.dp))
                        .background(if (isFollowing) Color.White.copy(alpha = 0.2f) else brandRed)
                        .clickable(onClick = onFollowClick)
                        .padding(horizontal = 12.dp, vertical = 4.dp)
                )
            }
        }
        // A null or blank title is skipped; the description below is capped at three lines with an
        // ellipsis.
        post.title?.takeIf { it.isNotBlank() }?.let {
            Text(text = it, color = Color.White, style = MaterialTheme.typography.titleMedium, modifier = Modifier.padding(top = 8.dp))
        }
        if (post.description.isNotBlank()) {
            Text(
                text = post.description,
                color = Color.White.copy(alpha = 0.9f),
                style = MaterialTheme.typography.bodyMedium,
                maxLines = 3,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.padding(top = 4.dp)
            )
        }
        // 点合集进入作者主页并筛选该合集
        if (post.collections.isNotEmpty()) {
            // Chips share one non-scrolling row, and each passes its own collection id to
            // onCollectionClick.
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), modifier = Modifier.padding(top = 6.dp)) {
                post.collections.forEach { collection ->
                    Text(
                        text = "合集 · ${collection.title}",
                        color = Color.White,
                        style = MaterialTheme.typography.bodySmall,
                        modifier = Modifier
                            .clip(RoundedCornerShape(4.dp))
                            .background(Color.White.copy(alpha = 0.2f))
                            .clickable { onCollectionClick(collection.id) }
                            .padding(horizontal = 8.dp, vertical = 2.dp)
                    )
                }
            }
        }
    }
}

/** 信息流广告卡片：封面、标题、摘要和行动按钮，整张卡片可点 */
@Composable
private fun InFeedAdCard(
    title: String?,
    summary: String?,
    coverUrl: String?,
    cta: String,
    onClick: () -> Unit
) {
    // Clickable comes before the inner padding, so the whole tinted card, padding included, is the
    // touch target.
    Row(
        modifier = Modifier
            .padding(horizontal = 16.dp, vertical = 4.dp)
            .fillMaxWidth()
            .clip(RoundedCornerShape(8.dp))
            .background(Color.White.copy(alpha = 0.15f))
            .clickable(onClick = onClick)
            .padding(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Cover and spacer are left out when the url is null or blank, so the text starts at the
        // card's inner edge.
        if (!coverUrl.isNullOrBlank()) {
            AsyncImage(
                model = coverUrl,
                contentDescription = null,
                contentScale = ContentScale.Crop,
                modifier = Modifier.size(48.dp).clip(RoundedCornerShape(4.dp))
            )
            Spacer(Modifier.width(8.dp))
        }
        Column(modifier = Modifier.weight(1f)) {
            // A null title renders as an empty line, which keeps the row height; the summary line
            // appears only when it is not blank.
            Text(text = title.orEmpty(), color = Color.White, style = MaterialTheme.typography.bodyMedium, maxLines = 1, overflow = TextOverflow.Ellipsis)
            if (!summary.isNullOrBlank()) {
                Text(text = summary, color = Color.White.copy(alpha = 0.7f), style = MaterialTheme.typography.bodySmall, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
        }
        // The call-to-action label has no click handler of its own, so taps on it go to the
        // card's.
        Text(
            text = cta,
            color = Color.White,
            style = MaterialTheme.typography.labelMedium,
            modifier = Modifier.clip(RoundedCornerShape(12.dp)).background(brandRed).padding(horizontal = 10.dp, vertical = 4.dp)
        )
    }
}
