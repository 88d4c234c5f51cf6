/*
 * Maps between the User model and a flat Room row in the following_users table. toUser and
 * fromUser copy the same sixteen fields in opposite directions. Any field the entity does not
 * declare is dropped when a User is cached. A new field therefore has to be added to the entity
 * and to both mappings.
 */
package com.welbenex.vision.app.data.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.welbenex.vision.app.data.model.User

/**
 * The primary key is the user id alone, so the table holds at most one row per user id.
 */
@Entity(tableName = "following_users")
data class FollowingUserEntity(
    @PrimaryKey val id: Int,
    val name: String,
    val nickname: String?,
    val avatar: String?,
    val avatarSigned: String?,
    val cover: String?,
    val coverSigned: String?,
    val coverVideo: String?,
    val coverVideoSigned: String?,
    val bio: String?,
    val isVerified: Boolean,
    val postCount: Int,
    val followerCount: Int,
    val followingCount: Int,
    val likeCount: Int,
    val isFollowing: Boolean?
) {
    /**
     * Rebuilds the domain User field by field. isFollowing stays nullable here, so an unknown
     * follow state comes back as null rather than being turned into false.
     */
    fun toUser(): User = User(
        id = id,
        name = name,
        nickname = nickname,
        avatar = avatar,
        avatarSigned = avatarSigned,
        cover = cover,
        coverSigned = coverSigned,
        coverVideo = coverVideo,
        coverVideoSigned = coverVideoSigned,
        bio = bio,
        isVerified = isVerified,
        postCount = postCount,
        followerCount = followerCount,
        followingCount = followingCount,
        likeCount = likeCount,
        isFollowing = isFollowing
    )

    companion object {
        // Inverse of toUser: copies every field exactly as it is, with no defaults or trimming, so
        // nulls in the User stay null in the stored row.
        fun fromUser(user: User): FollowingUserEntity = FollowingUserEntity(
            id = user.id,
            name = user.name,
            nickname = user.nickname,
            avatar = user.avatar,
            avatarSigned = user.avatarSigned,
            cover = user.cover,
            coverSigned = user.coverSigned,
            coverVideo = user.coverVideo,
            coverVideoSigned = user.coverVideoSigned,
            bio = user.bio,
            isVerified = user.isVerified,
            postCount = user.postCount,
            followerCount = user.followerCount,
            followingCount = user.followingCount,
            likeCount = user.likeCount,
            isFollowing = user.isFollowing
        )
    }
}
