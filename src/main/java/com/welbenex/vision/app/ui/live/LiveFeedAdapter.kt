/*
 * Gives a RecyclerView one player item per Live, and forwards clicks on each item's player surface
 * to an optional callback. updateLives swaps the backing list and chooses the narrowest
 * notification it can prove correct. getLive lets scroll code map a snapped position back to its
 * live.
 */
package com.welbenex.vision.app.ui.live

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar

import androidx.core.content.ContextCompat
import androidx.media3.ui.PlayerView
import androidx.recyclerview.widget.RecyclerView

import com.welbenex.vision.app.R
import com.welbenex.vision.app.data.model.Live

class LiveFeedAdapter(
    private var lives: List<Live>,
    private val onSurfaceClick: (() -> Unit)? = null,
) : RecyclerView.Adapter<LiveFeedAdapter.LiveViewHolder>() {

    override fun getItemCount(): Int = lives.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LiveViewHolder {
        val root = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_live_feed, parent, false) as FrameLayout
        return LiveViewHolder(root, onSurfaceClick)
    }

    override fun onBindViewHolder(holder: LiveViewHolder, position: Int) {
        holder.bind(lives.getOrNull(position))
    }

    /**
     * For example, ids [a, b] becoming [a, b, c, d] keeps the old prefix, so only positions 2 and
     * 3 are inserted. Ids [a, b] becoming [b, a] or [] fall through to a full refresh, and so does
     * any removal.
     */
    fun updateLives(newLives: List<Live>) {
        val oldLives = lives
        val oldCount = oldLives.size
        val oldIds = oldLives.map { it.id }
        val newIds = newLives.map { it.id }
        // The same ids in the same order mean no notification, even if other fields of a live
        // changed; the new lives are still kept for the next bind.
        if (oldIds == newIds) {
            lives = newLives
            return
        }

        lives = newLives
        val newCount = newLives.size
        if (oldCount == 0 && newCount > 0) {
            notifyDataSetChanged()
        } else if (newCount > oldCount && oldIds == newIds.take(oldCount)) {
            notifyItemRangeInserted(oldCount, newCount - oldCount)
        } else {
            notifyDataSetChanged()
        }
    }

    /**
     * Returns null, rather than throwing, for a position outside the current list.
     */
    fun getLive(position: Int): Live? = lives.getOrNull(position)

    class LiveViewHolder(
        container: FrameLayout,
        private val onSurfaceClick: (() -> Unit)?,
    ) : RecyclerView.ViewHolder(container) {
        // Looked up once per holder, so the same PlayerView is reused across binds.
        private val playerView: PlayerView = container.findViewById(R.id.live_player_view)

        fun getPlayerView(): PlayerView = playerView

        // Tints the buffering spinner with brand_red when that view exists and is a ProgressBar,
        // and routes player clicks to onSurfaceClick. A null callback makes clicks do nothing.
        fun bind(live: Live?) {
            val brandRedColor = ContextCompat.getColor(playerView.context, R.color.brand_red)
            (playerView.findViewById<View>(androidx.media3.ui.R.id.exo_buffering) as? ProgressBar)
                ?.indeterminateTintList = ColorStateList.valueOf(brandRedColor)
            playerView.setOnClickListener {
                onSurfaceClick?.invoke()
            }
        }
    }
}
