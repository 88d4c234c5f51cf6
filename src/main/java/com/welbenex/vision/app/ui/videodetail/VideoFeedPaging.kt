package com.welbenex.vision.app.ui.videodetail

/** 信息流分页大小 */
const val VIDEO_FEED_PAGE_SIZE = 10

/** 预取下一页的剩余条目阈值 */
const val VIDEO_FEED_LOAD_MORE_THRESHOLD = 3

/**
 * 解析"更多发现"请求应使用的标签。
 * tagId 为 0、名称为"推荐"或名称为空时使用默认信息流，不追加标签过滤；
 * 其他情况才按名称过滤。
 */
fun discoverLoadMoreTag(tagId: Int?, tagName: String?): String? {
    // Tag id 0 returns null even when a name is given.
    if (tagId == 0 || tagName == "推荐") return null
    if (tagName.isNullOrBlank()) return null
    return tagName
}

/**
 * 追加分页条目时的稳定 ID 去重。
 * 已存在的 ID 会被忽略。
 * [include] 返回 false 的条目会直接过滤。
 */
fun <T> unseenItems(
    existingIds: Set<Int>,
    items: List<T>,
    idOf: (T) -> Int,
    include: (T) -> Boolean
): List<T> {
    // Works on a copy so existingIds is never modified; duplicates within items are also dropped,
    // keeping the first.
    val seen = existingIds.toMutableSet()
    val result = mutableListOf<T>()
    for (item in items) {
        // Filtering runs before the id check, so an excluded item does not claim its id.
        if (!include(item)) continue
        val id = idOf(item)
        if (seen.add(id)) result += item
    }
    return result
}

/**
 * 按 ID 将 [updates] 中的条目替换到已加载的列表中，保持列表顺序不变。
 * [updates] 为空时原样返回当前列表。
 */
fun <T : Any> mergeById(
    current: List<T>,
    updates: Map<Int, T>,
    idOf: (T) -> Int
): List<T> {
    if (updates.isEmpty()) return current
    return current.map { item -> updates[idOf(item)] ?: item }
}

/**
 * E.g. page 2 of 3 has more; page 3 of 3 does not.
 */
fun pageHasMore(currentPage: Int, lastPage: Int): Boolean = currentPage < lastPage
