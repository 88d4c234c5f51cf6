/*
 * Asks TagStore whether the cached hot tags have expired.
 */
package com.welbenex.vision.app.ui.publish

import com.welbenex.vision.app.data.store.TagStore

/**
 * 判断话题缓存是否过期
 */
suspend fun CreatePostViewModel.isTagCacheExpired(): Boolean {
    return TagStore.isExpired()
}
