/*
 * Runs a shake-to-draw lottery screen showing the activity's prizes in a four-column grid, a
 * button that switches shake listening on and off, recent winners, and dialogs for the rules and
 * draw results. State comes from the view model's uiState. While state.listening is true, an
 * accelerometer listener built from the context and the view model is registered; it is removed
 * when listening turns off or the screen leaves composition. One-off messages and errors are shown
 * as toasts and then cleared on the view model. The backdrop is a looping muted video when the
 * activity has one, otherwise an image, over a dark red base colour. playShakeFeedback plays a
 * sound and a short vibration.
 */
package com.welbenex.vision.app.ui.seedproduct

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import android.media.MediaPlayer
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import coil.compose.AsyncImage
import com.welbenex.vision.app.R
import com.welbenex.vision.app.data.model.LotteryPrize
import com.welbenex.vision.app.data.model.LotteryPrizeType
import com.welbenex.vision.app.ui.theme.brandRed
import kotlin.jvm.internal.Ref

// 抽奖页上的浅米色文字与图标
internal val LottoCream = Color(0xFFFFF1D6)

/**
 * 摇一摇抽奖：开启后摇动手机（加速度传感器）即抽奖一次；展示奖品、抽奖结果与规则。
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ShakeLottoScreen(
    viewModel: ShakeLottoViewModel,
    onBack: () -> Unit,
    onMyLotteryPrizes: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val state by viewModel.uiState.collectAsState()
    val context = LocalContext.current
    val singletons = ShakeLottoScreenSlots
    // Both helpers are created once per view model and reused by the dialog buttons and dismiss
    // handlers.
    val closeRules = remember(viewModel) { CloseRulesFunction(viewModel) }
    val clearDrawResult = remember(viewModel) { ClearDrawResultFunction(viewModel) }

    // Keyed on the message text. Clearing it to null after the toast lets an identical later
    // message change the key again and be shown once more.
    LaunchedEffect(state.toastMsg) {
        state.toastMsg?.let {
            Toast.makeText(context, it, Toast.LENGTH_SHORT).show()
            viewModel.clearToast()
        }
    }
    // Errors follow the same toast-then-clear pattern as toastMsg.
    LaunchedEffect(state.error) {
        state.error?.let {
            Toast.makeText(context, it, Toast.LENGTH_SHORT).show()
            viewModel.clearError()
        }
    }

    // 只在开启监听时注册加速度传感器，关闭或离开页面时注销
    DisposableEffect(state.listening) {
        // The safe cast yields null when the service is unavailable. With no service or no
        // accelerometer the effect registers nothing, so no shakes are detected on such devices.
        val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as? SensorManager
        val accelerometer = sensorManager?.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
        // The effect reruns each time listening flips, after the previous run's disposable has
        // been disposed. When listening is off, an empty disposable is returned.
        if (!state.listening || sensorManager == null || accelerometer == null) {
            return@DisposableEffect EmptyDisposable()
        }
        // Fresh Ref holders are created on every registration, so whatever the listener keeps in
        // them starts over each time listening is switched on.
        val listener = ShakeSensorListener(
            Ref.BooleanRef(), Ref.FloatRef(), Ref.FloatRef(), Ref.FloatRef(), Ref.LongRef(), context, viewModel,
        )
        // SENSOR_DELAY_GAME requests a fairly fast event rate. The returned disposable receives
        // the same manager and listener that were registered.
        sensorManager.registerListener(listener, accelerometer, SensorManager.SENSOR_DELAY_GAME)
        SensorListenerDisposable(sensorManager, listener)
    }

    // Tapping outside and the confirm button both close the dialog through closeRules. Null or
    // blank rules show placeholder text instead.
    if (state.showRules) {
        AlertDialog(
            onDismissRequest = { closeRules() },
            title = singletons.rulesTitleText,
            text = { Text(state.activity?.rules?.takeIf { it.isNotBlank() } ?: "暂无规则") },
            confirmButton = {
                TextButton(onClick = { closeRules() }, content = singletons.rulesConfirmText)
            },
        )
    }

    // A present result with a null prize means the draw did not win. The dialog stays until
    // clearDrawResult is called from its button or dismiss.
    state.drawResult?.let { result ->
        val prize = result.prize
        AlertDialog(
            onDismissRequest = { clearDrawResult() },
            title = { Text(if (prize != null) "恭喜中奖" else "很遗憾") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    Text(
                        when {
                            prize == null -> "未中奖，再接再厉"
                            // A physical prize asks the user to enter a shipping address under My
                            // Prizes, and every other prize type gets the wallet message. The
                            // balance line appears only when the result carries newBalance.
                            prize.type == LotteryPrizeType.PHYSICAL -> "抽中「${prize.name}」，请到「我的奖品」填写收件地址"
                            else -> "抽中「${prize.name}」，已发放到积分钱包"
                        }
                    )
                    result.newBalance?.let { Text("剩余积分 ${formatSeedPoints(it)}", color = Color.Gray) }
                }
            },
            confirmButton = {
                TextButton(onClick = { clearDrawResult() }, content = singletons.drawResultConfirmText)
            },
        )
    }

    // The dark red base shows wherever no video or image is set, and while the image is still
    // loading.
    Box(modifier = modifier.fillMaxSize().background(Color(0xFF8E1B1B))) {
        val activity = state.activity
        val video = activity?.resolvedBackgroundVideo
        val image = activity?.resolvedBackgroundImage
        // A video takes precedence, and the image is used only when no video resolves.
        if (video != null) {
            LottoBackgroundVideo(video)
        } else if (image != null) {
            AsyncImage(
                model = image,
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
        }
        // Transparent containers on the Scaffold and the top bar keep the background visible
        // behind the content.
        Scaffold(
            containerColor = Color.Transparent,
            topBar = {
                TopAppBar(
                    title = { Text(activity?.name ?: "摇一摇", color = LottoCream) },
                    navigationIcon = { IconButton(onClick = onBack, content = singletons.backIcon) },
                    actions = {
                        TextButton(onClick = { viewModel.openRules() }) { Text("规则", color = LottoCream) }
                        TextButton(onClick = onMyLotteryPrizes) { Text("我的奖品", color = LottoCream) }
                    },
                    colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.Transparent),
                )
            },
        ) { inner ->
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(inner),
            ) {
                // Loading wins over every other case. After the second branch, activity, being a
                // local val, is smart-cast to non-null for the else branch.
                when {
                    state.loading -> CircularProgressIndicator(
                        modifier = Modifier.align(Alignment.Center),
                        color = LottoCream,
                    )
                    state.noActivity || activity == null -> Column(
                        modifier = Modifier.align(Alignment.Center),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        Text("暂无抽奖活动", color = LottoCream)
                        TextButton(onClick = { viewModel.load() }) { Text("刷新", color = LottoCream) }
                    }
                    else -> Column(
                        modifier = Modifier
                            .fillMaxSize()
                            .verticalScroll(rememberScrollState())
                            .padding(16.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.spacedBy(16.dp),
                    ) {
                        Text("每次抽奖消耗 ${formatSeedPoints(activity.costPoints)} 积分", color = LottoCream)
                        // Prizes are laid out four per row, and a short last row is padded with
                        // empty weighted boxes. Example: 6 prizes give rows of 4 and 2, and the
                        // second row gets 2 fillers so its cells keep a quarter of the width. The
                        // cell whose id matches lastWinPrizeId is highlighted.
                        state.prizes.chunked(4).forEach { row ->
                            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                                row.forEach { prize ->
                                    LottoPrizeCell(
                                        prize = prize,
                                        highlighted = prize.id == state.lastWinPrizeId,
                                        modifier = Modifier.weight(1f),
                                    )
                                }
                                // 不足 4 个时补空位，保持格子宽度一致
                                repeat(4 - row.size) { Box(Modifier.weight(1f)) }
                            }
                        }
                        // Disabled while a draw is in progress. The label checks drawing before
                        // listening, so a draw in progress shows its progress text even while
                        // listening is on.
                        Button(
                            onClick = { viewModel.toggleListening() },
                            enabled = !state.drawing,
                            modifier = Modifier.fillMaxWidth(),
                            colors = ButtonDefaults.buttonColors(containerColor = LottoCream, contentColor = brandRed),
                            shape = RoundedCornerShape(24.dp),
                        ) {
                            Text(
                                when {
                                    state.drawing -> "抽奖中…"
                                    state.listening -> "摇一摇手机开始抽奖（点此关闭）"
                                    else -> "开启摇一摇"
                                },
                                fontWeight = FontWeight.Bold,
                            )
                        }
                        // A null list shows no lines, and missing names fall back to generic user
                        // and prize labels.
                        activity.recentWins.orEmpty().forEach { win ->
                            Text(
                                "${win.userName ?: "用户"} 抽中了 ${win.prizeName ?: "奖品"}",
                                color = LottoCream.copy(alpha = 0.8f),
                                fontSize = 12.sp,
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Clipping before the background rounds the cream fill, and the red border is added only for the
 * highlighted cell. The image is kept square and cropped, and the name is cut to one line.
 */
@Composable
private fun LottoPrizeCell(prize: LotteryPrize, highlighted: Boolean, modifier: Modifier = Modifier) {
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(8.dp))
            .background(LottoCream)
            .then(if (highlighted) Modifier.border(2.dp, brandRed, RoundedCornerShape(8.dp)) else Modifier)
            .padding(6.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        AsyncImage(
            model = prize.getResolvedImage(),
            contentDescription = prize.name,
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(1f),
            contentScale = ContentScale.Crop,
        )
        Text(
            prize.name,
            fontSize = 11.sp,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            textAlign = TextAlign.Center,
        )
    }
}

// 活动配了背景视频时静音循环播放，离开页面时释放播放器
@Composable
private fun LottoBackgroundVideo(url: String) {
    val context = LocalContext.current
    // A player is built once per url, and a different url builds a new one. Repeat-all loops the
    // clip, volume 0 mutes it, and playWhenReady starts playback as soon as prepare finishes.
    val exoPlayer = remember(url) {
        ExoPlayer.Builder(context).build().apply {
            setMediaItem(MediaItem.fromUri(url))
            repeatMode = Player.REPEAT_MODE_ALL
            volume = 0f
            playWhenReady = true
            prepare()
        }
    }
    // Keyed on the player, so its disposable runs when a new url replaces the player or when the
    // video leaves composition.
    DisposableEffect(exoPlayer) { ExoPlayerDisposable(exoPlayer) }
    // The factory creates the view once. The update callback reattaches the current player on
    // recomposition, so a player rebuilt for a new url reaches the existing view. Zoom mode fills
    // the area and crops the edges.
    AndroidView(
        factory = { ctx ->
            PlayerView(ctx).apply {
                player = exoPlayer
                useController = false
                resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM
            }
        },
        update = { it.player = exoPlayer },
        modifier = Modifier.fillMaxSize(),
    )
}

/**
 * 摇中一次的反馈：播放 raw/shake 音效并短振动。
 */
internal fun playShakeFeedback(context: Context) {
    // create returns null if the sound cannot be prepared, and the safe call then skips the sound.
    // Each call makes its own player, which is released when playback completes.
    MediaPlayer.create(context, R.raw.shake)?.apply {
        setOnCompletionListener { it.release() }
        start()
    }
    // Without a vibrator service, the function returns after starting the sound.
    val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator ?: return
    // API 26 and later take a VibrationEffect, while older versions use the deprecated millisecond
    // overload. Both branches vibrate for 200ms.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        vibrator.vibrate(VibrationEffect.createOneShot(200L, VibrationEffect.DEFAULT_AMPLITUDE))
    } else {
        @Suppress("DEPRECATION")
        vibrator.vibrate(200L)
    }
}
