/*
 * Reads and writes rows of the my_notes table for the MyNoteDao interface through Room's
 * connection-based API over SQLite. Writes go through one EntityInsertAdapter. Its bind method
 * maps each MyNoteEntity property to one of 44 positional parameters. The three row-reading
 * queries each find column positions by name and rebuild MyNoteEntity objects one field at a time
 * in the same order. The suspending calls run their statement inside performSuspending, which
 * hands the block a connection: writes ask for a transaction and reads are marked read-only.
 * getAllFlow instead wraps its query in createFlow, so the list is read again whenever my_notes
 * changes, including through the inserts and deletes here.
 */
package com.welbenex.vision.app.data.db.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import com.welbenex.vision.app.data.db.entity.MyNoteEntity

import kotlin.reflect.KClass

import kotlinx.coroutines.flow.Flow

/**
 * These suppressions only silence unchecked-cast and deprecation warnings for the whole class and
 * change nothing at runtime.
 */
@Suppress("UNCHECKED_CAST", "DEPRECATION")
public class MyNoteDao_Impl(
  __db: RoomDatabase,
) : MyNoteDao {
  /**
   * Every operation borrows its connection from this database, through performSuspending or
   * createFlow. Apart from this handle and the insert adapter, the class keeps no state between
   * calls.
   */
  private val __db: RoomDatabase

  /**
   * Built once in init and shared by insert and insertAll, so the column list and the binding
   * order are defined in exactly one place for both write paths.
   */
  private val __insertAdapterOfMyNoteEntity: EntityInsertAdapter<MyNoteEntity>

  /**
   * Both fields are assigned here so they can stay vals. The adapter reads nothing but the entity
   * handed to bind, so one instance serves every insert call.
   */
  init {
    this.__db = __db
    // Anonymous subclass whose two overrides fully describe the write: createQuery supplies the
    // SQL and bind fills its parameters for one entity at a time.
    this.__insertAdapterOfMyNoteEntity = object : EntityInsertAdapter<MyNoteEntity>() {
      // INSERT OR REPLACE makes SQLite delete any existing row that collides on a primary-key or
      // unique constraint and then insert this one. Saving an entity with the same key twice
      // therefore overwrites every column instead of failing. The 44 column names and the 44
      // question marks must stay in the same order as the indexes used in bind, so adding a column
      // means extending the name list, the placeholders and bind together.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `my_notes` (`id`,`type`,`title`,`content`,`coverImage`,`coverImageSigned`,`status`,`userStatus`,`location`,`latitude`,`longitude`,`allowComment`,`allowDownload`,`viewCount`,`likeCount`,`commentCount`,`favoriteCount`,`shareCount`,`hotScore`,`publishedAt`,`createdAt`,`updatedAt`,`deletedAt`,`isLiked`,`isFavorited`,`userId`,`userName`,`userNickname`,`userAvatar`,`userAvatarSigned`,`userCover`,`userCoverSigned`,`userCoverVideo`,`userCoverVideoSigned`,`userBio`,`userIsVerified`,`userPostCount`,`userFollowerCount`,`userFollowingCount`,`userLikeCount`,`userIsFollowing`,`mediaJson`,`tagsJson`,`topicsJson`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Fills the statement for one entity. Parameter indexes are 1-based and follow the column
      // order in createQuery, so index 1 is id and index 44 is topicsJson. Non-null properties are
      // bound directly. Nullable ones go through a null branch so that a missing value is stored
      // as SQL NULL, not as text or zero.
      protected override fun bind(statement: SQLiteStatement, entity: MyNoteEntity) {
        // SQLiteStatement binds integers only as 64-bit Long, so the Int id is widened. Widening
        // an Int never loses precision, and the same holds for every Int column below.
        statement.bindLong(1, entity.id.toLong())
        statement.bindText(2, entity.type)
        val _tmpTitle: String? = entity.title
        // A null title is stored as SQL NULL, which the readers turn back into null. A null title
        // and an empty title therefore stay distinct after a round trip.
        if (_tmpTitle == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpTitle)
        }
        // Same null-or-text pattern as the title. Each nullable String column repeats it with its
        // own index.
        val _tmpContent: String? = entity.content
        if (_tmpContent == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpContent)
        }
        // coverImage and coverImageSigned sit at indexes 5 and 6 and are bound independently.
        // Either one can be NULL while the other holds text.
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
        // status and userStatus are non-null Strings and are bound with no null branch. The
        // readers likewise read them with getText and no isNull test.
        statement.bindText(7, entity.status)
        statement.bindText(8, entity.userStatus)
        val _tmpLocation: String? = entity.location
        if (_tmpLocation == null) {
          statement.bindNull(9)
        } else {
          statement.bindText(9, _tmpLocation)
        }
        // Coordinates are stored as REAL through bindDouble. Latitude and longitude are nulled
        // independently, so a row can hold one without the other.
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
        // Booleans are stored as integers, with true as 1 and false as 0. The readers turn any
        // non-zero value back into true, so a 2 written by other SQL would read as true.
        val _tmp: Int = if (entity.allowComment) 1 else 0
        statement.bindLong(12, _tmp.toLong())
        val _tmp_1: Int = if (entity.allowDownload) 1 else 0
        statement.bindLong(13, _tmp_1.toLong())
        // The five note counters at indexes 14 to 18 are nullable Ints. An unknown count is
        // therefore stored as NULL rather than 0 and comes back as null, unlike the user counters
        // further down, which are always bound as numbers.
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
        // shareCount closes the nullable counter group at index 18. Index 19 that follows is the
        // only non-null Double.
        val _tmpShareCount: Int? = entity.shareCount
        if (_tmpShareCount == null) {
          statement.bindNull(18)
        } else {
          statement.bindLong(18, _tmpShareCount.toLong())
        }
        // hotScore is a non-null Double and is always bound, so an absent score cannot be stored.
        // The readers get it back with getDouble and no null check.
        statement.bindDouble(19, entity.hotScore)
        // publishedAt and deletedAt are nullable text. createdAt and updatedAt just below are
        // required and are always bound as text.
        val _tmpPublishedAt: String? = entity.publishedAt
        if (_tmpPublishedAt == null) {
          statement.bindNull(20)
        } else {
          statement.bindText(20, _tmpPublishedAt)
        }
        // createdAt is stored exactly as given. Both list queries order by this column as text, so
        // its string format decides the order of results from getAllFlow and getPostsByIds.
        statement.bindText(21, entity.createdAt)
        statement.bindText(22, entity.updatedAt)
        // deletedAt is only stored here. None of the queries in this class filter on it, so rows
        // with a deletedAt value are still returned and counted.
        val _tmpDeletedAt: String? = entity.deletedAt
        if (_tmpDeletedAt == null) {
          statement.bindNull(23)
        } else {
          statement.bindText(23, _tmpDeletedAt)
        }
        // isLiked and isFavorited use the same 1/0 encoding as allowComment.
        val _tmp_2: Int = if (entity.isLiked) 1 else 0
        statement.bindLong(24, _tmp_2.toLong())
        val _tmp_3: Int = if (entity.isFavorited) 1 else 0
        statement.bindLong(25, _tmp_3.toLong())
        // userId and userName are required. Together with the other user columns they store user
        // data on every note row, so a change to that data reaches a row only when the row is
        // written again.
        statement.bindLong(26, entity.userId.toLong())
        statement.bindText(27, entity.userName)
        val _tmpUserNickname: String? = entity.userNickname
        if (_tmpUserNickname == null) {
          statement.bindNull(28)
        } else {
          statement.bindText(28, _tmpUserNickname)
        }
        // userAvatar and userAvatarSigned at indexes 29 and 30 are bound independently. Either can
        // be NULL on its own.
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
        // The cover video pair at indexes 33 and 34 follows the same independent null handling as
        // the avatar and cover pairs before it.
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
        // userBio is the last nullable String. Indexes 36 to 40 after it are always bound with a
        // value.
        val _tmpUserBio: String? = entity.userBio
        if (_tmpUserBio == null) {
          statement.bindNull(35)
        } else {
          statement.bindText(35, _tmpUserBio)
        }
        // userIsVerified is a plain Boolean and is always stored as 1 or 0.
        val _tmp_4: Int = if (entity.userIsVerified) 1 else 0
        statement.bindLong(36, _tmp_4.toLong())
        // The four user counters are non-null Ints and are always bound, unlike the nullable note
        // counters at indexes 14 to 18.
        statement.bindLong(37, entity.userPostCount.toLong())
        statement.bindLong(38, entity.userFollowerCount.toLong())
        statement.bindLong(39, entity.userFollowingCount.toLong())
        statement.bindLong(40, entity.userLikeCount.toLong())
        // userIsFollowing is a nullable Boolean, so it has three stored states: true as 1, false
        // as 0 and null as NULL. The let call maps only non-null values, so null goes straight to
        // bindNull and the unknown state survives the round trip.
        val _tmpUserIsFollowing: Boolean? = entity.userIsFollowing
        val _tmp_5: Int? = _tmpUserIsFollowing?.let { if (it) 1 else 0 }
        if (_tmp_5 == null) {
          statement.bindNull(41)
        } else {
          statement.bindLong(41, _tmp_5.toLong())
        }
        // The three JSON columns are required text, bound without parsing. This class stores and
        // returns them as opaque strings, so nothing in this file checks their format.
        statement.bindText(42, entity.mediaJson)
        statement.bindText(43, entity.tagsJson)
        statement.bindText(44, entity.topicsJson)
      }
    }
  }

  /**
   * Inserts or replaces every note in one transaction, because performSuspending is called with a
   * false read-only flag and a true transaction flag. If any row fails, the whole batch is rolled
   * back and none of the list is kept. A successful commit makes getAllFlow collectors receive a
   * fresh list.
   */
  public override suspend fun insertAll(notes: List<MyNoteEntity>): Unit = performSuspending(__db,
      false, true) { _connection ->
    __insertAdapterOfMyNoteEntity.insert(_connection, notes)
  }

  /**
   * Same as insertAll for a single entity. The write still runs in its own transaction and,
   * through INSERT OR REPLACE, overwrites any row with a conflicting key.
   */
  public override suspend fun insert(note: MyNoteEntity): Unit = performSuspending(__db, false,
      true) { _connection ->
    __insertAdapterOfMyNoteEntity.insert(_connection, note)
  }

  /**
   * Returns a Flow that runs the query when collected and again each time Room reports a change to
   * my_notes, emitting a new list each time. The table-name array passed to createFlow is what
   * ties these re-runs to this table. The query has no WHERE clause, so every emission reads the
   * whole table.
   */
  public override fun getAllFlow(): Flow<List<MyNoteEntity>> {
    // createdAt is text, so DESC orders by string comparison. For example, '9' comes before '10'
    // because '9' is greater than '1' as a character. The list is newest first only if the stored
    // strings compare in time order.
    val _sql: String = "SELECT * FROM my_notes ORDER BY createdAt DESC"
    // The false argument runs each re-query without a transaction. The lambda below runs once per
    // emission, so every emission prepares, reads and closes its own statement.
    return createFlow(__db, false, arrayOf("my_notes")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      // Everything from the column lookups to the last row read sits inside try, so the finally
      // block closes the statement whatever throws.
      try {
        // Column positions are looked up by name once per run, before stepping, so SELECT * stays
        // correct even if the table's column order differs from the entity's. A missing column
        // makes getColumnIndexOrThrow throw rather than read the wrong field.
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
        // A new list is built on every run. An empty table yields an empty list, which is still
        // emitted.
        val _result: MutableList<MyNoteEntity> = mutableListOf()
        // step moves to the next row and returns false after the last one, so each row is read
        // exactly once, in the query's order.
        while (_stmt.step()) {
          val _item: MyNoteEntity
          val _tmpId: Int
          // Integer columns are read as Long and narrowed with toInt. A stored value outside Int
          // range keeps only its low 32 bits, so 4294967297 would come back as 1.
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
          // Read without an isNull check because the entity field is non-null. The insert adapter
          // never writes NULL to this column.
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
            // REAL coordinates come back through getDouble. The isNull check above keeps a missing
            // coordinate null rather than turning it into a number.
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
          // Any non-zero integer reads as true, matching the 1 written by bind.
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
          // hotScore has no null branch because bind always writes a number at index 19.
          _tmpHotScore = _stmt.getDouble(_columnIndexOfHotScore)
          val _tmpPublishedAt: String?
          if (_stmt.isNull(_columnIndexOfPublishedAt)) {
            _tmpPublishedAt = null
          } else {
            _tmpPublishedAt = _stmt.getText(_columnIndexOfPublishedAt)
          }
          val _tmpCreatedAt: String
          // createdAt and updatedAt are required in the entity, so they are read with getText and
          // no isNull guard.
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
          // The author id is narrowed from Long to Int like the note id, with the same 32-bit
          // truncation if the stored value is out of range.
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
          // The user counters have no null branch, mirroring bind, which always writes them.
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
          // NULL stays null. Otherwise the integer is compared with zero, so 0 gives false, 1
          // gives true and NULL gives null, which undoes the three-state encoding in bind.
          _tmpUserIsFollowing = _tmp_5?.let { it != 0 }
          val _tmpMediaJson: String
          // The JSON strings are returned exactly as stored, with no decoding in this class.
          _tmpMediaJson = _stmt.getText(_columnIndexOfMediaJson)
          val _tmpTagsJson: String
          _tmpTagsJson = _stmt.getText(_columnIndexOfTagsJson)
          val _tmpTopicsJson: String
          _tmpTopicsJson = _stmt.getText(_columnIndexOfTopicsJson)
          // Arguments are passed by name, so their order here need not follow the column order.
          // Only the match between column and field matters.
          _item =
              MyNoteEntity(id = _tmpId,type = _tmpType,title = _tmpTitle,content = _tmpContent,coverImage = _tmpCoverImage,coverImageSigned = _tmpCoverImageSigned,status = _tmpStatus,userStatus = _tmpUserStatus,location = _tmpLocation,latitude = _tmpLatitude,longitude = _tmpLongitude,allowComment = _tmpAllowComment,allowDownload = _tmpAllowDownload,viewCount = _tmpViewCount,likeCount = _tmpLikeCount,commentCount = _tmpCommentCount,favoriteCount = _tmpFavoriteCount,shareCount = _tmpShareCount,hotScore = _tmpHotScore,publishedAt = _tmpPublishedAt,createdAt = _tmpCreatedAt,updatedAt = _tmpUpdatedAt,deletedAt = _tmpDeletedAt,isLiked = _tmpIsLiked,isFavorited = _tmpIsFavorited,userId = _tmpUserId,userName = _tmpUserName,userNickname = _tmpUserNickname,userAvatar = _tmpUserAvatar,userAvatarSigned = _tmpUserAvatarSigned,userCover = _tmpUserCover,userCoverSigned = _tmpUserCoverSigned,userCoverVideo = _tmpUserCoverVideo,userCoverVideoSigned = _tmpUserCoverVideoSigned,userBio = _tmpUserBio,userIsVerified = _tmpUserIsVerified,userPostCount = _tmpUserPostCount,userFollowerCount = _tmpUserFollowerCount,userFollowingCount = _tmpUserFollowingCount,userLikeCount = _tmpUserLikeCount,userIsFollowing = _tmpUserIsFollowing,mediaJson = _tmpMediaJson,tagsJson = _tmpTagsJson,topicsJson = _tmpTopicsJson)
          _result.add(_item)
        }
        // This list is the lambda's result and becomes the Flow's emission for this run.
        _result
      } finally {
        // Closing in finally releases the statement even when a column lookup or a read throws, so
        // a failing run leaves no prepared statement open on the connection.
        _stmt.close()
      }
    }
  }

  /**
   * Reads one note by id once, without watching for changes. performSuspending runs it read-only
   * and outside a transaction. The returned object is a snapshot that later writes do not update.
   */
  public override suspend fun getPostByIdOnce(id: Int): MyNoteEntity? {
    val _sql: String = "SELECT * FROM my_notes WHERE id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Parameter indexes start at 1, while column indexes, as in getLong(0) in getCount, start
        // at 0.
        var _argIndex: Int = 1
        // The id is bound as a parameter rather than pasted into the SQL text, so one query string
        // serves every id.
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
        val _result: MyNoteEntity?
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
          val _tmpAllowComment: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfAllowComment).toInt()
          _tmpAllowComment = _tmp != 0
          val _tmpAllowDownload: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfAllowDownload).toInt()
          // The boolean columns decode exactly as in getAllFlow: any non-zero value is true.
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
          // userId is narrowed from Long to Int here as well.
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
          // Same three-state decoding as in getAllFlow: NULL gives null, 0 gives false, anything
          // else gives true.
          _tmpUserIsFollowing = _tmp_5?.let { it != 0 }
          val _tmpMediaJson: String
          _tmpMediaJson = _stmt.getText(_columnIndexOfMediaJson)
          val _tmpTagsJson: String
          _tmpTagsJson = _stmt.getText(_columnIndexOfTagsJson)
          val _tmpTopicsJson: String
          _tmpTopicsJson = _stmt.getText(_columnIndexOfTopicsJson)
          // The entity is built only when a row was found, so a missing id never produces a partly
          // filled object.
          _result =
              MyNoteEntity(id = _tmpId,type = _tmpType,title = _tmpTitle,content = _tmpContent,coverImage = _tmpCoverImage,coverImageSigned = _tmpCoverImageSigned,status = _tmpStatus,userStatus = _tmpUserStatus,location = _tmpLocation,latitude = _tmpLatitude,longitude = _tmpLongitude,allowComment = _tmpAllowComment,allowDownload = _tmpAllowDownload,viewCount = _tmpViewCount,likeCount = _tmpLikeCount,commentCount = _tmpCommentCount,favoriteCount = _tmpFavoriteCount,shareCount = _tmpShareCount,hotScore = _tmpHotScore,publishedAt = _tmpPublishedAt,createdAt = _tmpCreatedAt,updatedAt = _tmpUpdatedAt,deletedAt = _tmpDeletedAt,isLiked = _tmpIsLiked,isFavorited = _tmpIsFavorited,userId = _tmpUserId,userName = _tmpUserName,userNickname = _tmpUserNickname,userAvatar = _tmpUserAvatar,userAvatarSigned = _tmpUserAvatarSigned,userCover = _tmpUserCover,userCoverSigned = _tmpUserCoverSigned,userCoverVideo = _tmpUserCoverVideo,userCoverVideoSigned = _tmpUserCoverVideoSigned,userBio = _tmpUserBio,userIsVerified = _tmpUserIsVerified,userPostCount = _tmpUserPostCount,userFollowerCount = _tmpUserFollowerCount,userFollowingCount = _tmpUserFollowingCount,userLikeCount = _tmpUserLikeCount,userIsFollowing = _tmpUserIsFollowing,mediaJson = _tmpMediaJson,tagsJson = _tmpTagsJson,topicsJson = _tmpTopicsJson)
        } else {
          // No row matched the id. The caller gets null and no exception.
          _result = null
        }
        _result
      } finally {
        // The statement is closed on both the found and not-found paths, and when reading throws.
        _stmt.close()
      }
    }
  }

  /**
   * Fetches every note whose id is in ids. The result follows createdAt order, not the order of
   * ids. Ids with no matching row are simply absent, so the result can be shorter than the input.
   * The SQL is assembled on each call because the number of placeholders depends on the list size.
   */
  public override suspend fun getPostsByIds(ids: List<Int>): List<MyNoteEntity> {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("SELECT * FROM my_notes WHERE id IN (")
    // For an empty list no placeholders are appended, which gives IN (). SQLite accepts an empty
    // IN list and matches no row, so the method returns an empty list.
    val _inputSize: Int = ids.size
    // appendPlaceholders writes one '?' per element, separated by commas. For ids [3, 7, 9] the
    // SQL becomes SELECT * FROM my_notes WHERE id IN (?,?,?) ORDER BY createdAt DESC. Each id
    // takes one bound parameter, so list length is bounded by SQLite's limit on host parameters.
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(") ORDER BY createdAt DESC")
    val _sql: String = _stringBuilder.toString()
    // The read runs read-only and outside a transaction, like getPostByIdOnce.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Binding walks ids in the order the placeholders were written. With [3, 7, 9], parameters
        // 1, 2 and 3 receive 3, 7 and 9, and _argIndex ends at 4. A duplicate id binds twice, but
        // IN still matches each row once, so duplicates produce no repeated notes.
        for (_item: Int in ids) {
          _stmt.bindLong(_argIndex, _item.toLong())
          _argIndex++
        }
        // Column indexes are resolved after binding and before the first step. Lookup is by name,
        // so the binding above does not affect them.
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
        // Rows are added in the order step returns them, which is createdAt descending as text.
        val _result: MutableList<MyNoteEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item_1: MyNoteEntity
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
          // As in the other readers, the Long author id is narrowed to Int.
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
          // Decodes the three-state following flag the same way as the other two readers.
          _tmpUserIsFollowing = _tmp_5?.let { it != 0 }
          val _tmpMediaJson: String
          _tmpMediaJson = _stmt.getText(_columnIndexOfMediaJson)
          val _tmpTagsJson: String
          _tmpTagsJson = _stmt.getText(_columnIndexOfTagsJson)
          val _tmpTopicsJson: String
          _tmpTopicsJson = _stmt.getText(_columnIndexOfTopicsJson)
          _item_1 =
              MyNoteEntity(id = _tmpId,type = _tmpType,title = _tmpTitle,content = _tmpContent,coverImage = _tmpCoverImage,coverImageSigned = _tmpCoverImageSigned,status = _tmpStatus,userStatus = _tmpUserStatus,location = _tmpLocation,latitude = _tmpLatitude,longitude = _tmpLongitude,allowComment = _tmpAllowComment,allowDownload = _tmpAllowDownload,viewCount = _tmpViewCount,likeCount = _tmpLikeCount,commentCount = _tmpCommentCount,favoriteCount = _tmpFavoriteCount,shareCount = _tmpShareCount,hotScore = _tmpHotScore,publishedAt = _tmpPublishedAt,createdAt = _tmpCreatedAt,updatedAt = _tmpUpdatedAt,deletedAt = _tmpDeletedAt,isLiked = _tmpIsLiked,isFavorited = _tmpIsFavorited,userId = _tmpUserId,userName = _tmpUserName,userNickname = _tmpUserNickname,userAvatar = _tmpUserAvatar,userAvatarSigned = _tmpUserAvatarSigned,userCover = _tmpUserCover,userCoverSigned = _tmpUserCoverSigned,userCoverVideo = _tmpUserCoverVideo,userCoverVideoSigned = _tmpUserCoverVideoSigned,userBio = _tmpUserBio,userIsVerified = _tmpUserIsVerified,userPostCount = _tmpUserPostCount,userFollowerCount = _tmpUserFollowerCount,userFollowingCount = _tmpUserFollowingCount,userLikeCount = _tmpUserLikeCount,userIsFollowing = _tmpUserIsFollowing,mediaJson = _tmpMediaJson,tagsJson = _tmpTagsJson,topicsJson = _tmpTopicsJson)
          // Each row produces a new entity. No row is merged or dropped after SQLite returns it.
          _result.add(_item_1)
        }
        // The collected list is returned from the performSuspending block and becomes the method's
        // result.
        _result
      } finally {
        // Closed in finally, so an exception while binding or reading still releases the
        // statement.
        _stmt.close()
      }
    }
  }

  /**
   * Counts all rows, including those with a deletedAt value, because the query has no WHERE
   * clause. It runs read-only and outside a transaction.
   */
  public override suspend fun getCount(): Int {
    val _sql: String = "SELECT COUNT(*) FROM my_notes"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        // COUNT(*) returns exactly one row, even for an empty table, where it is 0. The else
        // branch is a fallback that also returns 0.
        if (_stmt.step()) {
          // Column 0 is the only column of the COUNT result. The Long is narrowed to Int, so a
          // count above Int.MAX_VALUE would be truncated.
          _result = _stmt.getLong(0).toInt()
        } else {
          _result = 0
        }
        _result
      } finally {
        // Closed in finally on every path, like the other readers.
        _stmt.close()
      }
    }
  }

  /**
   * Deletes every row in a write transaction. A collector of getAllFlow then receives an empty
   * list on its next emission.
   */
  public override suspend fun clearAll() {
    val _sql: String = "DELETE FROM my_notes"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // A single step runs the DELETE to completion. Its Boolean result is ignored because
        // DELETE returns no rows.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes the row with this id, if there is one, in a write transaction. An id with no row
   * deletes nothing and raises no error.
   */
  public override suspend fun deleteById(id: Int) {
    val _sql: String = "DELETE FROM my_notes WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The id is bound as parameter 1, the only placeholder in the DELETE.
        _stmt.bindLong(_argIndex, id.toLong())
        _stmt.step()
      } finally {
        // The statement is released whether or not a row was deleted.
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Returns an empty list because every column in this file maps to a String, number or Boolean
     * that is bound directly, so no type converter classes are needed.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
