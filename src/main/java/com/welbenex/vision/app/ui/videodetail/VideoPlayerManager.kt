/*
 * Holds one process-wide ExoPlayer that is shared by every PlayerView. getOrCreatePlayer builds it
 * lazily with a cache-backed media source and single-item looping, and it must run before bind:
 * otherwise bind records the view and URL but plays nothing. bind attaches the player to one view
 * and loads a URL, detaching the previous view first; detach and release clear that binding.
 * _isPlaying records the state last requested by bind, pause and resume, not the player's own
 * state. A size listener re-lays out the bound view once the video dimensions are known.
 */
package com.welbenex.vision.app.ui.videodetail

import android.content.Context

import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackParameters
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView

/**
 * 视频播放器管理器 - 单例
 */
object VideoPlayerManager {
    private var player: ExoPlayer? = null
    private var currentUrl: String? = null
    private var applicationContext: android.content.Context? = null
    
    // 当前绑定的 PlayerView（用于管理播放状态）
    private var boundPlayerView: PlayerView? = null
    
    // 播放状态
    private var _isPlaying = true
    val isPlaying: Boolean get() = _isPlaying

    private val videoSizeListener = object : Player.Listener {
        override fun onVideoSizeChanged(videoSize: androidx.media3.common.VideoSize) {
            // Skips the 0x0 size reported while dimensions are unknown; the relayout is posted to
            // the view's message queue.
            if (videoSize.width <= 0 || videoSize.height <= 0) return
            boundPlayerView?.post { boundPlayerView?.requestLayout() }
        }
    }
    
    // 当前播放倍速
    private var currentPlaybackSpeed = 1f
    fun setPlaybackSpeed(speed: Float) {
        // 8f becomes 4f and 0f becomes 0.1f; bind later overwrites the stored value with 1f.
        currentPlaybackSpeed = speed.coerceIn(0.1f, 4f)
        player?.playbackParameters = PlaybackParameters(currentPlaybackSpeed)
    }
    fun resetPlaybackSpeed() = setPlaybackSpeed(1f)

    /**
     * 读取播放进度，返回 (currentMs, durationMs)。
     */
    fun getProgress(): Pair<Long, Long>? {
        val p = player ?: return null
        val duration = p.duration
        // Before media is prepared, duration is unset (negative), so no progress is reported.
        if (duration <= 0) return null
        return p.currentPosition to duration
    }

    /**
     * 跳转到指定毫秒位置，钳制到 [0, duration]。
     */
    fun seekTo(positionMs: Long) {
        val p = player ?: return
        if (p.duration <= 0) return
        p.seekTo(positionMs.coerceIn(0L, p.duration))
    }

    @Synchronized
    fun getOrCreatePlayer(context: Context): ExoPlayer {
        val appContext = context.applicationContext
        applicationContext = appContext
        // Later calls return the existing player and ignore the new context, apart from storing
        // it.
        return player ?: run {
            val dataSourceFactory = VideoCache.getCacheDataSourceFactory(appContext)
            val mediaSourceFactory = DefaultMediaSourceFactory(appContext)
                .setDataSourceFactory(dataSourceFactory)
            ExoPlayer.Builder(appContext)
                .setMediaSourceFactory(mediaSourceFactory)
                .build().apply {
                    addListener(videoSizeListener)
                    repeatMode = Player.REPEAT_MODE_ONE
                }.also { player = it }
        }
    }

    @Synchronized
    fun bind(url: String, playerView: PlayerView) {
        // The same URL on the same view only resumes, keeping the current position instead of
        // reloading.
        if (currentUrl == url && boundPlayerView === playerView) {
            player?.play()
            _isPlaying = true
            return
        }

        // Stops and clears the old view's media before switching, so two views never share one
        // playback.
        detach(boundPlayerView)
        boundPlayerView = playerView
        currentUrl = url
        _isPlaying = true

        // FIT 模式 + 默认 9:16 比例
        playerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
        // 0.5625 is 9/16 (width over height), a placeholder until the real video size triggers a
        // relayout.
        setDefaultAspectRatio(playerView, 0.5625f)

        player?.let { player ->
            playerView.player = player
            currentPlaybackSpeed = 1f
            player.playbackParameters = PlaybackParameters(currentPlaybackSpeed)
            // 每次绑定重设倍速
            player.setMediaItem(MediaItem.fromUri(url))
            player.prepare()
            player.playWhenReady = true
            player.play()
            playerView.post { playerView.requestLayout() }
            // After 300 ms the view is laid out again only if it is still bound, so a view that
            // was already swapped out by scrolling is left alone.
            playerView.postDelayed({
                boundPlayerView?.takeIf { it === playerView }?.requestLayout()
            }, 300L)
        }
    }

    /**
     * 解绑指定 PlayerView。
     *
     * 仅当它是当前绑定的 PlayerView 时才解绑，并停止播放、清空媒体项。
     */
    @Synchronized
    fun detach(playerView: PlayerView?) {
        if (playerView == null) return
        // A late detach from a view that has already been replaced is ignored and does not stop
        // the newer view's playback.
        if (boundPlayerView === playerView) {
            boundPlayerView = null
            currentUrl = null
            playerView.player = null
            player?.stop()
            player?.clearMediaItems()
        }
    }

    /**
     * 释放全局播放器，彻底停止播放并释放内存。
     */
    @Synchronized
    fun release() {
        boundPlayerView?.player = null
        boundPlayerView = null
        currentUrl = null
        player?.let {
            it.removeListener(videoSizeListener)
            it.release()
        }
        // Nulling the player lets the next getOrCreatePlayer build a fresh one.
        player = null
        applicationContext = null
    }
    
    /**
     * 暂停播放
     */
    fun pause() {
        // This is not synchronized, and the flag changes even when no player exists.
        player?.pause()
        _isPlaying = false
    }
    
    /**
     * 恢复播放
     */
    fun resume() {
        player?.play()
        _isPlaying = true
    }

    private fun setDefaultAspectRatio(view: android.view.View, ratio: Float) {
        // Stops at the first AspectRatioFrameLayout on each branch and does not search inside it.
        if (view is AspectRatioFrameLayout) {
            view.setAspectRatio(ratio)
            return
        }
        if (view is android.view.ViewGroup) {
            for (i in 0 until view.childCount) {
                setDefaultAspectRatio(view.getChildAt(i), ratio)
            }
        }
    }
}
