/*
 * Once a pager-style RecyclerView stops scrolling, finds the snapped item, records its position in
 * LiveDetailViewModel and attaches that live's playback to the item's PlayerView through
 * LivePlayerManager. Each step stops quietly when its lookup yields nothing: no snapped view, no
 * live at the position, no playable URL, or a holder that is not a LiveViewHolder.
 */
package com.welbenex.vision.app.ui.live

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

// LiveDetailScrollListener: binds the player to the snapped item once scrolling has settled
internal class LiveDetailScrollListener(
    private val snapHelper: PagerSnapHelper,
    private val layoutManager: LinearLayoutManager,
    private val adapter: LiveFeedAdapter,
    private val viewModel: LiveDetailViewModel,
) : RecyclerView.OnScrollListener() {
    /**
     * Only the idle state is handled, so binding runs once per settled scroll and not on every
     * dragging or settling frame.
     */
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            val centerView = snapHelper.findSnapView(layoutManager)
            if (centerView != null) {
                val position = layoutManager.getPosition(centerView)
                val live = adapter.getLive(position)
                if (live != null) {
                    // The index is stored before the URL check, so a live with nothing playable
                    // still becomes current.
                    viewModel.setCurrentIndex(position)
                    val playUrl = resolvePlayableUrl(live)
                    if (playUrl != null) {
                        val holder = recyclerView.findViewHolderForAdapterPosition(position)
                        if (holder is LiveFeedAdapter.LiveViewHolder) {
                            val playerView = holder.getPlayerView()
                            if (playerView != null) {
                                // The last argument is a callback that marks the live ended with
                                // reason playback_error.
                                LivePlayerManager.bind(
                                    playUrl,
                                    playerView,
                                    recyclerView.context,
                                    { viewModel.markLiveEnded("playback_error") },
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
