/*
 * Renders one seed product's detail page from `SeedProductDetailViewModel.uiState`, turning flags
 * in that state into dialogs, the top and bottom bars, and the scrolling body. The view model owns
 * all product and order-submission state. The screen keeps only the share-sheet visibility and a
 * snackbar host locally, and reads the signed-in user from `UserStore` for share calls. User
 * actions go back to the view model (`updateOutTradeNo`, `submitOrder`, the clear and dismiss
 * calls, `onBuyClick`) or out through the `onBack`, `onSubmitOrderClick` and
 * `onNavigateToUserProfile` callbacks. `RecommendationSection` draws the optional recommender
 * block, and `copyToClipboard` backs the buy button.
 */
package com.welbenex.vision.app.ui.seedproduct

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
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
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.welbenex.vision.app.data.model.SeedProductRecommendation
import com.welbenex.vision.app.data.store.UserStore
import com.welbenex.vision.app.share.UmengWeChatShare
import com.welbenex.vision.app.ui.common.CachedAvatarImage
import com.welbenex.vision.app.ui.postdetail.components.PostShareSheet
import com.welbenex.vision.app.ui.theme.brandRed

/**
 * The top-bar order button calls `onSubmitOrderClick` rather than the view model, so whether the
 * order-number dialog opens depends on what the caller wires in. `onNavigateToUserProfile`
 * defaults to a no-op, so avatar taps do nothing unless a callback is supplied.
 */
@Composable
fun SeedProductDetailScreen(
    viewModel: SeedProductDetailViewModel,
    onBack: () -> Unit,
    onSubmitOrderClick: () -> Unit,
    onNavigateToUserProfile: (Int) -> Unit = {},
    modifier: Modifier = Modifier,
) {
    // Every new `uiState` emission recomposes the whole screen. `product` is copied into a local
    // val so the `product != null` checks below smart-cast it inside the click and share lambdas.
    val state by viewModel.uiState.collectAsState()
    val context = LocalContext.current
    val product = state.product
    val snackbarHostState = remember { SnackbarHostState() }
    var showShareSheet by remember { mutableStateOf(false) }
    // The initial value is null, so `userId` stays null until `UserStore` emits, and also while no
    // user is signed in; the share calls accept that nullable id.
    val currentUser by UserStore.userFlow.collectAsState(initial = null)
    val userId = currentUser?.id

    // The effect is keyed on the message itself. `showSnackbar` suspends until the snackbar is
    // dismissed or times out, and only then does `clearSubmitError` run, so the error stays in
    // state while it is visible. Because the value returns to null on clearing, the same text
    // raised again changes the key and shows again.
    LaunchedEffect(state.submitError) {
        state.submitError?.let { msg ->
            snackbarHostState.showSnackbar(msg)
            viewModel.clearSubmitError()
        }
    }

    // Stays on screen for as long as `submitSuccess` is true; both dismissing and confirming clear
    // it through the view model.
    if (state.submitSuccess) {
        AlertDialog(
            onDismissRequest = { viewModel.clearSubmitSuccess() },
            title = { Text("订单已提交") },
            text = { Text("客服将尽快验证并处理您的结算申请。") },
            confirmButton = {
                TextButton(onClick = { viewModel.clearSubmitSuccess() }) {
                    Text("确定")
                }
            },
        )
    }

    // Visibility is owned by the view model. The text field writes each keystroke through
    // `updateOutTradeNo` and reads back `state.outTradeNo`, so the typed order number survives
    // recomposition and is what `submitOrder` works with.
    if (state.showSubmitDialog) {
        AlertDialog(
            onDismissRequest = { viewModel.closeSubmitDialog() },
            title = { Text("订单号") },
            text = {
                Column(
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    horizontalAlignment = Alignment.Start,
                ) {
                    Text(
                        "请购买后将订单号在此提交，用于判定后续权益。",
                        style = MaterialTheme.typography.bodyMedium,
                        color = Color.Gray,
                    )
                    Text(
                        "如果是购物车下单，请填写子订单号。",
                        style = MaterialTheme.typography.bodyMedium,
                        color = brandRed,
                    )
                    // `product` may be null here, in which case the placeholder helper receives a
                    // null platform source.
                    OutlinedTextField(
                        value = state.outTradeNo,
                        onValueChange = viewModel::updateOutTradeNo,
                        modifier = Modifier.fillMaxWidth(),
                        placeholder = { Text(seedOrderOutTradeNoPlaceholder(product?.platformSource)) },
                        singleLine = true,
                        enabled = !state.submitting,
                    )
                }
            },
            confirmButton = {
                TextButton(
                    onClick = { viewModel.submitOrder() },
                    enabled = !state.submitting,
                ) {
                    // While `submitting` is true the field and both buttons are disabled and the
                    // spinner replaces the label, so a second submit cannot start from these
                    // buttons.
                    if (state.submitting) {
                        CircularProgressIndicator(
                            modifier = Modifier.padding(4.dp),
                            color = brandRed,
                        )
                    } else {
                        Text("提交", color = brandRed)
                    }
                }
            },
            dismissButton = {
                TextButton(
                    onClick = { viewModel.closeSubmitDialog() },
                    enabled = !state.submitting,
                ) {
                    Text("取消")
                }
            },
        )
    }

    // Shown whenever `message` is non-null. The `?: ""` is needed because `state` is a delegated
    // property, so `message` cannot be smart-cast inside the lambda.
    if (state.message != null) {
        AlertDialog(
            onDismissRequest = { viewModel.dismissCopyDialog() },
            title = { Text("链接已复制") },
            text = { Text(state.message ?: "") },
            confirmButton = {
                TextButton(onClick = { viewModel.dismissCopyDialog() }) {
                    Text("确定")
                }
            },
        )
    }

    Scaffold(
        modifier = modifier.fillMaxSize(),
        topBar = {
            TopAppBar(
                title = { Text("商品详情") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.Default.ArrowBack, contentDescription = "返回")
                    }
                },
                actions = {
                    if (product != null && !state.error) {
                        // The actions appear only when a product loaded without error, the same
                        // guard the bottom bar uses.
                        TextButton(onClick = onSubmitOrderClick) {
                            Text("提交订单", color = brandRed)
                        }
                        IconButton(onClick = { showShareSheet = true }) {
                            Icon(Icons.Default.Share, contentDescription = "分享")
                        }
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.surface,
                ),
            )
        },
        bottomBar = {
            if (product != null && !state.error) {
                // The `navigationBarsPadding` keeps the buy button above the system navigation
                // bar.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(MaterialTheme.colorScheme.surface)
                        .navigationBarsPadding()
                        .padding(horizontal = 16.dp, vertical = 12.dp),
                    contentAlignment = Alignment.TopStart,
                ) {
                    // The order on click is fixed: copy the code (skipped when it is empty,
                    // leaving the clipboard untouched), then notify the view model, then try to
                    // open the platform app. Copying happens before switching apps, so the code is
                    // already on the clipboard when the other app comes up.
                    Button(
                        onClick = {
                            seedProductCopyCode(product).takeIf { it.isNotEmpty() }?.let { code ->
                                copyToClipboard(context, code)
                            }
                            viewModel.onBuyClick()
                            tryOpenPlatformApp(context, product.platformSource)
                        },
                        modifier = Modifier.fillMaxWidth(),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = brandRed,
                        ),
                        shape = RoundedCornerShape(24.dp),
                    ) {
                        Text("购买")
                    }
                }
            }
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
    ) { padding ->
        when {
            // `loading` is tested first, so the spinner wins even if `error` is also set. A
            // finished load with no error and a null product still falls through to the not-found
            // text.
            state.loading -> {
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(padding),
                    contentAlignment = Alignment.Center,
                ) {
                    CircularProgressIndicator(color = brandRed)
                }
            }

            state.error || product == null -> {
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(padding),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        "商品不存在或已下架",
                        style = MaterialTheme.typography.bodyLarge,
                        color = Color.Gray,
                    )
                }
            }

            else -> {
                // The whole body scrolls as one column. The detail images are composed by a plain
                // loop, not a lazy list, so every one of them is composed at once.
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(padding)
                        .verticalScroll(rememberScrollState()),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    // The signed cover URL is preferred and `pic` is the fallback. The image is
                    // cropped to a square, with a grey background showing until it loads.
                    AsyncImage(
                        model = ImageRequest.Builder(context)
                            .data(product.picSigned ?: product.pic)
                            .crossfade(true)
                            .build(),
                        contentDescription = product.title,
                        modifier = Modifier
                            .fillMaxWidth()
                            .aspectRatio(1f)
                            .background(Color(0xFFF0F0F0)),
                        contentScale = ContentScale.Crop,
                    )
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(MaterialTheme.colorScheme.surface)
                            .padding(16.dp),
                        verticalArrangement = Arrangement.spacedBy(10.dp),
                        horizontalAlignment = Alignment.Start,
                    ) {
                        Text(
                            product.title,
                            fontSize = 18.sp,
                            fontWeight = FontWeight.SemiBold,
                            lineHeight = 26.sp,
                        )
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.spacedBy(10.dp),
                        ) {
                            Text(
                                formatSeedProductPrice(product.price),
                                fontSize = 20.sp,
                                fontWeight = FontWeight.Bold,
                                color = brandRed,
                            )
                            PlatformTag(product.platformSource)
                        }
                    }
                    // The reason is trimmed only for this check. For example, a reason of "  "
                    // trims to empty, so both the section and its divider are skipped.
                    // `RecommendationSection` trims again for display.
                    val rec = product.recommendation
                    val recommendReason = rec?.recommendReason?.trim()
                    if (rec != null && !recommendReason.isNullOrEmpty()) {
                        HorizontalDivider(
                            thickness = 8.dp,
                            color = Color(0xFFF0F0F0),
                        )
                        RecommendationSection(
                            recommendation = rec,
                            onAvatarClick = { onNavigateToUserProfile(it) },
                        )
                    }
                    // This divider is always drawn, separating the header (or the recommendation)
                    // from the detail images.
                    HorizontalDivider(
                        thickness = 8.dp,
                        color = Color(0xFFF0F0F0),
                    )
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = 8.dp)
                            .padding(horizontal = 8.dp)
                            .padding(bottom = 8.dp),
                        verticalArrangement = Arrangement.spacedBy(0.dp),
                    ) {
                        // The signed list wins as a whole. If `imagesSigned` is non-null, even
                        // when empty, the unsigned `images` are ignored; if both are null, nothing
                        // is drawn.
                        val imageUrls = product.imagesSigned ?: product.images
                        imageUrls?.forEach { urlOrSigned ->
                            AsyncImage(
                                model = ImageRequest.Builder(context)
                                    .data(urlOrSigned)
                                    .crossfade(true)
                                    .build(),
                                contentDescription = null,
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .background(Color(0xFFF0F0F0)),
                                contentScale = ContentScale.FillWidth,
                            )
                        }
                    }
                }
            }
        }
    }

    // The sheet is composed after the `Scaffold`, so it layers over the page. It needs a loaded
    // product, and closing it resets `showShareSheet`.
    if (showShareSheet && product != null) {
        PostShareSheet(
            onDismiss = { showShareSheet = false },
            onShareWeChatSession = {
                val activity = context as? Activity
                if (activity == null) {
                    // WeChat sharing needs an `Activity`. When `LocalContext` is not one, the
                    // `as?` cast yields null, a toast is shown and the lambda returns without
                    // sharing.
                    Toast.makeText(context, "无法获取分享界面（Activity）", Toast.LENGTH_SHORT).show()
                    return@PostShareSheet
                }
                UmengWeChatShare.shareSeedProductToWeChat(
                    activity = activity,
                    product = product,
                    currentUserId = userId,
                )
            },
            onShareWeChatTimeline = {
                val activity = context as? Activity
                if (activity == null) {
                    // Same `Activity` guard as the session share, applied to the timeline share.
                    Toast.makeText(context, "无法获取分享界面（Activity）", Toast.LENGTH_SHORT).show()
                    return@PostShareSheet
                }
                UmengWeChatShare.shareSeedProductToWeChatMoments(
                    activity = activity,
                    product = product,
                    currentUserId = userId,
                )
            },
            onCopyLink = {
                UmengWeChatShare.copySeedProductShareLink(
                    context = context,
                    productId = product.id,
                    currentUserId = userId,
                )
                Toast.makeText(context, "已复制", Toast.LENGTH_SHORT).show()
            },
        )
    }
}

/**
 * Shows the recommending user's avatar and nickname above the recommendation text.
 * `recommendReason` is non-null at this type, so it is trimmed directly. A null `user` still
 * renders, using fallback text and an avatar that cannot be clicked.
 */
@Composable
private fun RecommendationSection(
    recommendation: SeedProductRecommendation,
    onAvatarClick: (userId: Int) -> Unit,
    modifier: Modifier = Modifier,
) {
    val user = recommendation.user
    // A blank nickname counts as missing. For example, "  " fails `isNotBlank` and the fallback
    // label is shown, as it is when `user` is null.
    val nickname = user?.nickname?.takeIf { it.isNotBlank() } ?: "种草用户"
    val reason = recommendation.recommendReason.trim()
    val userId = user?.id

    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(MaterialTheme.colorScheme.surface)
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            // Avatar is clickable only when the recommending user is known
            val avatarMod = Modifier
                .size(36.dp)
                .clip(CircleShape)
                .then(
                    if (userId != null) {
                        Modifier.clickable { onAvatarClick(userId) }
                    } else {
                        Modifier
                    },
                )
            // The URL prefers `avatarSigned`, then `avatar`, then an empty string. `avatarKey`
            // always gets the raw `avatar` value, which may be null, so the key and the URL can
            // differ.
            CachedAvatarImage(
                avatarKey = user?.avatar,
                avatarUrl = user?.avatarSigned ?: user?.avatar ?: "",
                contentDescription = nickname,
                modifier = avatarMod,
                size = 36.dp,
            )
            // Fixed 10dp gap between the 36dp avatar and the nickname.
            Spacer(Modifier.width(10.dp))
            Text(
                nickname,
                fontSize = 15.sp,
                fontWeight = FontWeight.Medium,
                color = MaterialTheme.colorScheme.onSurface,
            )
        }
        // Receives the trimmed reason, so leading and trailing whitespace from the data never
        // reaches the screen.
        Text(
            reason,
            fontSize = 14.sp,
            lineHeight = 22.sp,
            color = MaterialTheme.colorScheme.onSurface,
        )
    }
}

/**
 * Replaces the current primary clip with `text`. The hard `as` cast throws if the service is not a
 * `ClipboardManager`. "seed_product_code" is only the clip's label, not its content.
 */
private fun copyToClipboard(context: Context, text: String) {
    val cm = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    val clip = ClipData.newPlainText("seed_product_code", text)
    cm.setPrimaryClip(clip)
}
