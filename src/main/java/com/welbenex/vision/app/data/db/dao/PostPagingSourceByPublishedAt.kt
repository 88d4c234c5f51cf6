/*
 * Loads one page of posts from the Room database into PostEntity objects for Paging. The
 * LimitOffsetPagingSource superclass turns the caller's query into a paged LIMIT/OFFSET query and
 * calls convertRows for each page. convertRows runs that query on the database held by the
 * PostDao_Impl, looks up every column by name once, then reads each row field by field into a
 * PostEntity. Each database column maps straight to one constructor argument, with integers turned
 * into booleans and NULL checks guarding the nullable fields.
 */
package com.welbenex.vision.app.data.db.dao

import androidx.room.RoomDatabase
import androidx.room.RoomRawQuery
import androidx.room.paging.LimitOffsetPagingSource
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.welbenex.vision.app.data.db.entity.PostEntity

/**
 * The suppressions cover the underscore-prefixed local names used throughout; the tables passed to
 * the superclass are the ones whose changes invalidate this source so Paging reloads.
 */
@Suppress("UNCHECKED_CAST", "LocalVariableName")
public class PostPagingSourceByPublishedAt(
  `query`: RoomRawQuery,
  public val __PostDao_Impl: PostDao_Impl,
  db: RoomDatabase,
  vararg tables: String,
) : LimitOffsetPagingSource<PostEntity>(query, db, *tables) {
  /**
   * Receives the query with LIMIT and OFFSET already added and returns the rows it yields, in
   * cursor order, as a fresh list.
   */
  protected override suspend fun convertRows(limitOffsetQuery: RoomRawQuery, itemCount: Int):
      List<PostEntity> {
    // Runs the block on a connection from the database held by the PostDao_Impl; the flags ask for
    // a read-only connection and no wrapping transaction.
    return performSuspending(__PostDao_Impl.__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(limitOffsetQuery.sql)
      // Arguments must be bound before the first step, because the statement reads whatever is
      // bound when it starts executing.
      limitOffsetQuery.getBindingFunction().invoke(_stmt)
      // The finally block closes the statement on every path, including when a column lookup below
      // throws.
      try {
        // Indices are resolved by name, so the SELECT may list the columns in any order; a missing
        // column throws here before any row is read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfContent: Int = getColumnIndexOrThrow(_stmt, "content")
        val _columnIndexOfCoverImage: Int = getColumnIndexOrThrow(_stmt, "coverImage")
        val _columnIndexOfCoverImageSigned: Int = getColumnIndexOrThrow(_stmt, "coverImageSigned")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfUserStatus: Int = getColumnIndexOrThrow(_stmt, "userStatus")
        val _columnIndexOfLocation: Int = getColumnIndexOrThrow(_stmt, "location")
        val _columnIndexOfLatitude: Int = getColumnIndexOrThrow(_stmt, "latitude")
        val _columnIndexOfLongitude: Int = getColumnIndexOrThrow(_stmt, "longitude")
        val _columnIndexOfAllowComment: Int = getColumnIndexOrThrow(_stmt, "allowComment")
        val _columnIndexOfAllowDownload: Int = getColumnIndexOrThrow(_stmt, "allowDownload")
        val _columnIndexOfViewCount: Int = getColumnIndexOrThrow(_stmt, "viewCount")
        val _columnIndexOfLikeCount: Int = getColumnIndexOrThrow(_stmt, "likeCount")
        val _columnIndexOfCommentCount: Int = getColumnIndexOrThrow(_stmt, "commentCount")
        val _columnIndexOfFavoriteCount: Int = getColumnIndexOrThrow(_stmt, "favoriteCount")
        val _columnIndexOfShareCount: Int = getColumnIndexOrThrow(_stmt, "shareCount")
        val _columnIndexOfHotScore: Int = getColumnIndexOrThrow(_stmt, "hotScore")
        val _columnIndexOfPublishedAt: Int = getColumnIndexOrThrow(_stmt, "publishedAt")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfDeletedAt: Int = getColumnIndexOrThrow(_stmt, "deletedAt")
        val _columnIndexOfIsLiked: Int = getColumnIndexOrThrow(_stmt, "isLiked")
        val _columnIndexOfIsFavorited: Int = getColumnIndexOrThrow(_stmt, "isFavorited")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfUserName: Int = getColumnIndexOrThrow(_stmt, "userName")
        val _columnIndexOfUserNickname: Int = getColumnIndexOrThrow(_stmt, "userNickname")
        val _columnIndexOfUserAvatar: Int = getColumnIndexOrThrow(_stmt, "userAvatar")
        val _columnIndexOfUserAvatarSigned: Int = getColumnIndexOrThrow(_stmt, "userAvatarSigned")
        val _columnIndexOfUserCover: Int = getColumnIndexOrThrow(_stmt, "userCover")
        val _columnIndexOfUserCoverSigned: Int = getColumnIndexOrThrow(_stmt, "userCoverSigned")
        val _columnIndexOfUserCoverVideo: Int = getColumnIndexOrThrow(_stmt, "userCoverVideo")
        val _columnIndexOfUserCoverVideoSigned: Int = getColumnIndexOrThrow(_stmt,
            "userCoverVideoSigned")
        val _columnIndexOfUserBio: Int = getColumnIndexOrThrow(_stmt, "userBio")
        val _columnIndexOfUserIsVerified: Int = getColumnIndexOrThrow(_stmt, "userIsVerified")
        val _columnIndexOfUserPostCount: Int = getColumnIndexOrThrow(_stmt, "userPostCount")
        val _columnIndexOfUserFollowerCount: Int = getColumnIndexOrThrow(_stmt, "userFollowerCount")
        val _columnIndexOfUserFollowingCount: Int = getColumnIndexOrThrow(_stmt,
            "userFollowingCount")
        val _columnIndexOfUserLikeCount: Int = getColumnIndexOrThrow(_stmt, "userLikeCount")
        val _columnIndexOfUserIsFollowing: Int = getColumnIndexOrThrow(_stmt, "userIsFollowing")
        val _columnIndexOfMediaJson: Int = getColumnIndexOrThrow(_stmt, "mediaJson")
        val _columnIndexOfTagsJson: Int = getColumnIndexOrThrow(_stmt, "tagsJson")
        val _columnIndexOfTopicsJson: Int = getColumnIndexOrThrow(_stmt, "topicsJson")
        // Stays empty if the query matches no rows, so an empty page comes back as an empty list,
        // not null.
        val _result: MutableList<PostEntity> = mutableListOf()
        // step moves to the next row and returns false after the last one, which ends the loop.
        while (_stmt.step()) {
          val _item: PostEntity
          val _tmpId: Int
          // SQLite integers come back as Long and are narrowed with toInt, which keeps only the
          // low 32 bits; 4294967297 would become 1.
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpType: String
          _tmpType = _stmt.getText(_columnIndexOfType)
          // Nullable text columns are checked with isNull first, so a NULL becomes null, while an
          // empty string stays an empty string.
          val _tmpTitle: String?
          if (_stmt.isNull(_columnIndexOfTitle)) {
            _tmpTitle = null
          } else {
            _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          }
          val _tmpContent: String?
          if (_stmt.isNull(_columnIndexOfContent)) {
            _tmpContent = null
          } else {
            _tmpContent = _stmt.getText(_columnIndexOfContent)
          }
          val _tmpCoverImage: String?
          if (_stmt.isNull(_columnIndexOfCoverImage)) {
            _tmpCoverImage = null
          } else {
            _tmpCoverImage = _stmt.getText(_columnIndexOfCoverImage)
          }
          val _tmpCoverImageSigned: String?
          if (_stmt.isNull(_columnIndexOfCoverImageSigned)) {
            _tmpCoverImageSigned = null
          } else {
            _tmpCoverImageSigned = _stmt.getText(_columnIndexOfCoverImageSigned)
          }
          // status and userStatus are read without a NULL check because the entity declares them
          // non-null.
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpUserStatus: String
          _tmpUserStatus = _stmt.getText(_columnIndexOfUserStatus)
          val _tmpLocation: String?
          if (_stmt.isNull(_columnIndexOfLocation)) {
            _tmpLocation = null
          } else {
            _tmpLocation = _stmt.getText(_columnIndexOfLocation)
          }
          // Checking NULL first keeps a missing coordinate as null apart from a real 0.0 latitude
          // or longitude.
          val _tmpLatitude: Double?
          if (_stmt.isNull(_columnIndexOfLatitude)) {
            _tmpLatitude = null
          } else {
            _tmpLatitude = _stmt.getDouble(_columnIndexOfLatitude)
          }
          val _tmpLongitude: Double?
          if (_stmt.isNull(_columnIndexOfLongitude)) {
            _tmpLongitude = null
          } else {
            _tmpLongitude = _stmt.getDouble(_columnIndexOfLongitude)
          }
          // Flags are stored as integers; 0 maps to false and any other value, such as 1 or 2,
          // maps to true.
          val _tmpAllowComment: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfAllowComment).toInt()
          _tmpAllowComment = _tmp != 0
          val _tmpAllowDownload: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfAllowDownload).toInt()
          _tmpAllowDownload = _tmp_1 != 0
          // The post counters are nullable, so a NULL count stays null instead of being read as 0.
          val _tmpViewCount: Int?
          if (_stmt.isNull(_columnIndexOfViewCount)) {
            _tmpViewCount = null
          } else {
            _tmpViewCount = _stmt.getLong(_columnIndexOfViewCount).toInt()
          }
          val _tmpLikeCount: Int?
          if (_stmt.isNull(_columnIndexOfLikeCount)) {
            _tmpLikeCount = null
          } else {
            _tmpLikeCount = _stmt.getLong(_columnIndexOfLikeCount).toInt()
          }
          val _tmpCommentCount: Int?
          if (_stmt.isNull(_columnIndexOfCommentCount)) {
            _tmpCommentCount = null
          } else {
            _tmpCommentCount = _stmt.getLong(_columnIndexOfCommentCount).toInt()
          }
          val _tmpFavoriteCount: Int?
          if (_stmt.isNull(_columnIndexOfFavoriteCount)) {
            _tmpFavoriteCount = null
          } else {
            _tmpFavoriteCount = _stmt.getLong(_columnIndexOfFavoriteCount).toInt()
          }
          val _tmpShareCount: Int?
          if (_stmt.isNull(_columnIndexOfShareCount)) {
            _tmpShareCount = null
          } else {
            _tmpShareCount = _stmt.getLong(_columnIndexOfShareCount).toInt()
          }
          // hotScore is a non-null Double and is read directly with no NULL check.
          val _tmpHotScore: Double
          _tmpHotScore = _stmt.getDouble(_columnIndexOfHotScore)
          // publishedAt stays null when the column is NULL; createdAt and updatedAt below are
          // non-null and read directly.
          val _tmpPublishedAt: String?
          if (_stmt.isNull(_columnIndexOfPublishedAt)) {
            _tmpPublishedAt = null
          } else {
            _tmpPublishedAt = _stmt.getText(_columnIndexOfPublishedAt)
          }
          val _tmpCreatedAt: String
          _tmpCreatedAt = _stmt.getText(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: String
          _tmpUpdatedAt = _stmt.getText(_columnIndexOfUpdatedAt)
          val _tmpDeletedAt: String?
          if (_stmt.isNull(_columnIndexOfDeletedAt)) {
            _tmpDeletedAt = null
          } else {
            _tmpDeletedAt = _stmt.getText(_columnIndexOfDeletedAt)
          }
          // isLiked and isFavorited use the same zero-is-false rule as the allow flags above.
          val _tmpIsLiked: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfIsLiked).toInt()
          _tmpIsLiked = _tmp_2 != 0
          val _tmpIsFavorited: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfIsFavorited).toInt()
          _tmpIsFavorited = _tmp_3 != 0
          // userId is narrowed from Long to Int the same way as the post id.
          val _tmpUserId: Int
          _tmpUserId = _stmt.getLong(_columnIndexOfUserId).toInt()
          val _tmpUserName: String
          _tmpUserName = _stmt.getText(_columnIndexOfUserName)
          val _tmpUserNickname: String?
          if (_stmt.isNull(_columnIndexOfUserNickname)) {
            _tmpUserNickname = null
          } else {
            _tmpUserNickname = _stmt.getText(_columnIndexOfUserNickname)
          }
          val _tmpUserAvatar: String?
          if (_stmt.isNull(_columnIndexOfUserAvatar)) {
            _tmpUserAvatar = null
          } else {
            _tmpUserAvatar = _stmt.getText(_columnIndexOfUserAvatar)
          }
          val _tmpUserAvatarSigned: String?
          if (_stmt.isNull(_columnIndexOfUserAvatarSigned)) {
            _tmpUserAvatarSigned = null
          } else {
            _tmpUserAvatarSigned = _stmt.getText(_columnIndexOfUserAvatarSigned)
          }
          val _tmpUserCover: String?
          if (_stmt.isNull(_columnIndexOfUserCover)) {
            _tmpUserCover = null
          } else {
            _tmpUserCover = _stmt.getText(_columnIndexOfUserCover)
          }
          val _tmpUserCoverSigned: String?
          if (_stmt.isNull(_columnIndexOfUserCoverSigned)) {
            _tmpUserCoverSigned = null
          } else {
            _tmpUserCoverSigned = _stmt.getText(_columnIndexOfUserCoverSigned)
          }
          val _tmpUserCoverVideo: String?
          if (_stmt.isNull(_columnIndexOfUserCoverVideo)) {
            _tmpUserCoverVideo = null
          } else {
            _tmpUserCoverVideo = _stmt.getText(_columnIndexOfUserCoverVideo)
          }
          val _tmpUserCoverVideoSigned: String?
          if (_stmt.isNull(_columnIndexOfUserCoverVideoSigned)) {
            _tmpUserCoverVideoSigned = null
          } else {
            _tmpUserCoverVideoSigned = _stmt.getText(_columnIndexOfUserCoverVideoSigned)
          }
          val _tmpUserBio: String?
          if (_stmt.isNull(_columnIndexOfUserBio)) {
            _tmpUserBio = null
          } else {
            _tmpUserBio = _stmt.getText(_columnIndexOfUserBio)
          }
          val _tmpUserIsVerified: Boolean
          val _tmp_4: Int
          _tmp_4 = _stmt.getLong(_columnIndexOfUserIsVerified).toInt()
          _tmpUserIsVerified = _tmp_4 != 0
          // Unlike the post counters, the user counters are non-null and read without a NULL
          // check.
          val _tmpUserPostCount: Int
          _tmpUserPostCount = _stmt.getLong(_columnIndexOfUserPostCount).toInt()
          val _tmpUserFollowerCount: Int
          _tmpUserFollowerCount = _stmt.getLong(_columnIndexOfUserFollowerCount).toInt()
          val _tmpUserFollowingCount: Int
          _tmpUserFollowingCount = _stmt.getLong(_columnIndexOfUserFollowingCount).toInt()
          val _tmpUserLikeCount: Int
          _tmpUserLikeCount = _stmt.getLong(_columnIndexOfUserLikeCount).toInt()
          // userIsFollowing has three states: NULL gives null, 0 gives false, and any other
          // integer gives true.
          val _tmpUserIsFollowing: Boolean?
          val _tmp_5: Int?
          if (_stmt.isNull(_columnIndexOfUserIsFollowing)) {
            _tmp_5 = null
          } else {
            _tmp_5 = _stmt.getLong(_columnIndexOfUserIsFollowing).toInt()
          }
          _tmpUserIsFollowing = _tmp_5?.let { it != 0 }
          // The JSON columns are returned as raw text; nothing here parses them.
          val _tmpMediaJson: String
          _tmpMediaJson = _stmt.getText(_columnIndexOfMediaJson)
          val _tmpTagsJson: String
          _tmpTagsJson = _stmt.getText(_columnIndexOfTagsJson)
          val _tmpTopicsJson: String
          _tmpTopicsJson = _stmt.getText(_columnIndexOfTopicsJson)
          // Arguments are passed by position, so their order must match the PostEntity constructor
          // exactly; a swapped pair of same-typed fields would still compile.
          _item = PostEntity(_tmpId,_tmpType,_tmpTitle,_tmpContent,_tmpCoverImage,_tmpCoverImageSigned,_tmpStatus,_tmpUserStatus,_tmpLocation,_tmpLatitude,_tmpLongitude,_tmpAllowComment,_tmpAllowDownload,_tmpViewCount,_tmpLikeCount,_tmpCommentCount,_tmpFavoriteCount,_tmpShareCount,_tmpHotScore,_tmpPublishedAt,_tmpCreatedAt,_tmpUpdatedAt,_tmpDeletedAt,_tmpIsLiked,_tmpIsFavorited,_tmpUserId,_tmpUserName,_tmpUserNickname,_tmpUserAvatar,_tmpUserAvatarSigned,_tmpUserCover,_tmpUserCoverSigned,_tmpUserCoverVideo,_tmpUserCoverVideoSigned,_tmpUserBio,_tmpUserIsVerified,_tmpUserPostCount,_tmpUserFollowerCount,_tmpUserFollowingCount,_tmpUserLikeCount,_tmpUserIsFollowing,_tmpMediaJson,_tmpTagsJson,_tmpTopicsJson)
          _result.add(_item)
        }
        // The list is the last expression of the block, so performSuspending returns it as the
        // page.
        _result
      } finally {
        // Closing releases the prepared statement before the connection goes back for reuse.
        _stmt.close()
      }
    }
  }
}
