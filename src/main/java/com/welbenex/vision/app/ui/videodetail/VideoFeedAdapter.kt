/*
 * Shows a vertical feed of posts, one VideoViewHolder per item inflated from item_video_feed, and
 * passes the double-tap and long-press callbacks to each holder. Binding any position near the end
 * of the list asks the caller for more posts. updatePosts swaps the list and picks the cheapest
 * notification: a range insert when posts were only appended, otherwise a full refresh.
 */
package com.welbenex.vision.app.ui.videodetail

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.recyclerview.widget.RecyclerView

import com.welbenex.vision.app.R
import com.welbenex.vision.app.data.model.Post

class VideoFeedAdapter(
    private var posts: List<Post>,
    private val onNeedLoadMore: (() -> Unit)?,
    private val onDoubleTap: (() -> Unit)? = null,
    private val onLongPressStart: (() -> Unit)? = null,
    private val onLongPressEnd: (() -> Unit)? = null
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int = posts.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_video_feed, parent, false) as FrameLayout
        return VideoViewHolder(view, onDoubleTap, onLongPressStart, onLongPressEnd)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as? VideoViewHolder)?.bind(posts.getOrNull(position))
        
        // 检查是否需要加载更多
        if (posts.size - position <= VIDEO_FEED_LOAD_MORE_THRESHOLD) {
            onNeedLoadMore?.invoke()
        }
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        super.onViewRecycled(holder)
        (holder as? VideoViewHolder)?.onRecycled()
    }

    /**
     * 更新数据
     */
    fun updatePosts(newPosts: List<Post>) {
        val oldIds = posts.map { it.id }
        val newIds = newPosts.map { it.id }
        // Same ids in the same order replace the list without notifying, so changed fields of an
        // existing post are not redrawn until that item is rebound.
        if (oldIds == newIds) {
            posts = newPosts
            return
        }

        val oldSize = posts.size
        val newSize = newPosts.size
        posts = newPosts

        when {
            oldSize == 0 && newSize > 0 -> {
                notifyDataSetChanged()
            }
            // Appends only: old ids [1,2] and new ids [1,2,3,4] insert 2 items at position 2.
            newSize > oldSize && oldIds == newIds.take(oldSize) -> {
                notifyItemRangeInserted(oldSize, newSize - oldSize)
            }
            else -> {
                notifyDataSetChanged()
            }
        }
    }

    fun getPost(position: Int): Post? = posts.getOrNull(position)
}
