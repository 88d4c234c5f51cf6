/*
 * A shared in-memory map from key to collection list, kept only for the life of the process.
 */
package com.welbenex.vision.app.data.cache

import com.welbenex.vision.app.data.model.Collection

/**
 * 草单列表进程内缓存。
 * - 首次加载后写入，再次进入时直接读缓存展示，避免重复请求
 */
object CollectionListCache {

    /** 用于「我的草单」缓存的 key */
    const val KEY_MY = 0

    /**
     * Nothing removes entries. put replaces the list stored for that key.
     */
    private val cache = mutableMapOf<Int, List<Collection>>()

    /** 获取缓存（无则返回 null） */
    @Synchronized
    fun get(key: Int): List<Collection>? {
        return cache[key]
    }

    /** 写入缓存 */
    @Synchronized
    fun put(key: Int, list: List<Collection>) {
        cache[key] = list
    }
}
