/*
 * Stores and reads cached posts in the SQLite table posts through Room, flattening each
 * PostEntity, including its author's profile fields and three JSON text fields, into 44 columns.
 * Inserts go through one shared adapter whose SQL and bind routine are built in init, while
 * updates and deletes prepare small statements of their own. Every write runs in a write
 * transaction via performSuspending. Reads prepare a statement, bind parameters, look up column
 * positions by name, step through rows rebuilding entities field by field, and close the statement
 * in finally. Two paging sources and one Flow watch the posts table, so each write here makes them
 * query again.
 */
package com.welbenex.vision.app.data.db.dao

import androidx.paging.PagingSource
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.RoomRawQuery
import androidx.room.coroutines.createFlow
import androidx.room.paging.LimitOffsetPagingSource
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.welbenex.vision.app.data.db.entity.PostEntity
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST")
public class PostDao_Impl(
  __db: RoomDatabase,
) : PostDao {
  /**
   * Database shared by every method below. performSuspending and createFlow take connections from
   * it, and the paging sources also use it to learn when the posts table changes. The constructor
   * parameter of the same name shadows this field, which is why init assigns it through this.
   */
  internal val __db: RoomDatabase

  /**
   * Built once in init and reused by insert and insertAll, so both write paths share one SQL
   * string and one binding order. The init block runs during construction, so the adapter is ready
   * before any public method can be called.
   */
  private val __insertAdapterOfPostEntity: EntityInsertAdapter<PostEntity>
  /**
   * Stores the database first, then builds the insert adapter as an anonymous subclass whose two
   * overrides supply the SQL text and the per-entity binding.
   */
  init {
    this.__db = __db
    this.__insertAdapterOfPostEntity = object : EntityInsertAdapter<PostEntity>() {
      // INSERT OR REPLACE resolves a key conflict by deleting the stored row and inserting the new
      // one whole. Re-saving a post therefore overwrites every column with the entity's values,
      // including local flags such as isLiked and userIsFollowing. The column list and the 44
      // placeholders pair up by position, and bind below fills indexes 1 to 44 in this same order.
      // Adding, removing or reordering a column means changing this list, bind and every reader's
      // constructor call together.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `posts` (`id`,`type`,`title`,`content`,`coverImage`,`coverImageSigned`,`status`,`userStatus`,`location`,`latitude`,`longitude`,`allowComment`,`allowDownload`,`viewCount`,`likeCount`,`commentCount`,`favoriteCount`,`shareCount`,`hotScore`,`publishedAt`,`createdAt`,`updatedAt`,`deletedAt`,`isLiked`,`isFavorited`,`userId`,`userName`,`userNickname`,`userAvatar`,`userAvatarSigned`,`userCover`,`userCoverSigned`,`userCoverVideo`,`userCoverVideoSigned`,`userBio`,`userIsVerified`,`userPostCount`,`userFollowerCount`,`userFollowingCount`,`userLikeCount`,`userIsFollowing`,`mediaJson`,`tagsJson`,`topicsJson`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Binds one entity to the insert statement, with 1-based indexes matching the column list
      // above. Non-null properties are bound directly. Each nullable property is checked and bound
      // with bindNull when absent, so the column holds SQL NULL and readers restore a Kotlin null.
      // Integers and booleans go through bindLong, coordinates and hotScore through bindDouble,
      // and everything else through bindText.
      protected override fun bind(statement: SQLiteStatement, entity: PostEntity) {
        // id is an Int widened to Long, because SQLite integers are bound as 64-bit. Readers
        // narrow it back with toInt, which round-trips any Int exactly.
        statement.bindLong(1, entity.id.toLong())
        statement.bindText(2, entity.type)
        // Copying the property into a local val lets Kotlin smart-cast it after the null check, so
        // the else branch hands bindText a non-null String. The same pattern repeats for every
        // nullable column below.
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
        // The plain and Signed image fields are separate optional columns bound independently, so
        // either may be NULL while the other holds text.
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
        // status and userStatus are non-null Strings. They are bound without a null branch, and
        // readers fetch them without an isNull check.
        statement.bindText(7, entity.status)
        statement.bindText(8, entity.userStatus)
        val _tmpLocation: String? = entity.location
        if (_tmpLocation == null) {
          statement.bindNull(9)
        } else {
          statement.bindText(9, _tmpLocation)
        }
        // Latitude and longitude are bound as REAL when present and as NULL when absent. A post
        // with no coordinates is therefore stored as NULL rather than 0.0, and can be told apart
        // from a point at 0 degrees.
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
        // SQLite has no boolean type, so flags are written as integer 1 or 0. For example,
        // allowComment = true binds 1 at index 12 and false binds 0. Readers turn any nonzero
        // integer back into true.
        val _tmp: Int = if (entity.allowComment) 1 else 0
        statement.bindLong(12, _tmp.toLong())
        val _tmp_1: Int = if (entity.allowDownload) 1 else 0
        statement.bindLong(13, _tmp_1.toLong())
        // The post counters are nullable Ints. A known count, even 0, is stored as that number,
        // while an unknown count is stored as NULL, and readers keep the two apart.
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
        // hotScore is a non-null Double bound as REAL. pagingSourceByHotScore orders its pages by
        // this column.
        statement.bindDouble(19, entity.hotScore)
        // publishedAt is optional and becomes NULL when absent, which decides where such posts
        // fall in pagingSourceByPublishedAt. createdAt and updatedAt just below are required text.
        val _tmpPublishedAt: String? = entity.publishedAt
        if (_tmpPublishedAt == null) {
          statement.bindNull(20)
        } else {
          statement.bindText(20, _tmpPublishedAt)
        }
        statement.bindText(21, entity.createdAt)
        statement.bindText(22, entity.updatedAt)
        // deletedAt is stored like the other optional timestamps. No query in this class filters
        // on it, so rows that carry a value are still paged, counted and returned by id.
        val _tmpDeletedAt: String? = entity.deletedAt
        if (_tmpDeletedAt == null) {
          statement.bindNull(23)
        } else {
          statement.bindText(23, _tmpDeletedAt)
        }
        // isLiked and isFavorited are stored as 1/0 here on insert. updateLikeStatus and
        // updateFavoriteStatus later rewrite them in place without touching the rest of the row.
        val _tmp_2: Int = if (entity.isLiked) 1 else 0
        statement.bindLong(24, _tmp_2.toLong())
        val _tmp_3: Int = if (entity.isFavorited) 1 else 0
        statement.bindLong(25, _tmp_3.toLong())
        // The author's fields are copied into every post row. userId is the column
        // updateUserFollowStatus matches, so several posts by one author share one value here.
        statement.bindLong(26, entity.userId.toLong())
        statement.bindText(27, entity.userName)
        // The author's optional text fields, from nickname through bio, each follow the same
        // null-check pattern, so any of them may be NULL independently.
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
        // userIsVerified is a plain Boolean stored as 1/0, and the four author counters that
        // follow are non-null Ints bound directly. This routine never stores NULL for any of them.
        val _tmp_4: Int = if (entity.userIsVerified) 1 else 0
        statement.bindLong(36, _tmp_4.toLong())
        statement.bindLong(37, entity.userPostCount.toLong())
        statement.bindLong(38, entity.userFollowerCount.toLong())
        statement.bindLong(39, entity.userFollowingCount.toLong())
        statement.bindLong(40, entity.userLikeCount.toLong())
        // userIsFollowing is a nullable Boolean with three stored states: true binds 1, false
        // binds 0 and null binds NULL. Going through a nullable Int keeps the null case from
        // collapsing into 0, which readers would turn into false.
        val _tmpUserIsFollowing: Boolean? = entity.userIsFollowing
        val _tmp_5: Int? = if (_tmpUserIsFollowing == null) null else if (_tmpUserIsFollowing) 1 else 0
        if (_tmp_5 == null) {
          statement.bindNull(41)
        } else {
          statement.bindLong(41, _tmp_5.toLong())
        }
        // The three JSON fields are required text and are bound as the strings the entity holds.
        // Nothing here parses or checks them, and readers return them as raw text too.
        statement.bindText(42, entity.mediaJson)
        statement.bindText(43, entity.tagsJson)
        statement.bindText(44, entity.topicsJson)
      }
    }
  }

  /**
   * Writes every post in one write transaction through the shared adapter; an empty list writes
   * nothing. Because the call is one transaction, an exception partway through rolls back the
   * posts already written in that call, and watchers of posts see the batch as a single change.
   */
  public override suspend fun insertAll(posts: List<PostEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfPostEntity.insert(_connection, posts)
  }

  /**
   * Single-post form of insertAll, with the same transaction and INSERT OR REPLACE behaviour.
   * Saving a post that collides with a stored row's key replaces that row entirely.
   */
  public override suspend fun insert(post: PostEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfPostEntity.insert(_connection, post)
  }

  /**
   * Builds a fresh LimitOffsetPagingSource on each call, which the paging library needs because an
   * invalidated source cannot be reused. For each page, the source adds LIMIT and OFFSET to the
   * base query and passes the paged query to convertRows. Registering the posts table makes the
   * source invalidate itself when that table changes.
   */
  public override fun pagingSourceByHotScore(): PagingSource<Int, PostEntity> {
    // id DESC breaks ties between equal scores so that OFFSET-based pages stay stable. Posts with
    // hotScore 5.0 and ids 7 and 3 always come out 7 then 3. With an unchanged table, a post is
    // neither repeated across two pages nor skipped.
    val _sql: String = "SELECT * FROM posts ORDER BY hotScore DESC, id DESC"
    val _rawQuery: RoomRawQuery = RoomRawQuery(_sql)
    // The table names passed here are the ones watched for invalidation. The query reads only
    // posts, so that single name covers it.
    return object : LimitOffsetPagingSource<PostEntity>(_rawQuery, __db, "posts") {
      // Maps one page of rows to entities on a read-only connection outside any transaction.
      // limitOffsetQuery carries the page's LIMIT and OFFSET values in its binding function, so
      // the statement is prepared from its own sql and bound before stepping. Preparing the base
      // query instead would read the whole table rather than one page.
      protected override suspend fun convertRows(limitOffsetQuery: RoomRawQuery, itemCount: Int): List<PostEntity> = performSuspending(__db, true, false) { _connection ->
        val _stmt: SQLiteStatement = _connection.prepare(limitOffsetQuery.sql)
        // Applies the page's LIMIT and OFFSET values to the prepared statement before any row is
        // read.
        limitOffsetQuery.getBindingFunction().invoke(_stmt)
        // Everything after preparation is inside try, so finally closes the statement whether the
        // mapping returns or throws.
        try {
          // Column positions are looked up by name once per page rather than once per row.
          // getColumnIndexOrThrow throws when SELECT * returns no column with that name, so a
          // table lacking any of these columns fails here instead of reading the wrong values.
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
          val _columnIndexOfUserCoverVideoSigned: Int = getColumnIndexOrThrow(_stmt, "userCoverVideoSigned")
          val _columnIndexOfUserBio: Int = getColumnIndexOrThrow(_stmt, "userBio")
          val _columnIndexOfUserIsVerified: Int = getColumnIndexOrThrow(_stmt, "userIsVerified")
          val _columnIndexOfUserPostCount: Int = getColumnIndexOrThrow(_stmt, "userPostCount")
          val _columnIndexOfUserFollowerCount: Int = getColumnIndexOrThrow(_stmt, "userFollowerCount")
          val _columnIndexOfUserFollowingCount: Int = getColumnIndexOrThrow(_stmt, "userFollowingCount")
          val _columnIndexOfUserLikeCount: Int = getColumnIndexOrThrow(_stmt, "userLikeCount")
          val _columnIndexOfUserIsFollowing: Int = getColumnIndexOrThrow(_stmt, "userIsFollowing")
          // The three JSON columns are located like the rest and later read as raw text. Turning
          // them into structured data is left to whoever consumes the entity.
          val _columnIndexOfMediaJson: Int = getColumnIndexOrThrow(_stmt, "mediaJson")
          val _columnIndexOfTagsJson: Int = getColumnIndexOrThrow(_stmt, "tagsJson")
          val _columnIndexOfTopicsJson: Int = getColumnIndexOrThrow(_stmt, "topicsJson")
          // Rows are added in the query's order, so the page keeps the hotScore-then-id ordering.
          // An empty page yields an empty list.
          val _result: MutableList<PostEntity> = mutableListOf()
          // step moves to the next row and returns false once rows run out, which ends the loop.
          // Each iteration builds exactly one entity.
          while (_stmt.step()) {
            val _item: PostEntity
            val _tmpId: Int
            // getLong followed by toInt keeps only the low 32 bits, so a stored integer above
            // Int.MAX_VALUE would come back wrapped. Values written by bind came from Ints and
            // round-trip unchanged.
            _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
            val _tmpType: String
            _tmpType = _stmt.getText(_columnIndexOfType)
            // Nullable text columns are tested with isNull before reading, so a SQL NULL becomes a
            // Kotlin null instead of whatever getText would yield for it.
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
            // Required text columns skip the isNull test and are read with getText directly,
            // mirroring the unconditional bindText in the insert adapter.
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
            // Coordinates are read as REAL only when present, restoring the null that bind stored
            // for a post without a location.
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
            // Flags come back as integers and are compared with 0. A stored 1 gives true, 0 gives
            // false, and any other nonzero value would also give true.
            val _tmpAllowComment: Boolean
            val _tmp: Int
            _tmp = _stmt.getLong(_columnIndexOfAllowComment).toInt()
            _tmpAllowComment = _tmp != 0
            val _tmpAllowDownload: Boolean
            val _tmp_1: Int
            _tmp_1 = _stmt.getLong(_columnIndexOfAllowDownload).toInt()
            _tmpAllowDownload = _tmp_1 != 0
            // Each optional counter restores null for a NULL column and otherwise narrows the
            // stored integer to Int, so an unknown count stays distinct from 0.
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
            // hotScore is non-null and read as a Double without a null check, matching its
            // unconditional bindDouble.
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
            // isLiked and isFavorited use the same nonzero test as the other flags, so a row
            // changed by updateLikeStatus or updateFavoriteStatus reads back the value written
            // there.
            val _tmpIsLiked: Boolean
            val _tmp_2: Int
            _tmp_2 = _stmt.getLong(_columnIndexOfIsLiked).toInt()
            _tmpIsLiked = _tmp_2 != 0
            val _tmpIsFavorited: Boolean
            val _tmp_3: Int
            _tmp_3 = _stmt.getLong(_columnIndexOfIsFavorited).toInt()
            _tmpIsFavorited = _tmp_3 != 0
            // userId is narrowed to Int like the post id. It is the key updateUserFollowStatus
            // uses when changing follow flags across posts.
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
            // The author counters are non-null; each is read straight from its column and narrowed
            // to Int with no null handling.
            val _tmpUserPostCount: Int
            _tmpUserPostCount = _stmt.getLong(_columnIndexOfUserPostCount).toInt()
            val _tmpUserFollowerCount: Int
            _tmpUserFollowerCount = _stmt.getLong(_columnIndexOfUserFollowerCount).toInt()
            val _tmpUserFollowingCount: Int
            _tmpUserFollowingCount = _stmt.getLong(_columnIndexOfUserFollowingCount).toInt()
            val _tmpUserLikeCount: Int
            _tmpUserLikeCount = _stmt.getLong(_columnIndexOfUserLikeCount).toInt()
            // The follow flag passes through a nullable Int so that three states survive: NULL
            // gives null, 0 gives false and 1 gives true, mirroring how bind wrote it.
            val _tmpUserIsFollowing: Boolean?
            val _tmp_5: Int?
            if (_stmt.isNull(_columnIndexOfUserIsFollowing)) {
              _tmp_5 = null
            } else {
              _tmp_5 = _stmt.getLong(_columnIndexOfUserIsFollowing).toInt()
            }
            _tmpUserIsFollowing = _tmp_5?.let { it != 0 }
            // The JSON fields are returned as the stored strings; no parsing happens here.
            val _tmpMediaJson: String
            _tmpMediaJson = _stmt.getText(_columnIndexOfMediaJson)
            val _tmpTagsJson: String
            _tmpTagsJson = _stmt.getText(_columnIndexOfTagsJson)
            val _tmpTopicsJson: String
            _tmpTopicsJson = _stmt.getText(_columnIndexOfTopicsJson)
            // Constructor arguments are positional and must follow PostEntity's parameter order.
            // Several neighbours share a type, such as the String? image and author fields, so a
            // swapped pair would compile and silently mix values.
            _item = PostEntity(_tmpId,_tmpType,_tmpTitle,_tmpContent,_tmpCoverImage,_tmpCoverImageSigned,_tmpStatus,_tmpUserStatus,_tmpLocation,_tmpLatitude,_tmpLongitude,_tmpAllowComment,_tmpAllowDownload,_tmpViewCount,_tmpLikeCount,_tmpCommentCount,_tmpFavoriteCount,_tmpShareCount,_tmpHotScore,_tmpPublishedAt,_tmpCreatedAt,_tmpUpdatedAt,_tmpDeletedAt,_tmpIsLiked,_tmpIsFavorited,_tmpUserId,_tmpUserName,_tmpUserNickname,_tmpUserAvatar,_tmpUserAvatarSigned,_tmpUserCover,_tmpUserCoverSigned,_tmpUserCoverVideo,_tmpUserCoverVideoSigned,_tmpUserBio,_tmpUserIsVerified,_tmpUserPostCount,_tmpUserFollowerCount,_tmpUserFollowingCount,_tmpUserLikeCount,_tmpUserIsFollowing,_tmpMediaJson,_tmpTagsJson,_tmpTopicsJson)
            // Each built entity is appended. The list is the block's value and so becomes the page
            // that convertRows returns.
            _result.add(_item)
          }
          _result
        } finally {
          // Closing in finally frees the statement even when a column lookup, a getter or the
          // constructor throws.
          _stmt.close()
        }
      }
    }
  }

  /**
   * A second paging source over the same table and mapping, differing only in its ORDER BY. Any
   * column change must be made in both convertRows bodies.
   */
  public override fun pagingSourceByPublishedAt(): PagingSource<Int, PostEntity> {
    // publishedAt is text, so DESC compares strings; that equals newest-first only when every
    // value shares one fixed-width format. SQLite treats NULL as smaller than any value, so posts
    // without publishedAt come last in DESC order. id DESC orders posts whose publishedAt is equal
    // or NULL.
    val _sql: String = "SELECT * FROM posts ORDER BY publishedAt DESC, id DESC"
    val _rawQuery: RoomRawQuery = RoomRawQuery(_sql)
    // Registers posts for invalidation, so an insert, update or delete through this class makes a
    // live source reload through a fresh instance.
    return object : LimitOffsetPagingSource<PostEntity>(_rawQuery, __db, "posts") {
      // Runs on a read-only connection without a transaction and maps the page exactly as the
      // hot-score source does.
      protected override suspend fun convertRows(limitOffsetQuery: RoomRawQuery, itemCount: Int): List<PostEntity> = performSuspending(__db, true, false) { _connection ->
        val _stmt: SQLiteStatement = _connection.prepare(limitOffsetQuery.sql)
        // Binding comes before the column lookups and the first step, since the statement's paging
        // placeholders need values before it executes.
        limitOffsetQuery.getBindingFunction().invoke(_stmt)
        try {
          // Positions come from the statement's result columns by name, so the mapping does not
          // depend on the table's declared column order.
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
          // An empty page, such as one whose OFFSET is past the last row, leaves this list empty.
          val _result: MutableList<PostEntity> = mutableListOf()
          // The loop reads rows in the publishedAt-then-id order set by the query.
          while (_stmt.step()) {
            val _item: PostEntity
            val _tmpId: Int
            // The post id is narrowed to Int, as in every reader in this class.
            _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
            val _tmpType: String
            _tmpType = _stmt.getText(_columnIndexOfType)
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
            // status and userStatus are required text and are read without an isNull check.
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
            // allowComment and allowDownload are non-null flags; any nonzero stored value reads as
            // true.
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
            // hotScore is still read for every row even though this source orders by publishedAt,
            // since the entity always carries it.
            val _tmpHotScore: Double
            _tmpHotScore = _stmt.getDouble(_columnIndexOfHotScore)
            // A NULL publishedAt restores a null, and such rows appear at the end of this source's
            // pages.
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
            // userId is narrowed to Int and kept with the entity; it links the post to
            // updateUserFollowStatus.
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
            // The follow flag uses the same three-state decoding as the other readers: NULL to
            // null, 0 to false, nonzero to true.
            val _tmpUserIsFollowing: Boolean?
            val _tmp_5: Int?
            if (_stmt.isNull(_columnIndexOfUserIsFollowing)) {
              _tmp_5 = null
            } else {
              _tmp_5 = _stmt.getLong(_columnIndexOfUserIsFollowing).toInt()
            }
            _tmpUserIsFollowing = _tmp_5?.let { it != 0 }
            val _tmpMediaJson: String
            _tmpMediaJson = _stmt.getText(_columnIndexOfMediaJson)
            val _tmpTagsJson: String
            _tmpTagsJson = _stmt.getText(_columnIndexOfTagsJson)
            val _tmpTopicsJson: String
            _tmpTopicsJson = _stmt.getText(_columnIndexOfTopicsJson)
            // Argument order must match PostEntity's constructor and the order used by the other
            // three readers, which all build entities the same way.
            _item = PostEntity(_tmpId,_tmpType,_tmpTitle,_tmpContent,_tmpCoverImage,_tmpCoverImageSigned,_tmpStatus,_tmpUserStatus,_tmpLocation,_tmpLatitude,_tmpLongitude,_tmpAllowComment,_tmpAllowDownload,_tmpViewCount,_tmpLikeCount,_tmpCommentCount,_tmpFavoriteCount,_tmpShareCount,_tmpHotScore,_tmpPublishedAt,_tmpCreatedAt,_tmpUpdatedAt,_tmpDeletedAt,_tmpIsLiked,_tmpIsFavorited,_tmpUserId,_tmpUserName,_tmpUserNickname,_tmpUserAvatar,_tmpUserAvatarSigned,_tmpUserCover,_tmpUserCoverSigned,_tmpUserCoverVideo,_tmpUserCoverVideoSigned,_tmpUserBio,_tmpUserIsVerified,_tmpUserPostCount,_tmpUserFollowerCount,_tmpUserFollowingCount,_tmpUserLikeCount,_tmpUserIsFollowing,_tmpMediaJson,_tmpTagsJson,_tmpTopicsJson)
            _result.add(_item)
          }
          // The collected list is the value of the read block and becomes the page returned to the
          // paging source.
          _result
        } finally {
          // The statement is closed after the page is read, or on failure, before the read block
          // returns.
          _stmt.close()
        }
      }
    }
  }

  /**
   * Returns a cold Flow. Each collection runs the query, then reruns it whenever the posts table
   * changes, emitting the stored post or null when no row has that id. A change to any post, not
   * only this one, triggers a rerun, so collectors can receive the same value again.
   */
  public override fun getPostById(id: Int): Flow<PostEntity?> {
    // The id is bound as a parameter, never spliced into the SQL text.
    val _sql: String = "SELECT * FROM posts WHERE id = ?"
    // false means the block runs without a transaction. The array lists the tables whose changes
    // cause a fresh query and emission.
    return createFlow(__db, false, arrayOf("posts")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      // The try starts right after prepare, so finally closes the statement on every query run,
      // including each rerun triggered by a table change.
      try {
        // Parameter indexes are 1-based; this query has one placeholder, for id.
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id.toLong())
        // Column lookups run again on every emission, since each rerun prepares a new statement.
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
        // Only one step is taken, so at most the first matching row is read. When step returns
        // false because no row matched, the result stays null and the Flow emits null.
        val _result: PostEntity?
        if (_stmt.step()) {
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpType: String
          _tmpType = _stmt.getText(_columnIndexOfType)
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
          // Flags are decoded by comparing with 0, the same as in the paging readers.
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
          // hotScore is required and read unconditionally.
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
          // The three-state follow flag decodes as elsewhere, so a post saved with an unknown
          // follow state still emits null for it.
          val _tmpUserIsFollowing: Boolean?
          val _tmp_5: Int?
          if (_stmt.isNull(_columnIndexOfUserIsFollowing)) {
            _tmp_5 = null
          } else {
            _tmp_5 = _stmt.getLong(_columnIndexOfUserIsFollowing).toInt()
          }
          _tmpUserIsFollowing = _tmp_5?.let { it != 0 }
          val _tmpMediaJson: String
          _tmpMediaJson = _stmt.getText(_columnIndexOfMediaJson)
          val _tmpTagsJson: String
          _tmpTagsJson = _stmt.getText(_columnIndexOfTagsJson)
          val _tmpTopicsJson: String
          _tmpTopicsJson = _stmt.getText(_columnIndexOfTopicsJson)
          // Builds the single result in constructor order. The same argument list appears in every
          // reader and must stay aligned with the entity.
          _result = PostEntity(_tmpId,_tmpType,_tmpTitle,_tmpContent,_tmpCoverImage,_tmpCoverImageSigned,_tmpStatus,_tmpUserStatus,_tmpLocation,_tmpLatitude,_tmpLongitude,_tmpAllowComment,_tmpAllowDownload,_tmpViewCount,_tmpLikeCount,_tmpCommentCount,_tmpFavoriteCount,_tmpShareCount,_tmpHotScore,_tmpPublishedAt,_tmpCreatedAt,_tmpUpdatedAt,_tmpDeletedAt,_tmpIsLiked,_tmpIsFavorited,_tmpUserId,_tmpUserName,_tmpUserNickname,_tmpUserAvatar,_tmpUserAvatarSigned,_tmpUserCover,_tmpUserCoverSigned,_tmpUserCoverVideo,_tmpUserCoverVideoSigned,_tmpUserBio,_tmpUserIsVerified,_tmpUserPostCount,_tmpUserFollowerCount,_tmpUserFollowingCount,_tmpUserLikeCount,_tmpUserIsFollowing,_tmpMediaJson,_tmpTagsJson,_tmpTopicsJson)
        } else {
          // When no row matches, the block returns null instead of throwing.
          _result = null
        }
        // The value of the block is what the Flow emits for this run.
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * One-shot form of getPostById. It suspends, reads at most one row on a read-only connection and
   * returns the post or null, with no later updates when the table changes.
   */
  public override suspend fun getPostByIdOnce(id: Int): PostEntity? {
    val _sql: String = "SELECT * FROM posts WHERE id = ?"
    // true marks the connection as read-only and false runs the block outside a transaction, which
    // is enough for a single SELECT.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The id is bound at index 1. An id with no stored row makes the first step return false,
        // and the method returns null.
        _stmt.bindLong(_argIndex, id.toLong())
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
        // Holds the entity when the first step finds a row and null otherwise; exactly one branch
        // assigns it.
        val _result: PostEntity?
        if (_stmt.step()) {
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpType: String
          _tmpType = _stmt.getText(_columnIndexOfType)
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
          // Flags decode by the same nonzero rule as in the other readers.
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
          // userId is narrowed from the stored 64-bit integer to Int.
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
          // The follow flag decodes into three states, matching the 1, 0 and NULL that bind
          // writes.
          val _tmpUserIsFollowing: Boolean?
          val _tmp_5: Int?
          if (_stmt.isNull(_columnIndexOfUserIsFollowing)) {
            _tmp_5 = null
          } else {
            _tmp_5 = _stmt.getLong(_columnIndexOfUserIsFollowing).toInt()
          }
          _tmpUserIsFollowing = _tmp_5?.let { it != 0 }
          val _tmpMediaJson: String
          _tmpMediaJson = _stmt.getText(_columnIndexOfMediaJson)
          val _tmpTagsJson: String
          _tmpTagsJson = _stmt.getText(_columnIndexOfTagsJson)
          val _tmpTopicsJson: String
          _tmpTopicsJson = _stmt.getText(_columnIndexOfTopicsJson)
          // Constructor arguments follow PostEntity's order, identical to the Flow reader above.
          _result = PostEntity(_tmpId,_tmpType,_tmpTitle,_tmpContent,_tmpCoverImage,_tmpCoverImageSigned,_tmpStatus,_tmpUserStatus,_tmpLocation,_tmpLatitude,_tmpLongitude,_tmpAllowComment,_tmpAllowDownload,_tmpViewCount,_tmpLikeCount,_tmpCommentCount,_tmpFavoriteCount,_tmpShareCount,_tmpHotScore,_tmpPublishedAt,_tmpCreatedAt,_tmpUpdatedAt,_tmpDeletedAt,_tmpIsLiked,_tmpIsFavorited,_tmpUserId,_tmpUserName,_tmpUserNickname,_tmpUserAvatar,_tmpUserAvatarSigned,_tmpUserCover,_tmpUserCoverSigned,_tmpUserCoverVideo,_tmpUserCoverVideoSigned,_tmpUserBio,_tmpUserIsVerified,_tmpUserPostCount,_tmpUserFollowerCount,_tmpUserFollowingCount,_tmpUserLikeCount,_tmpUserIsFollowing,_tmpMediaJson,_tmpTagsJson,_tmpTopicsJson)
        } else {
          // No row for this id gives null rather than an exception.
          _result = null
        }
        // The block's value is returned from performSuspending as the method's result.
        _result
      } finally {
        // Closing the statement in finally releases it even if reading a column throws.
        _stmt.close()
      }
    }
  }

  /**
   * Fetches the stored posts whose ids appear in the list. The SQL text is assembled at call time
   * because the number of placeholders depends on ids.size. For ids [4, 9, 12] it becomes SELECT *
   * FROM posts WHERE id IN (?,?,?), and the loop below binds 4, 9 and 12 at indexes 1, 2 and 3.
   */
  public override suspend fun getPostsByIds(ids: List<Int>): List<PostEntity> {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("SELECT * FROM posts WHERE id IN (")
    // The placeholder count comes from the list size: one question mark per element.
    val _inputSize: Int = ids.size
    // appendPlaceholders writes that many question marks separated by commas. An empty list
    // appends none, SQLite treats IN () as matching no row, and the method returns an empty list.
    // Each element uses one host parameter, so a very long list is bounded by SQLite's
    // per-statement parameter limit.
    appendPlaceholders(_stringBuilder, _inputSize)
    // Closes the IN list opened above; the query has no ORDER BY.
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    // The query runs on a read-only connection outside a transaction, like the other one-shot
    // reads.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Indexes start at 1 and advance once per element, so the last id lands at index ids.size,
        // the last placeholder.
        var _argIndex: Int = 1
        // Ids are bound in list order. A repeated id is bound twice, but IN still matches each
        // stored row once, so the result never holds the same post twice.
        for (_item: Int in ids) {
          _stmt.bindLong(_argIndex, _item.toLong())
          _argIndex++
        }
        // Column lookups happen after binding and before stepping, once for the whole result.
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
        // Without an ORDER BY, the list's order is whatever SQLite produces and need not follow
        // ids. Ids with no stored row are simply absent, so the result may be shorter than the
        // input.
        val _result: MutableList<PostEntity> = mutableListOf()
        // Every matching row is read, unlike the by-id readers, which take only the first.
        while (_stmt.step()) {
          val _item_1: PostEntity
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpType: String
          _tmpType = _stmt.getText(_columnIndexOfType)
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
          // The author id is read back and narrowed to Int for each matched post.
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
          _tmpUserIsFollowing = _tmp_5?.let { it != 0 }
          val _tmpMediaJson: String
          _tmpMediaJson = _stmt.getText(_columnIndexOfMediaJson)
          val _tmpTagsJson: String
          _tmpTagsJson = _stmt.getText(_columnIndexOfTagsJson)
          val _tmpTopicsJson: String
          _tmpTopicsJson = _stmt.getText(_columnIndexOfTopicsJson)
          // Same constructor call as the other readers; argument order must follow PostEntity.
          _item_1 = PostEntity(_tmpId,_tmpType,_tmpTitle,_tmpContent,_tmpCoverImage,_tmpCoverImageSigned,_tmpStatus,_tmpUserStatus,_tmpLocation,_tmpLatitude,_tmpLongitude,_tmpAllowComment,_tmpAllowDownload,_tmpViewCount,_tmpLikeCount,_tmpCommentCount,_tmpFavoriteCount,_tmpShareCount,_tmpHotScore,_tmpPublishedAt,_tmpCreatedAt,_tmpUpdatedAt,_tmpDeletedAt,_tmpIsLiked,_tmpIsFavorited,_tmpUserId,_tmpUserName,_tmpUserNickname,_tmpUserAvatar,_tmpUserAvatarSigned,_tmpUserCover,_tmpUserCoverSigned,_tmpUserCoverVideo,_tmpUserCoverVideoSigned,_tmpUserBio,_tmpUserIsVerified,_tmpUserPostCount,_tmpUserFollowerCount,_tmpUserFollowingCount,_tmpUserLikeCount,_tmpUserIsFollowing,_tmpMediaJson,_tmpTagsJson,_tmpTopicsJson)
          _result.add(_item_1)
        }
        // The list, possibly empty, is returned as the method's result.
        _result
      } finally {
        // finally closes the statement whether the mapping succeeds or throws.
        _stmt.close()
      }
    }
  }

  /**
   * Counts every stored row. With no WHERE clause, posts with deletedAt set are included.
   */
  public override suspend fun getPostCount(): Int {
    val _sql: String = "SELECT COUNT(*) FROM posts"
    // Read-only and outside a transaction, like the other single-statement reads.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        // COUNT(*) returns exactly one row even for an empty table, where the count is 0, so the
        // step normally succeeds. The else branch covers a statement that yields no row by
        // returning 0 as well.
        if (_stmt.step()) {
          val _tmp: Int
          // Column 0 is the only result column, and the count is narrowed from a 64-bit integer to
          // Int.
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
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
   * Deletes every post in one write transaction. Live Flows and paging sources on posts then
   * rerun, so an open getPostById collector emits null and paging sources reload as empty.
   */
  public override suspend fun clearAll(): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM posts"
    // use closes the statement after it runs, even if step throws. A DELETE completes in a single
    // step and produces no row to read.
    _connection.prepare(_sql).use { _stmt ->
      _stmt.step()
    }
  }

  /**
   * Changes only the like flag and like count of one post, leaving every other column as stored,
   * unlike insert, which rewrites the whole row. The new count is taken as given; nothing here
   * adds or subtracts. An id with no row updates nothing and raises no error.
   */
  public override suspend fun updateLikeStatus(
    id: Int,
    isLiked: Boolean,
    likeCount: Int,
  ): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE posts SET isLiked = ?, likeCount = ? WHERE id = ?"
    // The statement is scoped to use, so it is closed once the update has run.
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      // true is written as 1 and false as 0, the same encoding bind uses, so readers decode it
      // back with their nonzero test.
      val _tmp: Int = if (isLiked) 1 else 0
      _stmt.bindLong(_argIndex, _tmp.toLong())
      // Indexes follow the placeholder order in the SQL: 1 is isLiked, 2 is likeCount and 3 is the
      // id in WHERE. Reordering the SET list would require moving these bindings to match.
      _argIndex = 2
      _stmt.bindLong(_argIndex, likeCount.toLong())
      _argIndex = 3
      _stmt.bindLong(_argIndex, id.toLong())
      // One step executes the UPDATE. Watchers of posts are then notified, so a getPostById
      // collector for this id sees the new like state.
      _stmt.step()
    }
  }

  /**
   * Counterpart of updateLikeStatus for the favorite flag and count. The caller supplies both new
   * values, only those two columns change, and an unknown id leaves the table as it was.
   */
  public override suspend fun updateFavoriteStatus(
    id: Int,
    isFavorited: Boolean,
    favoriteCount: Int,
  ): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE posts SET isFavorited = ?, favoriteCount = ? WHERE id = ?"
    // Closed by use once the single step has run.
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      // The Boolean is encoded as 1/0, the same encoding the insert adapter uses.
      val _tmp: Int = if (isFavorited) 1 else 0
      _stmt.bindLong(_argIndex, _tmp.toLong())
      // Index 2 is favoriteCount and index 3 is the id in WHERE, following the placeholder order.
      _argIndex = 2
      _stmt.bindLong(_argIndex, favoriteCount.toLong())
      _argIndex = 3
      _stmt.bindLong(_argIndex, id.toLong())
      // Executes the update in one step, inside the write transaction opened by performSuspending.
      _stmt.step()
    }
  }

  /**
   * Matches on userId, not post id, so it sets the follow flag on every stored post by that
   * author: if user 42 has three cached posts, all three change in one statement. It writes only 1
   * or 0, so it never restores the null state that insert can store. An author with no stored
   * posts changes nothing.
   */
  public override suspend fun updateUserFollowStatus(userId: Int, isFollowing: Boolean): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE posts SET userIsFollowing = ? WHERE userId = ?"
    // The statement is prepared and then closed by use around a single step.
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      // isFollowing is encoded as 1 or 0, which readers decode to true or false.
      val _tmp: Int = if (isFollowing) 1 else 0
      _stmt.bindLong(_argIndex, _tmp.toLong())
      // Index 2 binds the author id for the WHERE clause.
      _argIndex = 2
      _stmt.bindLong(_argIndex, userId.toLong())
      // One step runs the update across all matching rows at once.
      _stmt.step()
    }
  }

  /**
   * Removes the post with this id; an id with no row is a no-op. Like every write here, it
   * notifies watchers of posts, so a getPostById collector for this id then emits null.
   */
  public override suspend fun deleteById(id: Int): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM posts WHERE id = ?"
    // use closes the statement after the delete runs.
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      // The id is the only parameter, bound at index 1.
      _stmt.bindLong(_argIndex, id.toLong())
      _stmt.step()
    }
  }

  /**
   * getRequiredConverters reports no type converter classes. Every column maps to a String, number
   * or Boolean that the bind and read code above converts inline.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
