/*
 * Stores and reads cached posts in the SQLite table following_posts through Room, where each row
 * carries a feedKey string that splits the table into separate feeds. insertAll writes a batch
 * through one shared insert adapter, which binds each entity's 45 fields into a replacing INSERT.
 * pagingSource reads one feed page by page in descending publishedAt order and rebuilds each row
 * as a FollowingPostEntity. countByFeedKey and clearByFeedKey count or delete the rows of one
 * feed. All methods run on the RoomDatabase given at construction, so the insert's column list,
 * its bind indices and the reader's constructor arguments must stay in the same order.
 */
package com.welbenex.vision.app.data.db.dao

import androidx.paging.PagingSource
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.RoomRawQuery
import androidx.room.paging.LimitOffsetPagingSource
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.welbenex.vision.app.data.db.entity.FollowingPostEntity
import kotlin.reflect.KClass

@Suppress(
  "CAST_NEVER_SUCCEEDS",
  "ArrayInDataClass",
  "LocalVariableName",
  "RedundantVisibilityModifier",
)
/**
 * Room implementation of FollowingPostDao; it holds no state of its own beyond the database handle
 * and the prebuilt insert adapter, so one instance can serve all callers of the DAO.
 */
public class FollowingPostDao_Impl(
  __db: RoomDatabase,
) : FollowingPostDao {
  /**
   * Database every query runs against; each method passes it to performSuspending, which supplies
   * the connection used inside the block.
   */
  private val __db: RoomDatabase

  /**
   * Built once in init and reused by every insertAll call, so the INSERT text and the binding
   * logic are not rebuilt per batch.
   */
  private val __insertAdapterOfFollowingPostEntity: EntityInsertAdapter<FollowingPostEntity>
  init {
    this.__db = __db
    // Adapter whose insert call prepares createQuery's SQL and runs bind once per entity in the
    // list it is given.
    this.__insertAdapterOfFollowingPostEntity = object : EntityInsertAdapter<FollowingPostEntity>()
        {
      // Lists 45 columns and 45 placeholders; placeholder N receives whatever bind passes at index
      // N, so adding or reordering a column means changing both this string and every index in
      // bind. OR REPLACE makes a row that clashes with an existing row on a unique or primary key
      // replace that row rather than fail the batch.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `following_posts` (`id`,`feedKey`,`type`,`title`,`content`,`coverImage`,`coverImageSigned`,`status`,`userStatus`,`location`,`latitude`,`longitude`,`allowComment`,`allowDownload`,`viewCount`,`likeCount`,`commentCount`,`favoriteCount`,`shareCount`,`hotScore`,`publishedAt`,`createdAt`,`updatedAt`,`deletedAt`,`isLiked`,`isFavorited`,`userId`,`userName`,`userNickname`,`userAvatar`,`userAvatarSigned`,`userCover`,`userCoverSigned`,`userCoverVideo`,`userCoverVideoSigned`,`userBio`,`userIsVerified`,`userPostCount`,`userFollowerCount`,`userFollowingCount`,`userLikeCount`,`userIsFollowing`,`mediaJson`,`tagsJson`,`topicsJson`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: FollowingPostEntity) {
        // SQLite bind indices start at 1, so index 1 is the first column, id, and each later index
        // follows the column list above in order.
        statement.bindLong(1, entity.id.toLong())
        statement.bindText(2, entity.feedKey)
        statement.bindText(3, entity.type)
        // Nullable fields bind SQL NULL when absent rather than an empty string, so readers can
        // tell a missing title from an empty one; the same pattern repeats for every nullable
        // column below.
        val _tmpTitle: String? = entity.title
        if (_tmpTitle == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpTitle)
        }
        val _tmpContent: String? = entity.content
        if (_tmpContent == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpContent)
        }
        val _tmpCoverImage: String? = entity.coverImage
        if (_tmpCoverImage == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpCoverImage)
        }
        val _tmpCoverImageSigned: String? = entity.coverImageSigned
        if (_tmpCoverImageSigned == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpCoverImageSigned)
        }
        statement.bindText(8, entity.status)
        statement.bindText(9, entity.userStatus)
        val _tmpLocation: String? = entity.location
        if (_tmpLocation == null) {
          statement.bindNull(10)
        } else {
          statement.bindText(10, _tmpLocation)
        }
        // Coordinates are bound as REAL values; a post with no location keeps both as NULL rather
        // than 0.0, which would be a real point.
        val _tmpLatitude: Double? = entity.latitude
        if (_tmpLatitude == null) {
          statement.bindNull(11)
        } else {
          statement.bindDouble(11, _tmpLatitude)
        }
        val _tmpLongitude: Double? = entity.longitude
        if (_tmpLongitude == null) {
          statement.bindNull(12)
        } else {
          statement.bindDouble(12, _tmpLongitude)
        }
        // SQLite has no boolean type, so flags are stored as the integers 1 and 0; the reader maps
        // any non-zero value back to true.
        val _tmp: Int = if (entity.allowComment) 1 else 0
        statement.bindLong(13, _tmp.toLong())
        val _tmp_1: Int = if (entity.allowDownload) 1 else 0
        statement.bindLong(14, _tmp_1.toLong())
        // The per-post counters are nullable, so an unknown count stays NULL here instead of
        // becoming 0.
        val _tmpViewCount: Int? = entity.viewCount
        if (_tmpViewCount == null) {
          statement.bindNull(15)
        } else {
          statement.bindLong(15, _tmpViewCount.toLong())
        }
        val _tmpLikeCount: Int? = entity.likeCount
        if (_tmpLikeCount == null) {
          statement.bindNull(16)
        } else {
          statement.bindLong(16, _tmpLikeCount.toLong())
        }
        val _tmpCommentCount: Int? = entity.commentCount
        if (_tmpCommentCount == null) {
          statement.bindNull(17)
        } else {
          statement.bindLong(17, _tmpCommentCount.toLong())
        }
        val _tmpFavoriteCount: Int? = entity.favoriteCount
        if (_tmpFavoriteCount == null) {
          statement.bindNull(18)
        } else {
          statement.bindLong(18, _tmpFavoriteCount.toLong())
        }
        val _tmpShareCount: Int? = entity.shareCount
        if (_tmpShareCount == null) {
          statement.bindNull(19)
        } else {
          statement.bindLong(19, _tmpShareCount.toLong())
        }
        // hotScore is non-null and always bound as a REAL, unlike the nullable counters before it.
        statement.bindDouble(20, entity.hotScore)
        val _tmpPublishedAt: String? = entity.publishedAt
        if (_tmpPublishedAt == null) {
          statement.bindNull(21)
        } else {
          statement.bindText(21, _tmpPublishedAt)
        }
        statement.bindText(22, entity.createdAt)
        statement.bindText(23, entity.updatedAt)
        val _tmpDeletedAt: String? = entity.deletedAt
        if (_tmpDeletedAt == null) {
          statement.bindNull(24)
        } else {
          statement.bindText(24, _tmpDeletedAt)
        }
        // isLiked and isFavorited follow the same 1/0 encoding as allowComment and allowDownload.
        val _tmp_2: Int = if (entity.isLiked) 1 else 0
        statement.bindLong(25, _tmp_2.toLong())
        val _tmp_3: Int = if (entity.isFavorited) 1 else 0
        statement.bindLong(26, _tmp_3.toLong())
        statement.bindLong(27, entity.userId.toLong())
        statement.bindText(28, entity.userName)
        val _tmpUserNickname: String? = entity.userNickname
        if (_tmpUserNickname == null) {
          statement.bindNull(29)
        } else {
          statement.bindText(29, _tmpUserNickname)
        }
        val _tmpUserAvatar: String? = entity.userAvatar
        if (_tmpUserAvatar == null) {
          statement.bindNull(30)
        } else {
          statement.bindText(30, _tmpUserAvatar)
        }
        val _tmpUserAvatarSigned: String? = entity.userAvatarSigned
        if (_tmpUserAvatarSigned == null) {
          statement.bindNull(31)
        } else {
          statement.bindText(31, _tmpUserAvatarSigned)
        }
        val _tmpUserCover: String? = entity.userCover
        if (_tmpUserCover == null) {
          statement.bindNull(32)
        } else {
          statement.bindText(32, _tmpUserCover)
        }
        val _tmpUserCoverSigned: String? = entity.userCoverSigned
        if (_tmpUserCoverSigned == null) {
          statement.bindNull(33)
        } else {
          statement.bindText(33, _tmpUserCoverSigned)
        }
        val _tmpUserCoverVideo: String? = entity.userCoverVideo
        if (_tmpUserCoverVideo == null) {
          statement.bindNull(34)
        } else {
          statement.bindText(34, _tmpUserCoverVideo)
        }
        val _tmpUserCoverVideoSigned: String? = entity.userCoverVideoSigned
        if (_tmpUserCoverVideoSigned == null) {
          statement.bindNull(35)
        } else {
          statement.bindText(35, _tmpUserCoverVideoSigned)
        }
        val _tmpUserBio: String? = entity.userBio
        if (_tmpUserBio == null) {
          statement.bindNull(36)
        } else {
          statement.bindText(36, _tmpUserBio)
        }
        val _tmp_4: Int = if (entity.userIsVerified) 1 else 0
        statement.bindLong(37, _tmp_4.toLong())
        // Author statistics are non-null Ints widened to Long for binding; these carry no NULL
        // branch, unlike the post counters.
        statement.bindLong(38, entity.userPostCount.toLong())
        statement.bindLong(39, entity.userFollowerCount.toLong())
        statement.bindLong(40, entity.userFollowingCount.toLong())
        statement.bindLong(41, entity.userLikeCount.toLong())
        // userIsFollowing has three states: true binds 1, false binds 0, and null binds SQL NULL,
        // so "not known" stays distinct from "not following".
        val _tmpUserIsFollowing: Boolean? = entity.userIsFollowing
        val _tmp_5: Int? = _tmpUserIsFollowing?.let { if (it) 1 else 0 }
        if (_tmp_5 == null) {
          statement.bindNull(42)
        } else {
          statement.bindLong(42, _tmp_5.toLong())
        }
        // The media, tag and topic lists are stored as already-serialised JSON text; this class
        // neither parses nor checks that text.
        statement.bindText(43, entity.mediaJson)
        statement.bindText(44, entity.tagsJson)
        statement.bindText(45, entity.topicsJson)
      }
    }
  }

  /**
   * Runs as a write in a transaction (read-only false, transaction true), so a batch is stored
   * whole or not at all if any row fails; an empty list prepares the statement but writes no row.
   */
  public override suspend fun insertAll(posts: List<FollowingPostEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfFollowingPostEntity.insert(_connection, posts)
  }

  /**
   * Returns a fresh paging source over one feed; each call builds a new query object bound to the
   * given feedKey.
   */
  public override fun pagingSource(feedKey: String): PagingSource<Int, FollowingPostEntity> {
    // SQLite sorts NULL before any value in ascending order, so with DESC posts whose publishedAt
    // is NULL come last. Text compares character by character, so the order is chronological only
    // if every timestamp uses one sortable format; rows with equal publishedAt have no set order
    // among themselves.
    val _sql: String = "SELECT * FROM following_posts WHERE feedKey = ? ORDER BY publishedAt DESC"
    // The lambda holds the binding rather than a bound statement, so each page's query can apply
    // feedKey again to a freshly prepared statement.
    val _statement: RoomRawQuery = RoomRawQuery(_sql) {
      it.bindText(1, feedKey)
    }
    // Room's limit/offset source appends LIMIT and OFFSET to the base query for each page and
    // watches the named table, so writes to following_posts invalidate the source and the pager
    // loads a new one.
    return object : LimitOffsetPagingSource<FollowingPostEntity>(_statement, __db, "following_posts") {
      /**
       * Reads one page as a read-only step with no transaction (read-only true, transaction
       * false), preparing the page query, running its bindings, and turning every returned row
       * into an entity.
       */
      protected override suspend fun convertRows(limitOffsetQuery: RoomRawQuery, itemCount: Int): List<FollowingPostEntity> = performSuspending(__db, true, false) { _connection ->
        val _stmt: SQLiteStatement = _connection.prepare(limitOffsetQuery.sql)
        // The page query's binding function applies the feedKey bound in pagingSource plus any
        // values the paging source adds for the page limits; without it the placeholders would run
        // as NULL and match nothing.
        limitOffsetQuery.getBindingFunction().invoke(_stmt)
        try {
          // Column positions are looked up by name once per page, before the row loop.
          // getColumnIndexOrThrow throws if a name is absent from the result, so renaming a column
          // in the table without updating these names fails at read time.
          val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
          val _columnIndexOfFeedKey: Int = getColumnIndexOrThrow(_stmt, "feedKey")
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
          val _columnIndexOfUserCoverVideoSigned: Int = getColumnIndexOrThrow(_stmt, "userCoverVideoSigned")
          val _columnIndexOfUserBio: Int = getColumnIndexOrThrow(_stmt, "userBio")
          val _columnIndexOfUserIsVerified: Int = getColumnIndexOrThrow(_stmt, "userIsVerified")
          val _columnIndexOfUserPostCount: Int = getColumnIndexOrThrow(_stmt, "userPostCount")
          val _columnIndexOfUserFollowerCount: Int = getColumnIndexOrThrow(_stmt, "userFollowerCount")
          val _columnIndexOfUserFollowingCount: Int = getColumnIndexOrThrow(_stmt, "userFollowingCount")
          val _columnIndexOfUserLikeCount: Int = getColumnIndexOrThrow(_stmt, "userLikeCount")
          val _columnIndexOfUserIsFollowing: Int = getColumnIndexOrThrow(_stmt, "userIsFollowing")
          val _columnIndexOfMediaJson: Int = getColumnIndexOrThrow(_stmt, "mediaJson")
          val _columnIndexOfTagsJson: Int = getColumnIndexOrThrow(_stmt, "tagsJson")
          val _columnIndexOfTopicsJson: Int = getColumnIndexOrThrow(_stmt, "topicsJson")
          // Collects the page in the order rows come back, which is the ORDER BY order; a page
          // past the end yields an empty list.
          val _result: MutableList<FollowingPostEntity> = mutableListOf()
          // step advances to the next row and returns false once the rows run out, which ends the
          // loop.
          while (_stmt.step()) {
            val _item: FollowingPostEntity
            val _tmpId: Int
            // Integers come back as Long and are narrowed with toInt, which keeps only the low 32
            // bits: a stored 4294967297 (2^32 + 1) would read back as 1.
            _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
            val _tmpFeedKey: String
            _tmpFeedKey = _stmt.getText(_columnIndexOfFeedKey)
            val _tmpType: String
            _tmpType = _stmt.getText(_columnIndexOfType)
            // Each nullable column is checked with isNull before reading, so SQL NULL becomes
            // Kotlin null rather than a default value such as an empty string or 0.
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
            // Flags read back with != 0, so the stored 1 is true, 0 is false, and any other
            // non-zero integer also counts as true.
            val _tmpAllowComment: Boolean
            val _tmp: Int
            _tmp = _stmt.getLong(_columnIndexOfAllowComment).toInt()
            _tmpAllowComment = _tmp != 0
            val _tmpAllowDownload: Boolean
            val _tmp_1: Int
            _tmp_1 = _stmt.getLong(_columnIndexOfAllowDownload).toInt()
            _tmpAllowDownload = _tmp_1 != 0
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
            val _tmpHotScore: Double
            _tmpHotScore = _stmt.getDouble(_columnIndexOfHotScore)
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
            val _tmpIsLiked: Boolean
            val _tmp_2: Int
            _tmp_2 = _stmt.getLong(_columnIndexOfIsLiked).toInt()
            _tmpIsLiked = _tmp_2 != 0
            val _tmpIsFavorited: Boolean
            val _tmp_3: Int
            _tmp_3 = _stmt.getLong(_columnIndexOfIsFavorited).toInt()
            _tmpIsFavorited = _tmp_3 != 0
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
            val _tmpUserPostCount: Int
            _tmpUserPostCount = _stmt.getLong(_columnIndexOfUserPostCount).toInt()
            val _tmpUserFollowerCount: Int
            _tmpUserFollowerCount = _stmt.getLong(_columnIndexOfUserFollowerCount).toInt()
            val _tmpUserFollowingCount: Int
            _tmpUserFollowingCount = _stmt.getLong(_columnIndexOfUserFollowingCount).toInt()
            val _tmpUserLikeCount: Int
            _tmpUserLikeCount = _stmt.getLong(_columnIndexOfUserLikeCount).toInt()
            val _tmpUserIsFollowing: Boolean?
            val _tmp_5: Int?
            if (_stmt.isNull(_columnIndexOfUserIsFollowing)) {
              _tmp_5 = null
            } else {
              _tmp_5 = _stmt.getLong(_columnIndexOfUserIsFollowing).toInt()
            }
            // Only a non-null integer goes through the != 0 test; a NULL column gives null,
            // keeping the three states that bind wrote.
            _tmpUserIsFollowing = _tmp_5?.let { it != 0 }
            val _tmpMediaJson: String
            _tmpMediaJson = _stmt.getText(_columnIndexOfMediaJson)
            val _tmpTagsJson: String
            _tmpTagsJson = _stmt.getText(_columnIndexOfTagsJson)
            val _tmpTopicsJson: String
            _tmpTopicsJson = _stmt.getText(_columnIndexOfTopicsJson)
            // Arguments are passed by position, so their order must match the entity's constructor
            // parameters exactly; a swap between two fields of the same type, such as title and
            // content, would compile and silently mix the values.
            _item = FollowingPostEntity(_tmpId,_tmpFeedKey,_tmpType,_tmpTitle,_tmpContent,_tmpCoverImage,_tmpCoverImageSigned,_tmpStatus,_tmpUserStatus,_tmpLocation,_tmpLatitude,_tmpLongitude,_tmpAllowComment,_tmpAllowDownload,_tmpViewCount,_tmpLikeCount,_tmpCommentCount,_tmpFavoriteCount,_tmpShareCount,_tmpHotScore,_tmpPublishedAt,_tmpCreatedAt,_tmpUpdatedAt,_tmpDeletedAt,_tmpIsLiked,_tmpIsFavorited,_tmpUserId,_tmpUserName,_tmpUserNickname,_tmpUserAvatar,_tmpUserAvatarSigned,_tmpUserCover,_tmpUserCoverSigned,_tmpUserCoverVideo,_tmpUserCoverVideoSigned,_tmpUserBio,_tmpUserIsVerified,_tmpUserPostCount,_tmpUserFollowerCount,_tmpUserFollowingCount,_tmpUserLikeCount,_tmpUserIsFollowing,_tmpMediaJson,_tmpTagsJson,_tmpTopicsJson)
            _result.add(_item)
          }
          _result
        } finally {
          // The statement is closed in finally, so it is released even when a column lookup or a
          // read throws partway through the page.
          _stmt.close()
        }
      }
    }
  }

  /**
   * Counts the rows of one feed as a read-only step, returning 0 for a feedKey with no rows.
   */
  public override suspend fun countByFeedKey(feedKey: String): Int {
    val _sql: String = "SELECT COUNT(*) FROM following_posts WHERE feedKey = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, feedKey)
        val _result: Int
        // COUNT(*) yields one row even when nothing matches, so the first step normally succeeds
        // with 0; the else branch covers a step that yields no row at all.
        if (_stmt.step()) {
          // Column 0 is the only column in the result; its Long value is narrowed to Int with the
          // same 32-bit truncation as the row reader.
          _result = _stmt.getLong(0).toInt()
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes every row of one feed as a write in a transaction; other feeds' rows are left
   * untouched, and a feedKey with no rows deletes nothing and does not fail.
   */
  public override suspend fun clearByFeedKey(feedKey: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM following_posts WHERE feedKey = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, feedKey)
      // A single step runs the DELETE to completion, since it returns no rows; use then closes the
      // statement even if the step throws.
      _stmt.step()
    }
  }

  public companion object {
    /**
     * Returns an empty list, since every column here maps straight to a String, Int, Double or
     * Boolean binding without a type converter.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
