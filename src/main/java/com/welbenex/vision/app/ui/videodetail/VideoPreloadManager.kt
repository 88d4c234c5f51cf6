/*
 * Keeps two idle ExoPlayer instances that buffer the next two videos in the background.
 * preloadNext creates the players on demand through ensurePlayers, gives the first URL to one
 * player and the second URL to the other, and prepares each without playing. Both players read
 * through VideoCache's data source factory and share one small-buffer load control. The three
 * public methods are synchronized on the object, and release frees both players so that a later
 * preloadNext rebuilds them.
 */
package com.welbenex.vision.app.ui.videodetail

import android.content.Context

import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory

/**
 * 视频预加载管理器
 * 负责管理后台预加载播放器实例
 */
@UnstableApi
object VideoPreloadManager {
    private const val PRELOAD_MIN_BUFFER_MS = 2500
    private const val PRELOAD_MAX_BUFFER_MS = 5000
    private const val PRELOAD_BUFFER_FOR_PLAYBACK_MS = 2500
    private const val PRELOAD_BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS = 2500

    /**
     * Built once on first use and shared by both players; it keeps between 2.5 s and 5 s of media
     * buffered, so preloading stays short.
     */
    private val preloadLoadControl: DefaultLoadControl by lazy {
        DefaultLoadControl.Builder()
            .setBufferDurationsMs(
                /* minBufferMs = */ PRELOAD_MIN_BUFFER_MS,
                /* maxBufferMs = */ PRELOAD_MAX_BUFFER_MS,
                /* bufferForPlaybackMs = */ PRELOAD_BUFFER_FOR_PLAYBACK_MS,
                /* bufferForPlaybackAfterRebufferMs = */ PRELOAD_BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS
            )
            .build()
    }
    /**
     * Holds the item at index 0 of the list given to preloadNext.
     */
    private var preloadPlayer1: ExoPlayer? = null  // 预加载播放器1（下1个）
    /**
     * Holds the item at index 1 of the list given to preloadNext.
     */
    private var preloadPlayer2: ExoPlayer? = null  // 预加载播放器2（下2个）
    
    /**
     * 初始化预加载播放器（如果尚未初始化）
     */
    @Synchronized
    fun ensurePlayers(context: Context) {
        // The application context keeps the long-lived singleton players from holding on to an
        // Activity.
        val appContext = context.applicationContext

        if (preloadPlayer1 == null) {
            val cacheDataSourceFactory =
                VideoCache.getCacheDataSourceFactory(appContext)
            val mediaSourceFactory = DefaultMediaSourceFactory(appContext)
                .setDataSourceFactory(cacheDataSourceFactory)

            preloadPlayer1 = ExoPlayer.Builder(appContext)
                .setMediaSourceFactory(mediaSourceFactory)
                .setLoadControl(preloadLoadControl)
                .build().apply {
                    // These players only buffer, so prepare never starts playback.
                    playWhenReady = false
                    repeatMode = Player.REPEAT_MODE_OFF
                }
        }

        if (preloadPlayer2 == null) {
            val cacheDataSourceFactory =
                VideoCache.getCacheDataSourceFactory(appContext)
            val mediaSourceFactory = DefaultMediaSourceFactory(appContext)
                .setDataSourceFactory(cacheDataSourceFactory)

            preloadPlayer2 = ExoPlayer.Builder(appContext)
                .setMediaSourceFactory(mediaSourceFactory)
                .setLoadControl(preloadLoadControl)
                .build().apply {
                    playWhenReady = false
                    repeatMode = Player.REPEAT_MODE_OFF
                }
        }
    }

    /**
     * 对下两个视频进行预加载
     * @param urls 下两个视频的URL列表
     */
    @Synchronized
    fun preloadNext(context: Context, urls: List<String>) {
        // An empty list returns before any player is created.
        if (urls.isEmpty()) return

        ensurePlayers(context)

        // A missing or blank entry leaves that player's earlier item in place; for example, ["a"]
        // reloads only player 1.
        val url1 = urls.getOrNull(0)?.takeIf { it.isNotBlank() }
        if (url1 != null) {
            preloadPlayer1?.apply {
                // This replaces the player's previous item, and prepare then buffers up to the
                // load control's limit.
                setMediaItem(MediaItem.fromUri(url1))
                prepare()
            }
        }

        val url2 = urls.getOrNull(1)?.takeIf { it.isNotBlank() }
        if (url2 != null) {
            preloadPlayer2?.apply {
                setMediaItem(MediaItem.fromUri(url2))
                prepare()
            }
        }
    }
    
    /**
     * 释放预加载播放器
     */
    @Synchronized
    fun release() {
        preloadPlayer1?.release()
        // Setting the field to null lets ensurePlayers build a fresh instance later.
        preloadPlayer1 = null
        preloadPlayer2?.release()
        preloadPlayer2 = null
    }
}
