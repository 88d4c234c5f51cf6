/*
 * Turns touches on a video cell's click layer into playback control through the shared
 * VideoPlayerManager: a single tap toggles pause and resume and shows or hides the play/pause
 * icon, a double tap goes to a callback, and a long press keeps the video playing while held. The
 * long-press state lives in two flags. The gesture detector sets them, and they are cleared on
 * release or cancel by the touch listener, on reuse by bind, or by onRecycled. bind installs the
 * touch listener, so it must run before any touches are handled.
 */
package com.welbenex.vision.app.ui.videodetail

import android.content.res.ColorStateList
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.core.content.ContextCompat
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import androidx.recyclerview.widget.RecyclerView
import com.welbenex.vision.app.R
import com.welbenex.vision.app.data.model.Post

/**
 * 视频 RecyclerView ViewHolder
 * 管理：单击暂停/播放、双击、长按手势
 */
class VideoViewHolder(
    private val container: FrameLayout,
    private val onDoubleTap: (() -> Unit)? = null,
    private val onLongPressStart: (() -> Unit)? = null,
    private val onLongPressEnd: (() -> Unit)? = null
) : RecyclerView.ViewHolder(container) {

    val playerView: PlayerView = container.findViewById(R.id.video_player_view)
    private val clickLayer: View = container.findViewById(R.id.video_click_layer)
    private val playPauseIcon: ImageView = container.findViewById(R.id.play_pause_icon)

    /**
     * isLongPressing stops a long press from starting twice and lets release, rebinding or
     * recycling end it once; wasPlayingBeforeLongPress decides whether playback is paused again
     * when it ends.
     */
    private var isLongPressing = false
    private var wasPlayingBeforeLongPress = false

    private val gestureDetector = GestureDetector(container.context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            if (VideoPlayerManager.isPlaying) {
                VideoPlayerManager.pause()
                playPauseIcon.visibility = View.VISIBLE
            } else {
                VideoPlayerManager.resume()
                playPauseIcon.visibility = View.GONE
            }
            return true
        }

        override fun onDoubleTap(e: MotionEvent): Boolean {
            onDoubleTap?.invoke()
            return true
        }

        // The touch listener returns this result, so true on ACTION_DOWN makes the view keep
        // sending the later MOVE and UP events that taps and long presses need.
        override fun onDown(e: MotionEvent): Boolean = true

        override fun onLongPress(e: MotionEvent) {
            if (!isLongPressing) {
                isLongPressing = true
                // Recorded before resuming, so a video that was paused and only started by the
                // long press is paused again on release, with the icon shown.
                wasPlayingBeforeLongPress = VideoPlayerManager.isPlaying
                if (!VideoPlayerManager.isPlaying) {
                    VideoPlayerManager.resume()
                    playPauseIcon.visibility = View.GONE
                }
                onLongPressStart?.invoke()
            }
        }
    })

    fun bind(post: Post?) {
        // A long press still held from the previous item is only ended and reported here; its
        // earlier paused state is not restored.
        if (isLongPressing) {
            isLongPressing = false
            onLongPressEnd?.invoke()
        }

        playerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
        // 加载转圈使用品牌红色
        val bufferingIndicator = playerView.findViewById<View>(androidx.media3.ui.R.id.exo_buffering)
        (bufferingIndicator as? ProgressBar)?.indeterminateTintList = ColorStateList.valueOf(
            ContextCompat.getColor(container.context, R.color.brand_red)
        )

        clickLayer.setOnTouchListener { _, event ->
            val consumed = gestureDetector.onTouchEvent(event)

            // GestureDetector has no callback for the end of a long press, so the end is detected
            // here from the raw UP or CANCEL event.
            if (isLongPressing && (event.actionMasked == MotionEvent.ACTION_UP || event.actionMasked == MotionEvent.ACTION_CANCEL)) {
                isLongPressing = false
                onLongPressEnd?.invoke()

                if (!wasPlayingBeforeLongPress) {
                    VideoPlayerManager.pause()
                    playPauseIcon.visibility = View.VISIBLE
                }
            }

            consumed
        }

        // Every bind starts with the icon hidden, whatever the earlier item showed.
        playPauseIcon.visibility = View.GONE

        post?.videoUrl()
    }

    fun resetPlayPauseIcon() {
        playPauseIcon.visibility = View.GONE
    }

    /**
     * Ends an active long press the same way a finger release does, including pausing again when
     * the video was paused before.
     */
    fun onRecycled() {
        if (isLongPressing) {
            isLongPressing = false
            onLongPressEnd?.invoke()
            if (!wasPlayingBeforeLongPress) {
                VideoPlayerManager.pause()
                playPauseIcon.visibility = View.VISIBLE
            }
        }
    }
}
