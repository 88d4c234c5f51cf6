/*
 * Shows the detail page of an image post from the state of PostDetailViewModel, and sends user
 * actions back to it. The post loads whenever postId or from changes. A spinner, a not-found
 * message or an unsupported-type message returns early, before any local state is created. After
 * that the screen lays out a top bar, a scrolling column of images, text and comments, and a
 * bottom bar. Each overlay (fullscreen viewer, save confirm, comment dialog, menu, share, comment
 * actions, report sheets, delete and unfollow confirms) is driven by its own remembered variable
 * and drawn after the main layout. When isFromFollow is false, the follow, like, collect and
 * comment actions call onLoginRequired instead of the view model.
 */
package com.welbenex.vision.app.ui.postdetail

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.AlertDialog
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.ContextCompat
import com.welbenex.vision.app.data.model.Comment
import com.welbenex.vision.app.share.UmengWeChatShare
import com.welbenex.vision.app.ui.postdetail.components.CommentActionSheet
import com.welbenex.vision.app.ui.postdetail.components.CommentList
import com.welbenex.vision.app.ui.postdetail.components.CommentLongPressContext
import com.welbenex.vision.app.ui.postdetail.components.FullscreenImageViewer
import com.welbenex.vision.app.ui.postdetail.components.ImageCarousel
import com.welbenex.vision.app.ui.postdetail.components.PostContent
import com.welbenex.vision.app.ui.postdetail.components.PostDetailBottomBar
import com.welbenex.vision.app.ui.postdetail.components.PostDetailMenuSheet
import com.welbenex.vision.app.ui.postdetail.components.PostDetailTopBar
import com.welbenex.vision.app.ui.postdetail.components.PostShareSheet
import com.welbenex.vision.app.ui.postdetail.components.ReportReasonSheet
import com.welbenex.vision.app.ui.postdetail.components.ReportReasonTarget
import com.welbenex.vision.app.util.RelativeTimeUtils

/**
 * isFromFollow gates every write action on this screen, and the share and report entries. A null
 * postId never triggers a load, so the screen shows whatever state the view model already holds.
 */
@Composable
fun PostDetailScreen(
    postId: String?,
    from: String? = null,
    viewModel: PostDetailViewModel,
    onNavigateBack: () -> Unit,
    onNavigateToEdit: ((String) -> Unit)? = null,
    onNavigateToUser: (String) -> Unit = {},
    isFromFollow: Boolean = true,
    onLoginRequired: () -> Unit = {},
    modifier: Modifier = Modifier
) {
    // Each new state emitted by the view model recomposes the whole screen from this snapshot.
    val uiState by viewModel.uiState.collectAsState()
    val context = LocalContext.current
    // Keyed on both postId and from, so the post reloads only when one of them changes, not on
    // every recomposition.
    LaunchedEffect(postId, from) { postId?.let { viewModel.loadPostDetail(it, from) } }
    // Clearing the message after showing it sets the key back to null, so the same text can
    // trigger a toast again later.
    LaunchedEffect(uiState.toastMessage) {
        uiState.toastMessage?.let { Toast.makeText(context, it, Toast.LENGTH_SHORT).show(); viewModel.clearToastMessage() }
    }
    // These early returns come before the remember calls below. If the screen goes back to
    // loading, those remembered values leave the composition and every dialog flag starts fresh.
    if (uiState.isLoading) {
        Box(modifier = modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
        return
    }
    // A finished load with no post falls through to a not-found message instead of the layout.
    val post = uiState.post ?: run {
        Box(modifier = modifier.fillMaxSize(), contentAlignment = Alignment.Center) { Text("帖子不存在") }
        return
    }
    // Only posts whose type is exactly "image" get the full layout; every other type stops here.
    if (post.type != "image") {
        Box(modifier = modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Text("当前仅支持图片帖详情")
        }
        return
    }
    // Holds the URL waiting on the storage permission result, so the launcher callback knows what
    // to save.
    var saveImageUrl by remember { mutableStateOf<String?>(null) }
    // Pairs the tapped image index with that cell's on-screen bounds, so the viewer can open from
    // where the image sat.
    var fullscreenImage by remember { mutableStateOf<Pair<Int, Rect>?>(null) }
    var saveImageConfirmUrl by remember { mutableStateOf<String?>(null) }
    var showCommentDialog by remember { mutableStateOf(false) }
    var commentDraft by remember { mutableStateOf("") }
    var replyingToComment by remember { mutableStateOf<Comment?>(null) }
    var showDeleteConfirm by remember { mutableStateOf(false) }
    var showReportPost by remember { mutableStateOf(false) }
    var showMenu by remember { mutableStateOf(false) }
    var commentLongPress by remember { mutableStateOf<CommentLongPressContext?>(null) }
    var reportComment by remember { mutableStateOf<Comment?>(null) }
    var showReportComment by remember { mutableStateOf(false) }
    var showUnfollow by remember { mutableStateOf(false) }
    var showShareSheet by remember { mutableStateOf(false) }
    // Whether the permission is granted or denied, the pending URL is cleared, so a later grant
    // cannot save a stale image.
    val storagePermissionLauncher = rememberLauncherForActivityResult(contract = ActivityResultContracts.RequestPermission()) { isGranted ->
        if (isGranted) saveImageUrl?.let { viewModel.saveImageToGallery(it); saveImageUrl = null } else { Toast.makeText(context, "需要存储权限才能保存图片到相册", Toast.LENGTH_SHORT).show(); saveImageUrl = null }
    }
    // Up to Android 9 writing to the gallery needs the storage permission first
    fun requestSaveImage(url: String) {
        // The URL is stored before launching so the callback can read it. On newer Android, or
        // when permission is already held, it saves at once.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P && ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            saveImageUrl = url; storagePermissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        } else viewModel.saveImageToGallery(url)
    }

    Box(modifier = modifier.fillMaxSize()) {
        Column(modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top) {
            // Follow click: if already following, it opens the unfollow confirm first; otherwise
            // it follows directly. The menu opens for your own posts, or for others' posts only
            // when isFromFollow, and is null otherwise. Share is null unless isFromFollow.
            PostDetailTopBar(
                author = post.author,
                isFollowing = uiState.isFollowing,
                showFollowButton = !uiState.isOwnPost,
                onNavigateBack = onNavigateBack,
                onFollowClick = {
                    if (!isFromFollow) onLoginRequired()
                    else if (uiState.isFollowing) showUnfollow = true
                    else viewModel.toggleFollow()
                },
                onAuthorClick = { onNavigateToUser(post.user.id.toString()) },
                onShareClick = if (isFromFollow) { { showShareSheet = true } } else null,
                onMenuClick = if (uiState.isOwnPost) { { showMenu = true } } else if (!uiState.isOwnPost && isFromFollow) { { showMenu = true } } else null
            )
            // weight(1f) gives this column all the height left between the two bars, and only this
            // part scrolls.
            Column(
                modifier = Modifier.weight(1f).verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.Top
            ) {
                // A long press looks up the URL at that index and opens the save confirm instead
                // of saving at once.
                ImageCarousel(
                    images = post.images,
                    onImageClick = { index, bounds -> fullscreenImage = index to bounds },
                    onImageLongPress = { index -> saveImageConfirmUrl = post.images[index] }
                )
                // A null title becomes an empty string; the publish time is formatted relative to
                // now.
                PostContent(
                    title = post.title ?: "",
                    description = post.description,
                    location = post.location,
                    relativeTime = RelativeTimeUtils.formatRelative(post.publishTime).toString()
                )
                // Tapping a comment sets it as the reply target before opening the dialog, so the
                // dialog opens in reply mode.
                CommentList(
                    comments = uiState.comments,
                    commentCount = post.commentCount ?: 0,
                    expandedReplyCommentIds = uiState.expandedReplyCommentIds,
                    onCommentClick = { comment ->
                        if (!isFromFollow) onLoginRequired()
                        else {
                            replyingToComment = comment
                            // Opens the same dialog as the bottom bar, but replyingToComment is
                            // now set.
                            showCommentDialog = true
                        }
                    },
                    onCommentLikeClick = { commentId ->
                        if (!isFromFollow) onLoginRequired() else viewModel.toggleCommentLike(commentId)
                    },
                    onAuthorClick = onNavigateToUser,
                    onLoadMoreReplies = { viewModel.loadMoreReplies(it) },
                    commentsLoading = uiState.commentsLoading,
                    currentUserId = uiState.currentUserId,
                    isPostByCurrentUser = uiState.isOwnPost,
                    onCommentLongPress = { commentLongPress = it }
                )
            }
            // Null like and comment counts show as 0, so the bar never gets a null count.
            PostDetailBottomBar(
                likeCount = post.likeCount ?: 0,
                isLiked = post.isLiked,
                collectCount = post.collectCount,
                isCollected = post.isCollected,
                commentCount = post.commentCount ?: 0,
                onCommentInputClick = { if (!isFromFollow) onLoginRequired() else showCommentDialog = true },
                onLikeClick = { if (!isFromFollow) onLoginRequired() else viewModel.toggleLike() },
                onCollectClick = { if (!isFromFollow) onLoginRequired() else viewModel.toggleCollect() },
                onCommentClick = { if (!isFromFollow) onLoginRequired() else showCommentDialog = true }
            )
        }
        // Drawn inside the Box after the Column, so the viewer covers the whole layout until
        // dismissed.
        fullscreenImage?.let { (index, bounds) ->
            FullscreenImageViewer(
                images = post.images,
                initialIndex = index,
                cellBounds = bounds,
                onDismiss = { fullscreenImage = null },
                onImageLongPress = { saveImageConfirmUrl = it }
            )
        }
    }
    // Confirm clears the dialog before requestSaveImage. That call may store the URL again in
    // saveImageUrl for the permission flow.
    saveImageConfirmUrl?.let { url ->
        AlertDialog(
            onDismissRequest = { saveImageConfirmUrl = null },
            confirmButton = {
                TextButton(onClick = { saveImageConfirmUrl = null; requestSaveImage(url) }) { Text("保存") }
            },
            dismissButton = { TextButton(onClick = { saveImageConfirmUrl = null }) { Text("取消") } },
            title = { Text("保存图片") },
            text = { Text("是否将图片保存到相册？") }
        )
    }
    if (showCommentDialog) {
        // Read once per composition so the title, placeholder and addComment all use the same
        // reply target.
        val replyTarget = replyingToComment
        AlertDialog(
            onDismissRequest = {
                showCommentDialog = false
                commentDraft = ""
                replyingToComment = null
                viewModel.clearAddCommentError()
            },
            confirmButton = {
                TextButton(onClick = {
                    if (!isFromFollow) onLoginRequired()
                    else viewModel.addComment(commentDraft, replyTarget) {
                        // This reset runs only when the view model invokes the callback. Until
                        // then the dialog stays open, with the draft and any error kept.
                        showCommentDialog = false
                        commentDraft = ""
                        replyingToComment = null
                    }
                }) { Text("发送") }
            },
            dismissButton = {
                TextButton(onClick = {
                    showCommentDialog = false
                    commentDraft = ""
                    replyingToComment = null
                    viewModel.clearAddCommentError()
                }) { Text("取消") }
            },
            title = {
                Text(if (replyTarget != null) "回复评论" else "发表评论")
            },
            text = {
                Column {
                    // Two-way binding: every keystroke writes commentDraft, which becomes the text
                    // sent on confirm.
                    OutlinedTextField(
                        value = commentDraft,
                        onValueChange = { commentDraft = it },
                        modifier = Modifier.fillMaxWidth(),
                        placeholder = { Text(if (replyTarget != null) "写下你的回复" else "写下你的评论") }
                    )
                    // The error stays visible until the dialog is dismissed from outside or
                    // cancelled, both of which also ask the view model to clear it.
                    uiState.addCommentError?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                }
            }
        )
    }
    // Edit and delete appear only for your own post. Report appears only for others' posts when
    // isFromFollow. Pressing delete opens the confirm without closing the menu.
    if (showMenu) {
        PostDetailMenuSheet(
            onDismiss = { showMenu = false },
            onEditClick = {
                showMenu = false
                if (post.type == "image" && onNavigateToEdit != null) onNavigateToEdit(post.id.toString()) else Toast.makeText(context, "仅图片帖子支持编辑", Toast.LENGTH_SHORT).show()
            },
            onDeleteClick = { showDeleteConfirm = true },
            onVisibilityClick = {},
            showVisibility = false,
            showEdit = uiState.isOwnPost,
            showDelete = uiState.isOwnPost,
            onReportClick = if (isFromFollow && !uiState.isOwnPost) { { showReportPost = true } } else null
        )
    }
    // Each share option first reports its channel to the view model. Both WeChat options need an
    // Activity, so a non-Activity context gets a toast instead; copying the link works with any
    // context.
    if (showShareSheet) {
        PostShareSheet(
            onDismiss = { showShareSheet = false },
            onWeChatSession = {
                viewModel.reportPostShare(post.id, "wechat_session")
                val activity = context as? Activity
                if (activity == null) {
                    // context comes from LocalContext, which is not always an Activity, so the
                    // cast can yield null.
                    Toast.makeText(context, "无法获取分享界面（Activity）", Toast.LENGTH_SHORT).show()
                } else {
                    UmengWeChatShare.sharePostToWeChat(activity, post, uiState.currentUserId)
                }
            },
            onWeChatMoments = {
                viewModel.reportPostShare(post.id, "wechat_timeline")
                val activity = context as? Activity
                if (activity == null) {
                    Toast.makeText(context, "无法获取分享界面（Activity）", Toast.LENGTH_SHORT).show()
                } else {
                    UmengWeChatShare.sharePostToWeChatMoments(activity, post, uiState.currentUserId)
                }
            },
            onCopyLink = {
                viewModel.reportPostShare(post.id, "copy_link")
                UmengWeChatShare.copyPostShareLink(context, post, uiState.currentUserId)
                Toast.makeText(context, "已复制", Toast.LENGTH_SHORT).show()
            }
        )
    }
    // The long-press context says which actions to show. Delete calls the view model and closes
    // the sheet. Report moves the comment into reportComment and opens the reason sheet.
    commentLongPress?.let { ctx ->
        CommentActionSheet(
            showDelete = ctx.showDelete,
            showReport = ctx.showReport,
            onDismiss = { commentLongPress = null },
            onDeleteClick = { viewModel.deleteComment(ctx.comment); commentLongPress = null },
            onReportClick = {
                reportComment = ctx.comment
                showReportComment = true
                commentLongPress = null
            }
        )
    }
    // Choosing a reason here only sends the report; closing the sheet is left to onDismiss.
    if (showReportPost) {
        ReportReasonSheet(
            target = ReportReasonTarget.Post,
            onDismiss = { showReportPost = false },
            onReasonSelected = { viewModel.reportPost(post.id, it) }
        )
    }
    // Both reportComment and showReportComment must be set. Dismiss clears both, so an old comment
    // is not reported again.
    reportComment?.let { comment ->
        if (showReportComment) {
            ReportReasonSheet(
                target = ReportReasonTarget.Comment,
                onDismiss = { showReportComment = false; reportComment = null },
                onReasonSelected = { viewModel.reportComment(comment.id, it) }
            )
        }
    }
    // onNavigateBack is handed to deletePost, and the view model decides when to call it.
    if (showDeleteConfirm) {
        AlertDialog(
            onDismissRequest = { showDeleteConfirm = false },
            confirmButton = {
                TextButton(onClick = { showDeleteConfirm = false; viewModel.deletePost(onNavigateBack) }) { Text("删除") }
            },
            dismissButton = { TextButton(onClick = { showDeleteConfirm = false }) { Text("取消") } },
            title = { Text("删除帖子") },
            text = { Text("确定要删除这条帖子吗？") }
        )
    }
    if (showUnfollow) {
        // A blank nickname falls back to "Ta". For example, "  " fails isNotBlank, so the text
        // reads with "Ta".
        val authorName = post.author.nickname.takeIf { it.isNotBlank() } ?: "Ta"
        AlertDialog(
            onDismissRequest = { showUnfollow = false },
            confirmButton = {
                TextButton(onClick = { showUnfollow = false; viewModel.toggleFollow() }) {
                    Text("取消关注")
                }
            },
            dismissButton = { TextButton(onClick = { showUnfollow = false }) { Text("取消") } },
            title = { Text("确认取消关注") },
            text = {
                Text("取消关注 $authorName 后，将不再收到其动态更新。")
            }
        )
    }
}
