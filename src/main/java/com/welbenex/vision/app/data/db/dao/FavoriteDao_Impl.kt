/*
 * Keeps favorite post records in the SQLite table my_favorites and reads them back as
 * FavoriteEntity objects, implementing FavoriteDao on top of Room. All writes go through one
 * shared insert adapter whose statement uses INSERT OR REPLACE, so saving an entity that clashes
 * with a stored row overwrites it rather than failing. Reads come in two kinds: getAllFlow returns
 * a Flow that re-runs its query whenever my_favorites changes, while getPostByIdOnce and
 * getPostsByIds run once inside a suspend call. Every read maps the same 44 columns into an entity
 * the same way, with nullable columns checked for NULL, integer flags turned into Booleans and
 * integers narrowed to Int. The only shared state is the database handle and the insert adapter,
 * both set in the constructor, so calls need no particular order.
 */
package com.welbenex.vision.app.data.db.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

import com.welbenex.vision.app.data.db.entity.FavoriteEntity

import kotlinx.coroutines.flow.Flow

import kotlin.reflect.KClass

/**
 * Implements FavoriteDao over the RoomDatabase passed to the constructor. It holds no per-call
 * state in fields: the query and delete methods each prepare their own statement inside the block
 * given to performSuspending or createFlow and close it in a finally block, while both insert
 * methods reuse the single adapter built in init. Any column added to FavoriteEntity has to be
 * added in four places here: the insert SQL, bind, and the three row-mapping blocks, or reads and
 * writes will disagree.
 */
@Suppress("ktlint:standard:max-line-length", "ktlint:standard:blank-line-between-when-conditions")
public class FavoriteDao_Impl(
    __db: RoomDatabase,
) : FavoriteDao {
    /**
     * Database handle passed to every performSuspending and createFlow call. Those Room helpers
     * obtain the connection, open a transaction when asked, and run the block, so this class never
     * opens or releases connections itself; it only prepares and closes statements on the
     * connection it is handed.
     */
    private val __db: RoomDatabase

    /**
     * Insert adapter built once in init and shared by insert and insertAll, so single and batch
     * saves use the same SQL and the same column binding. Because the SQL text in createQuery and
     * the index order in bind are kept apart, a change to one without the other would write values
     * into the wrong columns.
     */
    private val __insertAdapterOfFavoriteEntity: EntityInsertAdapter<FavoriteEntity>

    /**
     * The constructor parameter has the same name as the property, so the property must be reached
     * through this. Both fields are assigned here, before any method can run, which is why they
     * can be non-null vals without lateinit.
     */
    init {
        this.__db = __db
        this.__insertAdapterOfFavoriteEntity =
            object : EntityInsertAdapter<FavoriteEntity>() {
                // Names 44 columns and gives 44 placeholders, and bind sets them by position: the
                // Nth name receives the value bound at index N, so title, the third name, is
                // filled by index 3. With OR REPLACE, a new row that breaks a uniqueness
                // constraint on a stored row makes SQLite delete the stored row and insert the new
                // one instead of raising an error, so saving the same favorite twice leaves one
                // row holding the newer values.
                protected override fun createQuery(): String =
                    "INSERT OR REPLACE INTO `my_favorites` (`id`,`type`,`title`,`content`,`coverImage`,`coverImageSigned`,`status`,`userStatus`,`location`,`latitude`,`longitude`,`allowComment`,`allowDownload`,`viewCount`,`likeCount`,`commentCount`,`favoriteCount`,`shareCount`,`hotScore`,`publishedAt`,`createdAt`,`updatedAt`,`deletedAt`,`isLiked`,`isFavorited`,`userId`,`userName`,`userNickname`,`userAvatar`,`userAvatarSigned`,`userCover`,`userCoverSigned`,`userCoverVideo`,`userCoverVideoSigned`,`userBio`,`userIsVerified`,`userPostCount`,`userFollowerCount`,`userFollowingCount`,`userLikeCount`,`userIsFollowing`,`mediaJson`,`tagsJson`,`topicsJson`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

                // Copies one entity into the prepared insert statement. Every index from 1 to 44
                // is set exactly once, in the column order of createQuery. Non-null properties are
                // bound directly; nullable ones go through a local copy and an explicit null
                // check, since bindText, bindLong and bindDouble take non-null values and SQL NULL
                // needs bindNull.
                protected override fun bind(
                    statement: SQLiteStatement,
                    entity: FavoriteEntity,
                ) {
                    // SQLite integers are 64-bit, so the Int id is widened to Long with no loss,
                    // for example 42 becomes 42L. The readers narrow it back with toInt, so any id
                    // written through this path returns unchanged.
                    statement.bindLong(1, entity.id.toLong())
                    statement.bindText(2, entity.type)
                    // Reading the property once into a local lets the else branch use it as a
                    // plain String, because the compiler can smart-cast a local but not a property
                    // read a second time. Only a Kotlin null becomes SQL NULL; any non-null
                    // string, whatever it holds, is stored as text, and the readers turn NULL back
                    // into null so the round trip keeps the difference.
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
                    // status and userStatus are non-null Strings on the entity, so they are bound
                    // as text with no null branch; the readers rely on this and fetch them with
                    // getText without checking isNull first.
                    statement.bindText(7, entity.status)
                    statement.bindText(8, entity.userStatus)
                    val _tmpLocation: String? = entity.location
                    if (_tmpLocation == null) {
                        statement.bindNull(9)
                    } else {
                        statement.bindText(9, _tmpLocation)
                    }
                    // Coordinates are stored as REAL when present and as NULL when absent, so a
                    // post with no location stays distinguishable from one placed at latitude 0.0
                    // and longitude 0.0.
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
                    // SQLite has no separate boolean storage class, so flags are stored as
                    // integers: true becomes 1 and false becomes 0. The readers decode with != 0,
                    // so allowComment = true is written as 1 and read back as true.
                    val _tmp: Int = if (entity.allowComment) 1 else 0
                    statement.bindLong(12, _tmp.toLong())
                    val _tmp_1: Int = if (entity.allowDownload) 1 else 0
                    statement.bindLong(13, _tmp_1.toLong())
                    // The post counters are nullable, so an unknown count is stored as NULL and
                    // comes back as null, while a count of 0 is stored as 0. A value such as 17 is
                    // widened to 17L for bindLong and narrowed back to 17 when read.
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
                    // hotScore is a non-null Double bound as REAL with no null branch; getDouble
                    // reads it back unchanged on every read path.
                    statement.bindDouble(19, entity.hotScore)
                    // publishedAt and deletedAt are nullable and may be NULL in the table, whereas
                    // createdAt and updatedAt just below are required text. Because createdAt is
                    // never NULL when written here, the ORDER BY createdAt in getAllFlow and
                    // getPostsByIds always has a value to sort on for rows written by this class.
                    val _tmpPublishedAt: String? = entity.publishedAt
                    if (_tmpPublishedAt == null) {
                        statement.bindNull(20)
                    } else {
                        statement.bindText(20, _tmpPublishedAt)
                    }
                    statement.bindText(21, entity.createdAt)
                    statement.bindText(22, entity.updatedAt)
                    val _tmpDeletedAt: String? = entity.deletedAt
                    if (_tmpDeletedAt == null) {
                        statement.bindNull(23)
                    } else {
                        statement.bindText(23, _tmpDeletedAt)
                    }
                    // isLiked and isFavorited use the same 1 or 0 encoding as the other flags, so
                    // a stored 1 reads back as true and a stored 0 as false.
                    val _tmp_2: Int = if (entity.isLiked) 1 else 0
                    statement.bindLong(24, _tmp_2.toLong())
                    val _tmp_3: Int = if (entity.isFavorited) 1 else 0
                    statement.bindLong(25, _tmp_3.toLong())
                    // The author fields start here: userId is widened from Int like the post id,
                    // and userName is required text. The author's profile details are stored next
                    // to the post itself, so a favorite can be shown from this row alone.
                    statement.bindLong(26, entity.userId.toLong())
                    statement.bindText(27, entity.userName)
                    // Optional author profile texts, from nickname through bio, follow the same
                    // pattern as the post's optional texts: null is stored as NULL and any other
                    // value as text.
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
                    // userIsVerified is a required flag and uses the 1 or 0 encoding, unlike
                    // userIsFollowing below, which may also be unknown.
                    val _tmp_4: Int = if (entity.userIsVerified) 1 else 0
                    statement.bindLong(36, _tmp_4.toLong())
                    // The four author counters are non-null Ints bound without a null branch,
                    // unlike the post counters at indexes 14 to 18, which may be NULL. Each is
                    // widened with toLong, so a follower count of 1200 is stored as 1200.
                    statement.bindLong(37, entity.userPostCount.toLong())
                    statement.bindLong(38, entity.userFollowerCount.toLong())
                    statement.bindLong(39, entity.userFollowingCount.toLong())
                    statement.bindLong(40, entity.userLikeCount.toLong())
                    // userIsFollowing has three states. The safe call keeps null as null, true
                    // maps to 1 and false maps to 0, so the column holds NULL, 1 or 0 and the
                    // reader turns them back into null, true or false.
                    val _tmp_5: Int? = entity.userIsFollowing?.let { if (it) 1 else 0 }
                    if (_tmp_5 == null) {
                        statement.bindNull(41)
                    } else {
                        statement.bindLong(41, _tmp_5.toLong())
                    }
                    // The media, tags and topics values are non-null Strings stored as text as
                    // they are; nothing here parses or checks them, so their content is decided
                    // entirely by whoever builds the entity.
                    statement.bindText(42, entity.mediaJson)
                    statement.bindText(43, entity.tagsJson)
                    statement.bindText(44, entity.topicsJson)
                }
            }
    }

    /**
     * Writes the whole list through the shared adapter. The arguments after the database mark the
     * call as not read-only and as run in a transaction, so the rows are committed together and a
     * failure partway through rolls back the rows already inserted by this call. An empty list
     * writes nothing. If two entries in the list clash on a uniqueness constraint, the later one
     * replaces the earlier under OR REPLACE.
     */
    public override suspend fun insertAll(favorites: List<FavoriteEntity>) {
        performSuspending(
            __db,
            false,
            true,
        ) { _connection: SQLiteConnection ->
            __insertAdapterOfFavoriteEntity.insert(
                _connection,
                favorites,
            )
        }
    }

    /**
     * Saves one entity through the same adapter, in its own write transaction. Under OR REPLACE,
     * saving an entity that clashes with a stored row overwrites that row instead of raising a
     * constraint error.
     */
    public override suspend fun insert(favorite: FavoriteEntity) {
        performSuspending(
            __db,
            false,
            true,
        ) { _connection: SQLiteConnection ->
            __insertAdapterOfFavoriteEntity.insert(
                _connection,
                favorite,
            )
        }
    }

    /**
     * Not a suspend function: it returns a Flow that does nothing until collected. createFlow
     * watches the tables named in the array, here only my_favorites, and re-runs the query after
     * writes to that table, so an insert, clearAll or deleteByPostId through this database makes
     * collectors receive a fresh list. The false argument means the query is not wrapped in a
     * transaction.
     */
    public override fun getAllFlow(): Flow<List<FavoriteEntity>> {
        // Newest first by createdAt. Rows with equal createdAt have no second sort key, so their
        // order relative to each other is not fixed by the query and may differ between emissions.
        val _sql: String = "SELECT * FROM my_favorites ORDER BY createdAt DESC"
        return createFlow(
            __db,
            false,
            arrayOf("my_favorites"),
        ) { _connection: SQLiteConnection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            // The finally block closes the statement whether the mapping finishes or throws, so a
            // failed read does not leave the prepared statement open on the connection.
            try {
                // With SELECT * the column positions depend on the table's layout, so each
                // position is looked up by name once, before the loop, and reused for every row.
                // If the table lacks one of these 44 columns, getColumnIndexOrThrow throws here
                // and nothing is emitted for this query run.
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
                val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
                val _columnIndexOfContent: Int = getColumnIndexOrThrow(_stmt, "content")
                val _columnIndexOfCoverImage: Int = getColumnIndexOrThrow(_stmt, "coverImage")
                val _columnIndexOfCoverImageSigned: Int =
                    getColumnIndexOrThrow(_stmt, "coverImageSigned")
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
                val _columnIndexOfFavoriteCount: Int =
                    getColumnIndexOrThrow(_stmt, "favoriteCount")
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
                val _columnIndexOfUserAvatarSigned: Int =
                    getColumnIndexOrThrow(_stmt, "userAvatarSigned")
                val _columnIndexOfUserCover: Int = getColumnIndexOrThrow(_stmt, "userCover")
                val _columnIndexOfUserCoverSigned: Int =
                    getColumnIndexOrThrow(_stmt, "userCoverSigned")
                val _columnIndexOfUserCoverVideo: Int =
                    getColumnIndexOrThrow(_stmt, "userCoverVideo")
                val _columnIndexOfUserCoverVideoSigned: Int =
                    getColumnIndexOrThrow(_stmt, "userCoverVideoSigned")
                val _columnIndexOfUserBio: Int = getColumnIndexOrThrow(_stmt, "userBio")
                val _columnIndexOfUserIsVerified: Int =
                    getColumnIndexOrThrow(_stmt, "userIsVerified")
                val _columnIndexOfUserPostCount: Int = getColumnIndexOrThrow(_stmt, "userPostCount")
                val _columnIndexOfUserFollowerCount: Int =
                    getColumnIndexOrThrow(_stmt, "userFollowerCount")
                val _columnIndexOfUserFollowingCount: Int =
                    getColumnIndexOrThrow(_stmt, "userFollowingCount")
                val _columnIndexOfUserLikeCount: Int =
                    getColumnIndexOrThrow(_stmt, "userLikeCount")
                val _columnIndexOfUserIsFollowing: Int =
                    getColumnIndexOrThrow(_stmt, "userIsFollowing")
                val _columnIndexOfMediaJson: Int = getColumnIndexOrThrow(_stmt, "mediaJson")
                val _columnIndexOfTagsJson: Int = getColumnIndexOrThrow(_stmt, "tagsJson")
                val _columnIndexOfTopicsJson: Int = getColumnIndexOrThrow(_stmt, "topicsJson")
                // Starts empty, so a table with no rows produces an empty list rather than null;
                // collectors can treat size 0 as the empty state.
                val _result: MutableList<FavoriteEntity> = mutableListOf()
                // Each step moves to the next row and returns false once the rows are used up, so
                // the loop body runs exactly once per matching row, in the ORDER BY order.
                while (_stmt.step()) {
                    val _item: FavoriteEntity
                    val _tmpId: Int
                    // toInt keeps only the low 32 bits of the Long. Values written through bind
                    // came from Ints and return unchanged; a stored value outside the Int range
                    // would wrap, for example 4294967338 would read as 42.
                    _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
                    val _tmpType: String
                    _tmpType = _stmt.getText(_columnIndexOfType)
                    // Nullable columns are checked with isNull before reading, so a NULL column
                    // becomes null in the entity instead of whatever value getText or getLong
                    // would return for NULL.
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
                    // status and userStatus are read with getText directly, with no isNull check,
                    // matching their non-null binding in bind.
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
                    // Flags are decoded with != 0, so any non-zero integer counts as true: 1 reads
                    // as true, 0 as false, and a stored 5 would also read as true.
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
                        // A present counter is narrowed from Long to Int; a NULL counter stays
                        // null rather than becoming 0, keeping an unknown count apart from zero.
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
                    // hotScore is read with getDouble and no null check, matching its non-null
                    // binding.
                    val _tmpHotScore: Double
                    _tmpHotScore = _stmt.getDouble(_columnIndexOfHotScore)
                    val _tmpPublishedAt: String?
                    if (_stmt.isNull(_columnIndexOfPublishedAt)) {
                        _tmpPublishedAt = null
                    } else {
                        _tmpPublishedAt = _stmt.getText(_columnIndexOfPublishedAt)
                    }
                    // createdAt and updatedAt are read as required text; createdAt is also the
                    // column the query sorts on.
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
                    // The author's follow state is read in two steps: NULL becomes null, otherwise
                    // the integer is fetched, and the safe call below turns it into a Boolean only
                    // when present, so NULL, 1 and 0 give null, true and false.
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
                    // Named arguments tie each value to its constructor parameter by name, so
                    // reordering the parameters of FavoriteEntity does not mix up fields, while
                    // adding a required parameter would stop this from compiling until a value is
                    // supplied.
                    _item =
                        FavoriteEntity(
                            id = _tmpId,
                            type = _tmpType,
                            title = _tmpTitle,
                            content = _tmpContent,
                            coverImage = _tmpCoverImage,
                            coverImageSigned = _tmpCoverImageSigned,
                            status = _tmpStatus,
                            userStatus = _tmpUserStatus,
                            location = _tmpLocation,
                            latitude = _tmpLatitude,
                            longitude = _tmpLongitude,
                            allowComment = _tmpAllowComment,
                            allowDownload = _tmpAllowDownload,
                            viewCount = _tmpViewCount,
                            likeCount = _tmpLikeCount,
                            commentCount = _tmpCommentCount,
                            favoriteCount = _tmpFavoriteCount,
                            shareCount = _tmpShareCount,
                            hotScore = _tmpHotScore,
                            publishedAt = _tmpPublishedAt,
                            createdAt = _tmpCreatedAt,
                            updatedAt = _tmpUpdatedAt,
                            deletedAt = _tmpDeletedAt,
                            isLiked = _tmpIsLiked,
                            isFavorited = _tmpIsFavorited,
                            userId = _tmpUserId,
                            userName = _tmpUserName,
                            userNickname = _tmpUserNickname,
                            userAvatar = _tmpUserAvatar,
                            userAvatarSigned = _tmpUserAvatarSigned,
                            userCover = _tmpUserCover,
                            userCoverSigned = _tmpUserCoverSigned,
                            userCoverVideo = _tmpUserCoverVideo,
                            userCoverVideoSigned = _tmpUserCoverVideoSigned,
                            userBio = _tmpUserBio,
                            userIsVerified = _tmpUserIsVerified,
                            userPostCount = _tmpUserPostCount,
                            userFollowerCount = _tmpUserFollowerCount,
                            userFollowingCount = _tmpUserFollowingCount,
                            userLikeCount = _tmpUserLikeCount,
                            userIsFollowing = _tmpUserIsFollowing,
                            mediaJson = _tmpMediaJson,
                            tagsJson = _tmpTagsJson,
                            topicsJson = _tmpTopicsJson,
                        )
                    _result.add(_item)
                }
                // The list is the value of the try expression and so of the block; the finally
                // still runs and closes the statement before createFlow receives the list to emit.
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Returns the current row for the id once and does not watch for later changes, unlike
     * getAllFlow. It returns null when no row has that id.
     */
    public override suspend fun getPostByIdOnce(id: Int): FavoriteEntity? {
        val _sql: String = "SELECT * FROM my_favorites WHERE id = ?"
        // Runs the query as a read-only call with no transaction; the block's value, the entity or
        // null, becomes this function's result.
        return performSuspending(
            __db,
            true,
            false,
        ) { _connection: SQLiteConnection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                // SQLite parameters are numbered from 1, so the single placeholder in the WHERE
                // clause is index 1 and receives the id widened to Long.
                var _argIndex: Int = 1
                _stmt.bindLong(_argIndex, id.toLong())
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
                val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
                val _columnIndexOfContent: Int = getColumnIndexOrThrow(_stmt, "content")
                val _columnIndexOfCoverImage: Int = getColumnIndexOrThrow(_stmt, "coverImage")
                val _columnIndexOfCoverImageSigned: Int =
                    getColumnIndexOrThrow(_stmt, "coverImageSigned")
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
                val _columnIndexOfFavoriteCount: Int =
                    getColumnIndexOrThrow(_stmt, "favoriteCount")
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
                val _columnIndexOfUserAvatarSigned: Int =
                    getColumnIndexOrThrow(_stmt, "userAvatarSigned")
                val _columnIndexOfUserCover: Int = getColumnIndexOrThrow(_stmt, "userCover")
                val _columnIndexOfUserCoverSigned: Int =
                    getColumnIndexOrThrow(_stmt, "userCoverSigned")
                val _columnIndexOfUserCoverVideo: Int =
                    getColumnIndexOrThrow(_stmt, "userCoverVideo")
                val _columnIndexOfUserCoverVideoSigned: Int =
                    getColumnIndexOrThrow(_stmt, "userCoverVideoSigned")
                val _columnIndexOfUserBio: Int = getColumnIndexOrThrow(_stmt, "userBio")
                val _columnIndexOfUserIsVerified: Int =
                    getColumnIndexOrThrow(_stmt, "userIsVerified")
                val _columnIndexOfUserPostCount: Int = getColumnIndexOrThrow(_stmt, "userPostCount")
                val _columnIndexOfUserFollowerCount: Int =
                    getColumnIndexOrThrow(_stmt, "userFollowerCount")
                val _columnIndexOfUserFollowingCount: Int =
                    getColumnIndexOrThrow(_stmt, "userFollowingCount")
                val _columnIndexOfUserLikeCount: Int =
                    getColumnIndexOrThrow(_stmt, "userLikeCount")
                val _columnIndexOfUserIsFollowing: Int =
                    getColumnIndexOrThrow(_stmt, "userIsFollowing")
                val _columnIndexOfMediaJson: Int = getColumnIndexOrThrow(_stmt, "mediaJson")
                val _columnIndexOfTagsJson: Int = getColumnIndexOrThrow(_stmt, "tagsJson")
                val _columnIndexOfTopicsJson: Int = getColumnIndexOrThrow(_stmt, "topicsJson")
                // step is called once, not in a loop, so only the first matching row is mapped and
                // any further rows with the same id are ignored. If step returns false no row
                // matched and the result is null.
                val _result: FavoriteEntity?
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
                    _tmpUserIsFollowing = _tmp_5?.let { it != 0 }
                    val _tmpMediaJson: String
                    _tmpMediaJson = _stmt.getText(_columnIndexOfMediaJson)
                    val _tmpTagsJson: String
                    _tmpTagsJson = _stmt.getText(_columnIndexOfTagsJson)
                    val _tmpTopicsJson: String
                    _tmpTopicsJson = _stmt.getText(_columnIndexOfTopicsJson)
                    _result =
                        FavoriteEntity(
                            id = _tmpId,
                            type = _tmpType,
                            title = _tmpTitle,
                            content = _tmpContent,
                            coverImage = _tmpCoverImage,
                            coverImageSigned = _tmpCoverImageSigned,
                            status = _tmpStatus,
                            userStatus = _tmpUserStatus,
                            location = _tmpLocation,
                            latitude = _tmpLatitude,
                            longitude = _tmpLongitude,
                            allowComment = _tmpAllowComment,
                            allowDownload = _tmpAllowDownload,
                            viewCount = _tmpViewCount,
                            likeCount = _tmpLikeCount,
                            commentCount = _tmpCommentCount,
                            favoriteCount = _tmpFavoriteCount,
                            shareCount = _tmpShareCount,
                            hotScore = _tmpHotScore,
                            publishedAt = _tmpPublishedAt,
                            createdAt = _tmpCreatedAt,
                            updatedAt = _tmpUpdatedAt,
                            deletedAt = _tmpDeletedAt,
                            isLiked = _tmpIsLiked,
                            isFavorited = _tmpIsFavorited,
                            userId = _tmpUserId,
                            userName = _tmpUserName,
                            userNickname = _tmpUserNickname,
                            userAvatar = _tmpUserAvatar,
                            userAvatarSigned = _tmpUserAvatarSigned,
                            userCover = _tmpUserCover,
                            userCoverSigned = _tmpUserCoverSigned,
                            userCoverVideo = _tmpUserCoverVideo,
                            userCoverVideoSigned = _tmpUserCoverVideoSigned,
                            userBio = _tmpUserBio,
                            userIsVerified = _tmpUserIsVerified,
                            userPostCount = _tmpUserPostCount,
                            userFollowerCount = _tmpUserFollowerCount,
                            userFollowingCount = _tmpUserFollowingCount,
                            userLikeCount = _tmpUserLikeCount,
                            userIsFollowing = _tmpUserIsFollowing,
                            mediaJson = _tmpMediaJson,
                            tagsJson = _tmpTagsJson,
                            topicsJson = _tmpTopicsJson,
                        )
                } else {
                    // Reached when the id has no row, for example after deleteByPostId or clearAll
                    // removed it.
                    _result = null
                }
                _result
            } finally {
                // Closes the statement on both the found and the not-found path, and also if
                // mapping throws partway through the row.
                _stmt.close()
            }
        }
    }

    /**
     * Fetches every stored favorite whose id appears in ids, ordered by createdAt newest first
     * rather than by the order of ids. An id with no row is simply missing from the result, so the
     * list can be shorter than the input.
     */
    public override suspend fun getPostsByIds(ids: List<Int>): List<FavoriteEntity> {
        val _stringBuilder: StringBuilder = StringBuilder()
        // The SQL is built at call time because the number of placeholders depends on the size of
        // ids, so a fixed query string cannot be used here.
        _stringBuilder.append("SELECT * FROM my_favorites WHERE id IN (")
        val _inputSize: Int = ids.size
        // Appends one placeholder per id, separated by commas: for ids [3, 7, 9] the size is 3 and
        // the text becomes SELECT * FROM my_favorites WHERE id IN (?,?,?) once the closing part is
        // added. For an empty list no placeholder is added, giving IN (), which SQLite accepts and
        // which matches no rows.
        appendPlaceholders(_stringBuilder, _inputSize)
        // Sorting is by createdAt descending, so the caller cannot rely on the result following
        // the order of ids; rows with the same createdAt have no fixed order between them.
        _stringBuilder.append(") ORDER BY createdAt DESC")
        val _sql: String = _stringBuilder.toString()
        // Runs as a read-only call outside a transaction, the same mode as getPostByIdOnce.
        return performSuspending(
            __db,
            true,
            false,
        ) { _connection: SQLiteConnection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                // Binds the ids in list order to positions 1, 2, 3 and so on, matching the
                // placeholders built above: for [3, 7, 9], position 1 gets 3, position 2 gets 7
                // and position 3 gets 9. A repeated id, such as [5, 5], binds twice but IN still
                // matches the row once, so the result holds no duplicates.
                for (_item: Int in ids) {
                    _stmt.bindLong(_argIndex, _item.toLong())
                    _argIndex = _argIndex + 1
                }
                // Column positions are looked up by name once, as in getAllFlow, and the row
                // mapping below is the same as there, so a column change must be made in all three
                // read methods.
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
                val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
                val _columnIndexOfContent: Int = getColumnIndexOrThrow(_stmt, "content")
                val _columnIndexOfCoverImage: Int = getColumnIndexOrThrow(_stmt, "coverImage")
                val _columnIndexOfCoverImageSigned: Int =
                    getColumnIndexOrThrow(_stmt, "coverImageSigned")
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
                val _columnIndexOfFavoriteCount: Int =
                    getColumnIndexOrThrow(_stmt, "favoriteCount")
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
                val _columnIndexOfUserAvatarSigned: Int =
                    getColumnIndexOrThrow(_stmt, "userAvatarSigned")
                val _columnIndexOfUserCover: Int = getColumnIndexOrThrow(_stmt, "userCover")
                val _columnIndexOfUserCoverSigned: Int =
                    getColumnIndexOrThrow(_stmt, "userCoverSigned")
                val _columnIndexOfUserCoverVideo: Int =
                    getColumnIndexOrThrow(_stmt, "userCoverVideo")
                val _columnIndexOfUserCoverVideoSigned: Int =
                    getColumnIndexOrThrow(_stmt, "userCoverVideoSigned")
                val _columnIndexOfUserBio: Int = getColumnIndexOrThrow(_stmt, "userBio")
                val _columnIndexOfUserIsVerified: Int =
                    getColumnIndexOrThrow(_stmt, "userIsVerified")
                val _columnIndexOfUserPostCount: Int = getColumnIndexOrThrow(_stmt, "userPostCount")
                val _columnIndexOfUserFollowerCount: Int =
                    getColumnIndexOrThrow(_stmt, "userFollowerCount")
                val _columnIndexOfUserFollowingCount: Int =
                    getColumnIndexOrThrow(_stmt, "userFollowingCount")
                val _columnIndexOfUserLikeCount: Int =
                    getColumnIndexOrThrow(_stmt, "userLikeCount")
                val _columnIndexOfUserIsFollowing: Int =
                    getColumnIndexOrThrow(_stmt, "userIsFollowing")
                val _columnIndexOfMediaJson: Int = getColumnIndexOrThrow(_stmt, "mediaJson")
                val _columnIndexOfTagsJson: Int = getColumnIndexOrThrow(_stmt, "tagsJson")
                val _columnIndexOfTopicsJson: Int = getColumnIndexOrThrow(_stmt, "topicsJson")
                // An empty ids list, or ids with no stored rows, leave this empty and the function
                // returns an empty list, never null.
                val _result: MutableList<FavoriteEntity> = mutableListOf()
                // Each step gives one matching row; the item is named _item_1 because _item is
                // already the loop variable of the binding loop above.
                while (_stmt.step()) {
                    val _item_1: FavoriteEntity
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
                    _item_1 =
                        FavoriteEntity(
                            id = _tmpId,
                            type = _tmpType,
                            title = _tmpTitle,
                            content = _tmpContent,
                            coverImage = _tmpCoverImage,
                            coverImageSigned = _tmpCoverImageSigned,
                            status = _tmpStatus,
                            userStatus = _tmpUserStatus,
                            location = _tmpLocation,
                            latitude = _tmpLatitude,
                            longitude = _tmpLongitude,
                            allowComment = _tmpAllowComment,
                            allowDownload = _tmpAllowDownload,
                            viewCount = _tmpViewCount,
                            likeCount = _tmpLikeCount,
                            commentCount = _tmpCommentCount,
                            favoriteCount = _tmpFavoriteCount,
                            shareCount = _tmpShareCount,
                            hotScore = _tmpHotScore,
                            publishedAt = _tmpPublishedAt,
                            createdAt = _tmpCreatedAt,
                            updatedAt = _tmpUpdatedAt,
                            deletedAt = _tmpDeletedAt,
                            isLiked = _tmpIsLiked,
                            isFavorited = _tmpIsFavorited,
                            userId = _tmpUserId,
                            userName = _tmpUserName,
                            userNickname = _tmpUserNickname,
                            userAvatar = _tmpUserAvatar,
                            userAvatarSigned = _tmpUserAvatarSigned,
                            userCover = _tmpUserCover,
                            userCoverSigned = _tmpUserCoverSigned,
                            userCoverVideo = _tmpUserCoverVideo,
                            userCoverVideoSigned = _tmpUserCoverVideoSigned,
                            userBio = _tmpUserBio,
                            userIsVerified = _tmpUserIsVerified,
                            userPostCount = _tmpUserPostCount,
                            userFollowerCount = _tmpUserFollowerCount,
                            userFollowingCount = _tmpUserFollowingCount,
                            userLikeCount = _tmpUserLikeCount,
                            userIsFollowing = _tmpUserIsFollowing,
                            mediaJson = _tmpMediaJson,
                            tagsJson = _tmpTagsJson,
                            topicsJson = _tmpTopicsJson,
                        )
                    // Rows are added in the order SQLite returns them, which is the createdAt
                    // descending order of the query.
                    _result.add(_item_1)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Removes every favorite row in one write transaction. Because getAllFlow watches this table,
     * its collectors then receive an empty list.
     */
    public override suspend fun clearAll() {
        val _sql: String = "DELETE FROM my_favorites"
        performSuspending(
            __db,
            false,
            true,
        ) { _connection: SQLiteConnection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                // A single step runs the DELETE; its Boolean result is not used because a DELETE
                // returns no rows to step through.
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Removes the row whose id equals postId, in a write transaction. If no row has that id
     * nothing changes and no error is raised; getAllFlow collectors are still driven by the write
     * to this table.
     */
    public override suspend fun deleteByPostId(postId: Int) {
        val _sql: String = "DELETE FROM my_favorites WHERE id = ?"
        performSuspending(
            __db,
            false,
            true,
        ) { _connection: SQLiteConnection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                // The id is widened to Long and bound to the single placeholder at index 1, the
                // same way getPostByIdOnce binds its id.
                _stmt.bindLong(_argIndex, postId.toLong())
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * getRequiredConverters returns an empty list: every property is bound and read directly as
     * text, integer or real, with Booleans encoded inline as 1 or 0, so no type converter class is
     * used by this DAO.
     */
    public companion object {
        public fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}
