/*
 * Writes one PostEntity into the posts table as a single upsert row. The base Room adapter
 * prepares the statement from createQuery and calls bind for each entity before stepping it. The
 * SQL fixes 44 columns, and bind fills the placeholders in that same left-to-right order. Booleans
 * become 0/1 integers, and nullable fields become SQL NULL rather than a default value.
 * PostPagingSourceByHotScore reads rows back with the reverse of this encoding.
 */
package com.welbenex.vision.app.data.db.dao

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement
import com.welbenex.vision.app.data.db.entity.PostEntity

/**
 * The adapter holds no state of its own, so one instance can bind any number of entities in turn.
 */
class PostEntityInsertAdapter : EntityInsertAdapter<PostEntity>() {
  /**
   * INSERT OR REPLACE makes a row that conflicts on a unique or primary-key constraint delete the
   * old row and take its place, so inserting the same post twice leaves one row. The column list
   * is the only place that fixes placeholder positions, so reordering it means renumbering every
   * bind call below.
   */
  protected override fun createQuery(): String =
      "INSERT OR REPLACE INTO `posts` (`id`,`type`,`title`,`content`,`coverImage`,`coverImageSigned`,`status`,`userStatus`,`location`,`latitude`,`longitude`,`allowComment`,`allowDownload`,`viewCount`,`likeCount`,`commentCount`,`favoriteCount`,`shareCount`,`hotScore`,`publishedAt`,`createdAt`,`updatedAt`,`deletedAt`,`isLiked`,`isFavorited`,`userId`,`userName`,`userNickname`,`userAvatar`,`userAvatarSigned`,`userCover`,`userCoverSigned`,`userCoverVideo`,`userCoverVideoSigned`,`userBio`,`userIsVerified`,`userPostCount`,`userFollowerCount`,`userFollowingCount`,`userLikeCount`,`userIsFollowing`,`mediaJson`,`tagsJson`,`topicsJson`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

  /**
   * Placeholder indices are 1-based and follow the column list, for example 1 is id, 19 is
   * hotScore and 44 is topicsJson. Every parameter is bound on each call, so no value carries over
   * from a previously bound entity.
   */
  protected override fun bind(statement: SQLiteStatement, entity: PostEntity) {
    // Int ids and counts are widened with toLong, which never loses a value.
    statement.bindLong(1, entity.id.toLong())
    statement.bindText(2, entity.type)
    // Copying the property into a local val lets the null check smart-cast it to String. A null
    // title is stored as SQL NULL, not as an empty string.
    val _tmpTitle: String? = entity.title
    if (_tmpTitle == null) {
      statement.bindNull(3)
    } else {
      statement.bindText(3, _tmpTitle)
    }
    val _tmpContent: String? = entity.content
    if (_tmpContent == null) {
      statement.bindNull(4)
    } else {
      statement.bindText(4, _tmpContent)
    }
    val _tmpCoverImage: String? = entity.coverImage
    if (_tmpCoverImage == null) {
      statement.bindNull(5)
    } else {
      statement.bindText(5, _tmpCoverImage)
    }
    val _tmpCoverImageSigned: String? = entity.coverImageSigned
    if (_tmpCoverImageSigned == null) {
      statement.bindNull(6)
    } else {
      statement.bindText(6, _tmpCoverImageSigned)
    }
    statement.bindText(7, entity.status)
    statement.bindText(8, entity.userStatus)
    val _tmpLocation: String? = entity.location
    if (_tmpLocation == null) {
      statement.bindNull(9)
    } else {
      statement.bindText(9, _tmpLocation)
    }
    // Coordinates go in as REAL. A missing coordinate stays NULL rather than becoming 0.0, which
    // would be a real position.
    val _tmpLatitude: Double? = entity.latitude
    if (_tmpLatitude == null) {
      statement.bindNull(10)
    } else {
      statement.bindDouble(10, _tmpLatitude)
    }
    val _tmpLongitude: Double? = entity.longitude
    if (_tmpLongitude == null) {
      statement.bindNull(11)
    } else {
      statement.bindDouble(11, _tmpLongitude)
    }
    // Booleans are stored as integers, so true binds 1 and false binds 0.
    val _tmp: Int = if (entity.allowComment) 1 else 0
    statement.bindLong(12, _tmp.toLong())
    val _tmp_1: Int = if (entity.allowDownload) 1 else 0
    statement.bindLong(13, _tmp_1.toLong())
    // Nullable counters keep null distinct from zero: a null viewCount binds NULL, while 0 binds
    // the integer 0.
    val _tmpViewCount: Int? = entity.viewCount
    if (_tmpViewCount == null) {
      statement.bindNull(14)
    } else {
      statement.bindLong(14, _tmpViewCount.toLong())
    }
    val _tmpLikeCount: Int? = entity.likeCount
    if (_tmpLikeCount == null) {
      statement.bindNull(15)
    } else {
      statement.bindLong(15, _tmpLikeCount.toLong())
    }
    val _tmpCommentCount: Int? = entity.commentCount
    if (_tmpCommentCount == null) {
      statement.bindNull(16)
    } else {
      statement.bindLong(16, _tmpCommentCount.toLong())
    }
    val _tmpFavoriteCount: Int? = entity.favoriteCount
    if (_tmpFavoriteCount == null) {
      statement.bindNull(17)
    } else {
      statement.bindLong(17, _tmpFavoriteCount.toLong())
    }
    val _tmpShareCount: Int? = entity.shareCount
    if (_tmpShareCount == null) {
      statement.bindNull(18)
    } else {
      statement.bindLong(18, _tmpShareCount.toLong())
    }
    // hotScore is non-null and is always bound as a double.
    statement.bindDouble(19, entity.hotScore)
    val _tmpPublishedAt: String? = entity.publishedAt
    if (_tmpPublishedAt == null) {
      statement.bindNull(20)
    } else {
      statement.bindText(20, _tmpPublishedAt)
    }
    // Timestamps are stored as the exact strings the entity holds, and nothing here parses or
    // normalises them.
    statement.bindText(21, entity.createdAt)
    statement.bindText(22, entity.updatedAt)
    val _tmpDeletedAt: String? = entity.deletedAt
    if (_tmpDeletedAt == null) {
      statement.bindNull(23)
    } else {
      statement.bindText(23, _tmpDeletedAt)
    }
    val _tmp_2: Int = if (entity.isLiked) 1 else 0
    statement.bindLong(24, _tmp_2.toLong())
    val _tmp_3: Int = if (entity.isFavorited) 1 else 0
    statement.bindLong(25, _tmp_3.toLong())
    statement.bindLong(26, entity.userId.toLong())
    statement.bindText(27, entity.userName)
    val _tmpUserNickname: String? = entity.userNickname
    if (_tmpUserNickname == null) {
      statement.bindNull(28)
    } else {
      statement.bindText(28, _tmpUserNickname)
    }
    val _tmpUserAvatar: String? = entity.userAvatar
    if (_tmpUserAvatar == null) {
      statement.bindNull(29)
    } else {
      statement.bindText(29, _tmpUserAvatar)
    }
    val _tmpUserAvatarSigned: String? = entity.userAvatarSigned
    if (_tmpUserAvatarSigned == null) {
      statement.bindNull(30)
    } else {
      statement.bindText(30, _tmpUserAvatarSigned)
    }
    val _tmpUserCover: String? = entity.userCover
    if (_tmpUserCover == null) {
      statement.bindNull(31)
    } else {
      statement.bindText(31, _tmpUserCover)
    }
    val _tmpUserCoverSigned: String? = entity.userCoverSigned
    if (_tmpUserCoverSigned == null) {
      statement.bindNull(32)
    } else {
      statement.bindText(32, _tmpUserCoverSigned)
    }
    val _tmpUserCoverVideo: String? = entity.userCoverVideo
    if (_tmpUserCoverVideo == null) {
      statement.bindNull(33)
    } else {
      statement.bindText(33, _tmpUserCoverVideo)
    }
    val _tmpUserCoverVideoSigned: String? = entity.userCoverVideoSigned
    if (_tmpUserCoverVideoSigned == null) {
      statement.bindNull(34)
    } else {
      statement.bindText(34, _tmpUserCoverVideoSigned)
    }
    val _tmpUserBio: String? = entity.userBio
    if (_tmpUserBio == null) {
      statement.bindNull(35)
    } else {
      statement.bindText(35, _tmpUserBio)
    }
    val _tmp_4: Int = if (entity.userIsVerified) 1 else 0
    statement.bindLong(36, _tmp_4.toLong())
    statement.bindLong(37, entity.userPostCount.toLong())
    statement.bindLong(38, entity.userFollowerCount.toLong())
    statement.bindLong(39, entity.userFollowingCount.toLong())
    statement.bindLong(40, entity.userLikeCount.toLong())
    // The field has three states that map onto one column: null binds NULL, true binds 1 and false
    // binds 0.
    val _tmpUserIsFollowing: Int? = entity.userIsFollowing?.let { if (it) 1 else 0 }
    if (_tmpUserIsFollowing == null) {
      statement.bindNull(41)
    } else {
      statement.bindLong(41, _tmpUserIsFollowing.toLong())
    }
    // The three JSON fields are non-null strings bound unchanged as text, so these columns are
    // never NULL after an insert.
    statement.bindText(42, entity.mediaJson)
    statement.bindText(43, entity.tagsJson)
    statement.bindText(44, entity.topicsJson)
  }
}
