/*
 * Persists hot tags locally by handing them to TagStore.
 */
package com.welbenex.vision.app.ui.publish

import com.welbenex.vision.app.data.model.Tag
import com.welbenex.vision.app.data.store.TagStore

/**
 * 将热门标签保存到本地。
 */
private suspend fun saveHotTags(tags: List<Tag>) {
    TagStore.saveTags(tags)
}
