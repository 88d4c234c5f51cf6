/*
 * Shares one ExoPlayer and attaches it to at most one PlayerView at a time, playing an HLS stream.
 * bind detaches any previous view, connects the player to the new view, replaces the error
 * listener and starts playback. detach stops and clears the player only for the currently bound
 * view. release frees the player, and the next getOrCreatePlayer builds a new one. Every method is
 * synchronized on the object.
 */
package com.welbenex.vision.app.ui.live

import android.annotation.SuppressLint
import android.content.Context
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.hls.HlsMediaSource
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView

object LivePlayerManager {
    @SuppressLint("StaticFieldLeak")
    private var player: ExoPlayer? = null
    private var boundPlayerView: PlayerView? = null
    private var currentUrl: String? = null
    private var errorListener: Player.Listener? = null

    @Synchronized
    fun getOrCreatePlayer(context: Context): ExoPlayer {
        // The player is built from the application context and is created lazily, then reused
        // until release.
        return player ?: ExoPlayer.Builder(context.applicationContext).build().apply {
            repeatMode = Player.REPEAT_MODE_OFF
            playWhenReady = true
            player = this
        }
    }

    @Synchronized
    fun bind(
        url: String,
        playerView: PlayerView,
        context: Context,
        onError: (() -> Unit)? = null
    ) {
        // With the same URL and the same view, playback simply resumes without preparing the
        // stream again.
        if (currentUrl == url && boundPlayerView == playerView) {
            player?.play()
            return
        }

        // This stops and clears the previous view's playback; it does nothing when no view is
        // bound.
        detach(boundPlayerView)

        boundPlayerView = playerView
        currentUrl = url
        playerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT

        val activePlayer = getOrCreatePlayer(context)
        playerView.player = activePlayer
        playerView.useController = false

        // The old listener is removed so only the latest callback fires; if onError is null, no
        // listener is registered.
        errorListener?.let { activePlayer.removeListener(it) }
        errorListener = onError?.let { callback ->
            object : Player.Listener {
                override fun onPlayerError(error: PlaybackException) {
                    callback()
                }
            }.also { activePlayer.addListener(it) }
        }

        val mediaSource = HlsMediaSource.Factory(DefaultHttpDataSource.Factory())
            .createMediaSource(MediaItem.fromUri(url))
        activePlayer.setMediaSource(mediaSource)
        activePlayer.prepare()
        activePlayer.play()
    }

    @Synchronized
    fun detach(playerView: PlayerView?) {
        if (playerView == null) return
        // A view that is no longer bound is ignored, so detaching a stale view cannot stop another
        // view's playback.
        if (boundPlayerView == playerView) {
            playerView.player = null
            boundPlayerView = null
            currentUrl = null
            player?.stop()
            player?.clearMediaItems()
        }
    }

    @Synchronized
    fun release() {
        errorListener?.let { listener -> player?.removeListener(listener) }
        errorListener = null
        boundPlayerView?.player = null
        boundPlayerView = null
        currentUrl = null
        player?.release()
        player = null
    }
}
