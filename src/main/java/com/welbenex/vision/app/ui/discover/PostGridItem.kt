/*
 * Renders one cell of a lazy staggered post grid. It reads the post at the given index, remembers
 * a click handler, and shows the post through ContentCard. Clicking a video post, when a video
 * callback exists, sends the loaded video ids, the post's position among them and the selected
 * tag. Any other click goes to onPostClick.
 */
package com.welbenex.vision.app.ui.discover

import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.paging.compose.LazyPagingItems
import com.welbenex.vision.app.data.model.Post
import com.welbenex.vision.app.ui.home.components.ContentCardKt

internal class PostGridItem(
    private val lazyPagingItems: LazyPagingItems<Post>,
    private val onVideoPostClick: ((Post, String, Int, String?, String?) -> Unit)?,
    private val state: DiscoverUiState,
    private val onPostClick: (Post) -> Unit
) : Function4<LazyStaggeredGridItemScope, Int, Composer, Int, Unit> {
    override fun invoke(
        itemScope: LazyStaggeredGridItemScope,
        index: Int,
        composer: Composer,
        changed: Int
    ) {
        var dirty = changed
        sourceInformation(composer, "C487@20188L1168,485@20088L1298:DiscoverScreen.kt#we1vlq")
        // When the caller has not reported whether index changed (bits 0x30 clear), the check is
        // done here: 32 marks the index as changed and 16 as unchanged.
        if ((dirty and 0x30) == 0) {
            dirty = dirty or (if (composer.changed(index)) 32 else 16)
        }
        // Skipping needs the masked bits to equal 144 and the composer to allow it. For example,
        // 0x80 and 16 set with 0x1 clear gives 0x90, which is 144.
        val force = dirty and 0x91
        if (force == 144 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    -1868398384,
                    dirty,
                    -1,
                    "com.welbenex.vision.app.ui.discover.DiscoverPostsGrid.<anonymous>.<anonymous>.<anonymous>.<anonymous> (DiscoverScreen.kt:483)"
                )
            }
            // Unlike peek, get reports the access to Paging so it can load further pages. A null
            // result is a placeholder and leaves the cell empty.
            val post = lazyPagingItems.get(index)
            if (post != null) {
                composer.startReplaceGroup(802062480)
                sourceInformation(
                    composer,
                    "CC(remember):DiscoverScreen.kt#9igjgp"
                )
                // The non-short-circuit or runs every changed check on each pass, so each
                // argument's slot stays recorded. Any change rebuilds the click lambda.
                val invalid =
                    ((composer.changedInstance(post) or composer.changed(this.onVideoPostClick)) or
                            composer.changedInstance(lazyPagingItems)) or
                            composer.changedInstance(this.state) or
                            composer.changed(this.onPostClick)

                val onVideoPostClick = this.onVideoPostClick
                val lazyPagingItems = this.lazyPagingItems

                var remembered: Any? = composer.rememberedValue()
                // Composer.Empty means nothing is remembered here yet, as on first composition.
                if (invalid || remembered === Composer.Empty) {
                    val function0: () -> Unit = {
                        if ((post.type == "video") && onVideoPostClick != null) {
                            // peek reads loaded items without starting loads. For example, [image,
                            // video 5, video 9] with a click on 9 gives "5,9" and index 1. A post
                            // that is not found gives -1, which is coerced to 0.
                            val postIds = (0 until lazyPagingItems.itemCount)
                                .mapNotNull { i -> lazyPagingItems.peek(i) }
                                .filter { videoPost -> videoPost.type == "video" }
                                .joinToString(",") { videoPost -> videoPost.id.toString() }

                            // Position of the clicked post among the video posts only
                            val videoIndex = (0 until lazyPagingItems.itemCount)
                                .mapNotNull { i -> lazyPagingItems.peek(i) }
                                .filter { videoPost -> videoPost.type == "video" }
                                .indexOfFirst { it.id == post.id }
                                .coerceAtLeast(0)

                            // The tag id and name are both null when no tag is selected.
                            val stateStr = if (this.state.selectedTag != null) {
                                this.state.selectedTag!!.id.toString()
                            } else {
                                null
                            }
                            val tag =
                                if (this.state.selectedTag != null) this.state.selectedTag!!.name
                                else null

                            onVideoPostClick.invoke(post, postIds, videoIndex, stateStr, tag)
                        } else {
                            this.onPostClick.invoke(post)
                        }
                        Unit

                    }
                    composer.updateRememberedValue(function0)
                    remembered = function0
                }

                val function0 = remembered as () -> Unit
                composer.endReplaceGroup()
                ContentCardKt.ContentCard(
                    post,
                    function0,
                    false,
                    null,
                    composer,
                    0,
                    12
                )
            }

            // Closes the trace section opened above, under the same check.
            if (isTraceInProgress()) {
                traceEventEnd()
            }

            return
        }
    }
}
