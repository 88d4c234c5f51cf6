/*
 * Stores the given tags in TagStore, the same store that loadCachedTags and isTagCacheExpired read
 * from.
 */
package com.welbenex.vision.app.ui.publish

import com.welbenex.vision.app.data.model.Tag
import com.welbenex.vision.app.data.store.TagStore

/**
 * 缓存热门话题
 */
suspend fun CreatePostViewModel.saveHotTags(tags: List<Tag>) {
    TagStore.saveTags(tags)
}
