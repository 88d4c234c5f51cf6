/*
 * Serializable record of a saved login that keeps its token next to cached profile fields and a
 * last-used timestamp.
 */
package com.welbenex.vision.app.data.model

import kotlinx.serialization.Serializable

/**
 * 已保存的账号条目。
 *
 * lastUsedAt: 最近一次使用的时间戳。
 */
@Serializable
data class SavedAccount(
    val userId: Int,
    val token: String,
    val nickname: String,
    val avatar: String? = null,
    val avatarSigned: String? = null,
    val followerCount: Int = 0,
    val lastUsedAt: Long = 0L
) {
    /**
     * Copies the nickname into both name and nickname; token and lastUsedAt stay behind.
     */
    fun toUser(): User = User(
        id = userId,
        name = nickname,
        nickname = nickname,
        avatar = avatar,
        avatarSigned = avatarSigned,
        followerCount = followerCount
    )
}
