/*
 * Returns TagStore's cached tag list, passing the nullable result straight through.
 */
package com.welbenex.vision.app.ui.publish

import com.welbenex.vision.app.data.model.Tag
import com.welbenex.vision.app.data.store.TagStore

/**
 * 加载缓存话题
 */
suspend fun CreatePostViewModel.loadCachedTags(): List<Tag>? {
    return TagStore.getTags()
}
