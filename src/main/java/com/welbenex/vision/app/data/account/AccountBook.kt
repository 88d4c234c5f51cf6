/*
 * Pure functions over the account list: fromUser turns a login result into a SavedAccount, and the
 * others take the current list and return a new one. The caller owns the stored list and must save
 * whatever these return. Each function leaves its input list unchanged.
 */
package com.welbenex.vision.app.data.account

import com.welbenex.vision.app.data.model.SavedAccount
import com.welbenex.vision.app.data.model.User

/**
 * 账号簿纯逻辑：从登录返回的 User 构造存档、排序、去重、移除账号。
 */
object AccountBook {

    /**
     * 从登录返回的 [user] 与其 [token] 构造账号簿存档项。
     * 昵称兜底：优先 user.nickname，空则退回 user.name。
     */
    fun fromUser(user: User, token: String, lastUsedAt: Long): SavedAccount {
        // Picks the nickname: if it is null, empty or only spaces such as "  ", the user's name is
        // used instead.
        val nick = user.nickname?.ifBlank { null } ?: user.name
        return SavedAccount(
            userId = user.id,
            token = token,
            nickname = nick,
            avatar = user.avatar,
            avatarSigned = user.avatarSigned,
            followerCount = user.followerCount,
            lastUsedAt = lastUsedAt
        )
    }

    /**
     * 登录后 upsert：按 userId 去重（后来者覆盖：新 token / 新资料生效），
     * 无论是否当前账号都计入账号簿。
     */
    fun upsert(accounts: List<SavedAccount>, account: SavedAccount): List<SavedAccount> =
        accounts.filter { it.userId != account.userId } + account

    /**
     * 退出单个非当前账号：从账号簿移除。
     * 若 [userId] 是当前已登录的操作者账号，不可从此处移除，原样返回。
     */
    fun removeOther(accounts: List<SavedAccount>, userId: Int, currentUserId: Int): List<SavedAccount> {
        // Refuses to remove the signed-in account and hands back the same list instance, so the
        // caller sees no change.
        if (userId == currentUserId) return accounts
        // Drops every entry with this userId, including duplicates. An unknown id leaves the
        // contents unchanged.
        return accounts.filter { it.userId != userId }
    }

    /** 按 userId 移除（不区分当前/非当前；调用方需保证不删当前账号） */
    fun removeById(accounts: List<SavedAccount>, userId: Int): List<SavedAccount> =
        accounts.filter { it.userId != userId }

    /** 展示排序：当前账号置顶，其余按 lastUsedAt 降序 */
    fun sortedForDisplay(accounts: List<SavedAccount>, currentUserId: Int?): List<SavedAccount> =
        accounts.sortedWith(
            compareByDescending<SavedAccount> { it.userId == currentUserId }
                .thenByDescending { it.lastUsedAt }
        )
}
