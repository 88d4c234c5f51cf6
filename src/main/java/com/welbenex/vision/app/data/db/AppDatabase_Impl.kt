/*
 * Implements the app's Room database over eight local tables. The tables cache posts and their
 * paging keys, followed users and their feed posts, and the user's own notes, comments and
 * favorites. The Room runtime gets its schema logic from createOpenDelegate: createAllTables
 * builds a new file, dropAllTables removes the app tables for a destructive rebuild,
 * onValidateSchema compares the file with the expected layout after open or migration, and onOpen
 * starts change tracking. The same eight table names recur in the create and drop SQL, the
 * validation blocks, createInvalidationTracker and clearAllTables, so any table or column change
 * has to be made in every one of those places in step. Each DAO accessor hands out one lazily
 * built instance bound to this database.
 */
package com.welbenex.vision.app.data.db

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL

import com.welbenex.vision.app.data.db.dao.FavoriteDao
import com.welbenex.vision.app.data.db.dao.FavoriteDao_Impl
import com.welbenex.vision.app.data.db.dao.FollowingPostDao
import com.welbenex.vision.app.data.db.dao.FollowingPostDao_Impl
import com.welbenex.vision.app.data.db.dao.FollowingRemoteKeyDao
import com.welbenex.vision.app.data.db.dao.FollowingRemoteKeyDao_Impl
import com.welbenex.vision.app.data.db.dao.FollowingUserDao
import com.welbenex.vision.app.data.db.dao.FollowingUserDao_Impl
import com.welbenex.vision.app.data.db.dao.MyCommentDao
import com.welbenex.vision.app.data.db.dao.MyCommentDao_Impl
import com.welbenex.vision.app.data.db.dao.MyNoteDao
import com.welbenex.vision.app.data.db.dao.MyNoteDao_Impl
import com.welbenex.vision.app.data.db.dao.PostDao
import com.welbenex.vision.app.data.db.dao.PostDao_Impl
import com.welbenex.vision.app.data.db.dao.RemoteKeyDao
import com.welbenex.vision.app.data.db.dao.RemoteKeyDao_Impl

import kotlin.reflect.KClass

/**
 * Silences unchecked-cast and deprecation warnings across the whole class, so code added here
 * later will not surface those warnings either.
 */
@Suppress("UNCHECKED_CAST", "DEPRECATION")
public class AppDatabase_Impl : AppDatabase() {
  /**
   * Built on the first postDao() call and reused afterwards; Kotlin's lazy in its default
   * synchronized mode makes concurrent first calls share a single PostDao_Impl. Each DAO receives
   * this database object as its constructor argument, so its lifetime is tied to this instance.
   */
  private val _postDao: Lazy<PostDao> = lazy {
    PostDao_Impl(this)
  }

  /**
   * Same once-only lazy construction as _postDao; the object returned by remoteKeyDao() is fixed
   * after the first call.
   */
  private val _remoteKeyDao: Lazy<RemoteKeyDao> = lazy {
    RemoteKeyDao_Impl(this)
  }

  /**
   * Created only when followingUserDao() is first called, so opening the database does not
   * instantiate DAOs that are never used.
   */
  private val _followingUserDao: Lazy<FollowingUserDao> = lazy {
    FollowingUserDao_Impl(this)
  }

  /**
   * Same once-only lazy pattern; every followingPostDao() call returns this one
   * FollowingPostDao_Impl.
   */
  private val _followingPostDao: Lazy<FollowingPostDao> = lazy {
    FollowingPostDao_Impl(this)
  }

  /**
   * Lazily built FollowingRemoteKeyDao_Impl, shared by every caller of followingRemoteKeyDao().
   */
  private val _followingRemoteKeyDao: Lazy<FollowingRemoteKeyDao> = lazy {
    FollowingRemoteKeyDao_Impl(this)
  }

  /**
   * Lazily built on the first myNoteDao() call and reused after that.
   */
  private val _myNoteDao: Lazy<MyNoteDao> = lazy {
    MyNoteDao_Impl(this)
  }

  /**
   * Lazily built on the first myCommentDao() call and reused after that.
   */
  private val _myCommentDao: Lazy<MyCommentDao> = lazy {
    MyCommentDao_Impl(this)
  }

  /**
   * Lazily built on the first favoriteDao() call and reused after that.
   */
  private val _favoriteDao: Lazy<FavoriteDao> = lazy {
    FavoriteDao_Impl(this)
  }

  /**
   * Supplies the object that Room's open logic consults to create, drop, migrate and validate the
   * schema. A fresh delegate is built on each call, and it holds no state beyond its three
   * constructor values.
   */
  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // The arguments are the schema version 7 and two identity hashes. The first hash must equal
    // the one that createAllTables writes into room_master_table, because the stored hash is
    // compared against it on open. Editing a table without updating the hashes, the SQL and the
    // validation blocks together leaves the stored schema and this delegate out of agreement.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(7, "20e1371d7ef73025af8a3cd0e175909b", "7ff9d8ace0a137e2b0729587e34f1fba") {
      // Runs on an empty database file. Every statement uses IF NOT EXISTS, so rerunning it over
      // existing tables changes nothing and leaves stored rows untouched. The last two statements
      // record the identity hash only after all tables and indexes exist.
      public override fun createAllTables(connection: SQLiteConnection) {
        // posts keys its rows by id alone, with no AUTOINCREMENT, so inserting a second row with
        // an existing id hits a primary-key conflict unless the DAO's insert uses a replacing
        // strategy. Flag-like columns such as allowComment and isLiked are INTEGER NOT NULL. The
        // author is flattened into user* columns, and media, tags and topics are kept as TEXT.
        // Each column's type and NOT NULL flag must match the _columnsPosts map in
        // onValidateSchema.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `posts` (`id` INTEGER NOT NULL, `type` TEXT NOT NULL, `title` TEXT, `content` TEXT, `coverImage` TEXT, `coverImageSigned` TEXT, `status` TEXT NOT NULL, `userStatus` TEXT NOT NULL, `location` TEXT, `latitude` REAL, `longitude` REAL, `allowComment` INTEGER NOT NULL, `allowDownload` INTEGER NOT NULL, `viewCount` INTEGER, `likeCount` INTEGER, `commentCount` INTEGER, `favoriteCount` INTEGER, `shareCount` INTEGER, `hotScore` REAL NOT NULL, `publishedAt` TEXT, `createdAt` TEXT NOT NULL, `updatedAt` TEXT NOT NULL, `deletedAt` TEXT, `isLiked` INTEGER NOT NULL, `isFavorited` INTEGER NOT NULL, `userId` INTEGER NOT NULL, `userName` TEXT NOT NULL, `userNickname` TEXT, `userAvatar` TEXT, `userAvatarSigned` TEXT, `userCover` TEXT, `userCoverSigned` TEXT, `userCoverVideo` TEXT, `userCoverVideoSigned` TEXT, `userBio` TEXT, `userIsVerified` INTEGER NOT NULL, `userPostCount` INTEGER NOT NULL, `userFollowerCount` INTEGER NOT NULL, `userFollowingCount` INTEGER NOT NULL, `userLikeCount` INTEGER NOT NULL, `userIsFollowing` INTEGER, `mediaJson` TEXT NOT NULL, `tagsJson` TEXT NOT NULL, `topicsJson` TEXT NOT NULL, PRIMARY KEY(`id`))")
        // Adds a non-unique ascending index on createdAt, so duplicate timestamps are allowed.
        // Because createdAt is TEXT, index order is string order, which follows time order only if
        // every stored value uses one fixed-width format.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_posts_createdAt` ON `posts` (`createdAt`)")
        // Adds a non-unique index on the REAL hotScore column. Since hotScore is NOT NULL, every
        // row has a place in this ordering.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_posts_hotScore` ON `posts` (`hotScore`)")
        // remote_keys holds one paging-key row per postId. tagId, prevKey and nextKey are all
        // nullable, so a null key is a stored state, not a missing row. No foreign key ties postId
        // to posts, so removing posts leaves their key rows in place unless those rows are cleared
        // separately.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `remote_keys` (`postId` INTEGER NOT NULL, `tagId` INTEGER, `prevKey` INTEGER, `nextKey` INTEGER, PRIMARY KEY(`postId`))")
        // following_users stores profiles keyed by user id. Its columns are the counters and media
        // fields that the post tables carry with a user prefix. isFollowing is the only nullable
        // flag, so it can hold NULL as well as an integer.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `following_users` (`id` INTEGER NOT NULL, `name` TEXT NOT NULL, `nickname` TEXT, `avatar` TEXT, `avatarSigned` TEXT, `cover` TEXT, `coverSigned` TEXT, `coverVideo` TEXT, `coverVideoSigned` TEXT, `bio` TEXT, `isVerified` INTEGER NOT NULL, `postCount` INTEGER NOT NULL, `followerCount` INTEGER NOT NULL, `followingCount` INTEGER NOT NULL, `likeCount` INTEGER NOT NULL, `isFollowing` INTEGER, PRIMARY KEY(`id`))")
        // following_posts repeats the posts column set plus feedKey, yet its primary key is id
        // alone. A given post id can therefore occupy only one row, and so only one feedKey, at a
        // time. Writing it under a second feedKey either conflicts with the first row or replaces
        // it, depending on the DAO's insert strategy.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `following_posts` (`id` INTEGER NOT NULL, `feedKey` TEXT NOT NULL, `type` TEXT NOT NULL, `title` TEXT, `content` TEXT, `coverImage` TEXT, `coverImageSigned` TEXT, `status` TEXT NOT NULL, `userStatus` TEXT NOT NULL, `location` TEXT, `latitude` REAL, `longitude` REAL, `allowComment` INTEGER NOT NULL, `allowDownload` INTEGER NOT NULL, `viewCount` INTEGER, `likeCount` INTEGER, `commentCount` INTEGER, `favoriteCount` INTEGER, `shareCount` INTEGER, `hotScore` REAL NOT NULL, `publishedAt` TEXT, `createdAt` TEXT NOT NULL, `updatedAt` TEXT NOT NULL, `deletedAt` TEXT, `isLiked` INTEGER NOT NULL, `isFavorited` INTEGER NOT NULL, `userId` INTEGER NOT NULL, `userName` TEXT NOT NULL, `userNickname` TEXT, `userAvatar` TEXT, `userAvatarSigned` TEXT, `userCover` TEXT, `userCoverSigned` TEXT, `userCoverVideo` TEXT, `userCoverVideoSigned` TEXT, `userBio` TEXT, `userIsVerified` INTEGER NOT NULL, `userPostCount` INTEGER NOT NULL, `userFollowerCount` INTEGER NOT NULL, `userFollowingCount` INTEGER NOT NULL, `userLikeCount` INTEGER NOT NULL, `userIsFollowing` INTEGER, `mediaJson` TEXT NOT NULL, `tagsJson` TEXT NOT NULL, `topicsJson` TEXT NOT NULL, PRIMARY KEY(`id`))")
        // Adds a non-unique index on feedKey; many rows may share a feedKey, and lookups by feed
        // can use this index.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_following_posts_feedKey` ON `following_posts` (`feedKey`)")
        // Indexes publishedAt, which is nullable here. In ascending order SQLite sorts NULL before
        // any TEXT value, so rows without a publish time come first in an ascending scan.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_following_posts_publishedAt` ON `following_posts` (`publishedAt`)")
        // Unlike following_posts, following_remote_keys uses the composite key (postId, feedKey),
        // so the same post id can carry separate prevKey and nextKey values for each feed. The
        // PRIMARY KEY must list postId first and feedKey second to match key positions 1 and 2 in
        // validation.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `following_remote_keys` (`postId` INTEGER NOT NULL, `feedKey` TEXT NOT NULL, `prevKey` INTEGER, `nextKey` INTEGER, PRIMARY KEY(`postId`, `feedKey`))")
        // my_notes has exactly the posts column list under its own table name. Its rows are
        // independent of posts, so the same id can appear in both tables without conflict.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `my_notes` (`id` INTEGER NOT NULL, `type` TEXT NOT NULL, `title` TEXT, `content` TEXT, `coverImage` TEXT, `coverImageSigned` TEXT, `status` TEXT NOT NULL, `userStatus` TEXT NOT NULL, `location` TEXT, `latitude` REAL, `longitude` REAL, `allowComment` INTEGER NOT NULL, `allowDownload` INTEGER NOT NULL, `viewCount` INTEGER, `likeCount` INTEGER, `commentCount` INTEGER, `favoriteCount` INTEGER, `shareCount` INTEGER, `hotScore` REAL NOT NULL, `publishedAt` TEXT, `createdAt` TEXT NOT NULL, `updatedAt` TEXT NOT NULL, `deletedAt` TEXT, `isLiked` INTEGER NOT NULL, `isFavorited` INTEGER NOT NULL, `userId` INTEGER NOT NULL, `userName` TEXT NOT NULL, `userNickname` TEXT, `userAvatar` TEXT, `userAvatarSigned` TEXT, `userCover` TEXT, `userCoverSigned` TEXT, `userCoverVideo` TEXT, `userCoverVideoSigned` TEXT, `userBio` TEXT, `userIsVerified` INTEGER NOT NULL, `userPostCount` INTEGER NOT NULL, `userFollowerCount` INTEGER NOT NULL, `userFollowingCount` INTEGER NOT NULL, `userLikeCount` INTEGER NOT NULL, `userIsFollowing` INTEGER, `mediaJson` TEXT NOT NULL, `tagsJson` TEXT NOT NULL, `topicsJson` TEXT NOT NULL, PRIMARY KEY(`id`))")
        // Indexes createdAt on my_notes, mirroring index_posts_createdAt. This table has no
        // hotScore index, and validation expects none.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_my_notes_createdAt` ON `my_notes` (`createdAt`)")
        // my_comments keeps each comment's author as required TEXT in userJson and the replied-to
        // user as optional TEXT. postId, postTitle and postType are nullable, so a comment row can
        // exist without any post summary.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `my_comments` (`id` INTEGER NOT NULL, `content` TEXT NOT NULL, `likeCount` INTEGER NOT NULL, `replyCount` INTEGER NOT NULL, `parentId` INTEGER, `createdAt` TEXT NOT NULL, `isLiked` INTEGER NOT NULL, `userJson` TEXT NOT NULL, `replyToUserJson` TEXT, `postId` INTEGER, `postTitle` TEXT, `postType` TEXT, PRIMARY KEY(`id`))")
        // Adds a non-unique createdAt index. The name must match the one listed in
        // _indicesMyComments exactly, because validation compares indices by name.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_my_comments_createdAt` ON `my_comments` (`createdAt`)")
        // my_favorites repeats the posts column list. Its isFavorited column is stored like any
        // other, and nothing in this schema forces a particular value for rows in this table.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `my_favorites` (`id` INTEGER NOT NULL, `type` TEXT NOT NULL, `title` TEXT, `content` TEXT, `coverImage` TEXT, `coverImageSigned` TEXT, `status` TEXT NOT NULL, `userStatus` TEXT NOT NULL, `location` TEXT, `latitude` REAL, `longitude` REAL, `allowComment` INTEGER NOT NULL, `allowDownload` INTEGER NOT NULL, `viewCount` INTEGER, `likeCount` INTEGER, `commentCount` INTEGER, `favoriteCount` INTEGER, `shareCount` INTEGER, `hotScore` REAL NOT NULL, `publishedAt` TEXT, `createdAt` TEXT NOT NULL, `updatedAt` TEXT NOT NULL, `deletedAt` TEXT, `isLiked` INTEGER NOT NULL, `isFavorited` INTEGER NOT NULL, `userId` INTEGER NOT NULL, `userName` TEXT NOT NULL, `userNickname` TEXT, `userAvatar` TEXT, `userAvatarSigned` TEXT, `userCover` TEXT, `userCoverSigned` TEXT, `userCoverVideo` TEXT, `userCoverVideoSigned` TEXT, `userBio` TEXT, `userIsVerified` INTEGER NOT NULL, `userPostCount` INTEGER NOT NULL, `userFollowerCount` INTEGER NOT NULL, `userFollowingCount` INTEGER NOT NULL, `userLikeCount` INTEGER NOT NULL, `userIsFollowing` INTEGER, `mediaJson` TEXT NOT NULL, `tagsJson` TEXT NOT NULL, `topicsJson` TEXT NOT NULL, PRIMARY KEY(`id`))")
        // This is the only index on my_favorites. Adding another index to the table without also
        // adding it to _indicesMyFavorites makes validation fail.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_my_favorites_createdAt` ON `my_favorites` (`createdAt`)")
        // room_master_table is Room's bookkeeping table. It is created in the same pass as the app
        // tables so the identity hash can be stored immediately.
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // INSERT OR REPLACE keeps a single row with id 42 and overwrites any earlier hash instead
        // of failing on the existing primary key. The string must stay identical to the first hash
        // passed to the delegate.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '20e1371d7ef73025af8a3cd0e175909b')")
      }

      // Drops the eight app tables in the same order they are created. SQLite removes each table's
      // indexes along with it, so no DROP INDEX is needed. room_master_table is left alone, and IF
      // EXISTS lets a partly created schema be dropped without errors.
      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `posts`")
        connection.execSQL("DROP TABLE IF EXISTS `remote_keys`")
        connection.execSQL("DROP TABLE IF EXISTS `following_users`")
        connection.execSQL("DROP TABLE IF EXISTS `following_posts`")
        connection.execSQL("DROP TABLE IF EXISTS `following_remote_keys`")
        connection.execSQL("DROP TABLE IF EXISTS `my_notes`")
        connection.execSQL("DROP TABLE IF EXISTS `my_comments`")
        connection.execSQL("DROP TABLE IF EXISTS `my_favorites`")
      }

      // Empty: no rows are seeded after creation, so every table starts with zero rows.
      public override fun onCreate(connection: SQLiteConnection) {
      }

      // Sets up invalidation tracking on the connection that was just opened. The tracker needs
      // this before it can report table changes to observing queries, so the call runs on every
      // open, not only after creation.
      public override fun onOpen(connection: SQLiteConnection) {
        internalInitInvalidationTracker(connection)
      }

      // Runs before any migration step and removes the triggers Room maintains for FTS content
      // syncing, so migration SQL runs against tables without them.
      public override fun onPreMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
      }

      // Empty: nothing extra runs after migrations finish, but onValidateSchema still checks the
      // resulting tables.
      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      // Checks the eight tables in a fixed order. For each one, it builds the expected TableInfo
      // from literal column and index lists, reads the real table with TableInfo.read, and
      // compares the two. The first mismatch returns an invalid result at once, so later tables go
      // unchecked. Only when all eight match does it return a valid result.
      public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        val _columnsPosts: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // Column arguments are name, SQL type, notNull, primary-key position and default value.
        // Position 1 marks id as the first and only key column; 0 on every other column means that
        // column is not part of the key.
        _columnsPosts.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        // notNull true must match the NOT NULL in the CREATE TABLE text; changing it in one place
        // but not the other makes posts fail validation.
        _columnsPosts.put("type", TableInfo.Column("type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPosts.put("title", TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPosts.put("content", TableInfo.Column("content", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPosts.put("coverImage", TableInfo.Column("coverImage", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPosts.put("coverImageSigned", TableInfo.Column("coverImageSigned", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPosts.put("status", TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPosts.put("userStatus", TableInfo.Column("userStatus", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPosts.put("location", TableInfo.Column("location", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // REAL with notNull false, matching the nullable latitude and longitude columns, so a row
        // without coordinates stores NULL in both.
        _columnsPosts.put("latitude", TableInfo.Column("latitude", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPosts.put("longitude", TableInfo.Column("longitude", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPosts.put("allowComment", TableInfo.Column("allowComment", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPosts.put("allowDownload", TableInfo.Column("allowDownload", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // The post-level counters (viewCount through shareCount) are nullable. The user* counters
        // further down are required.
        _columnsPosts.put("viewCount", TableInfo.Column("viewCount", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPosts.put("likeCount", TableInfo.Column("likeCount", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPosts.put("commentCount", TableInfo.Column("commentCount", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPosts.put("favoriteCount", TableInfo.Column("favoriteCount", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPosts.put("shareCount", TableInfo.Column("shareCount", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // hotScore is required and indexed, so this entry must stay notNull true to match both the
        // table and index_posts_hotScore.
        _columnsPosts.put("hotScore", TableInfo.Column("hotScore", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPosts.put("publishedAt", TableInfo.Column("publishedAt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPosts.put("createdAt", TableInfo.Column("createdAt", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPosts.put("updatedAt", TableInfo.Column("updatedAt", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPosts.put("deletedAt", TableInfo.Column("deletedAt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPosts.put("isLiked", TableInfo.Column("isLiked", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPosts.put("isFavorited", TableInfo.Column("isFavorited", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPosts.put("userId", TableInfo.Column("userId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPosts.put("userName", TableInfo.Column("userName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPosts.put("userNickname", TableInfo.Column("userNickname", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPosts.put("userAvatar", TableInfo.Column("userAvatar", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPosts.put("userAvatarSigned", TableInfo.Column("userAvatarSigned", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPosts.put("userCover", TableInfo.Column("userCover", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPosts.put("userCoverSigned", TableInfo.Column("userCoverSigned", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPosts.put("userCoverVideo", TableInfo.Column("userCoverVideo", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPosts.put("userCoverVideoSigned", TableInfo.Column("userCoverVideoSigned", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPosts.put("userBio", TableInfo.Column("userBio", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // Every user* counter and flag except userIsFollowing is notNull, so each row must carry
        // the author's counts.
        _columnsPosts.put("userIsVerified", TableInfo.Column("userIsVerified", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPosts.put("userPostCount", TableInfo.Column("userPostCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPosts.put("userFollowerCount", TableInfo.Column("userFollowerCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPosts.put("userFollowingCount", TableInfo.Column("userFollowingCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPosts.put("userLikeCount", TableInfo.Column("userLikeCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPosts.put("userIsFollowing", TableInfo.Column("userIsFollowing", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // The three JSON columns are required TEXT, so even an empty list has to be stored as some
        // non-null string.
        _columnsPosts.put("mediaJson", TableInfo.Column("mediaJson", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPosts.put("tagsJson", TableInfo.Column("tagsJson", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPosts.put("topicsJson", TableInfo.Column("topicsJson", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // Empty set: posts is expected to have no foreign keys, so adding one in SQL without
        // listing it here fails validation.
        val _foreignKeysPosts: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesPosts: MutableSet<TableInfo.Index> = mutableSetOf()
        // Index arguments are name, unique flag, columns and sort orders. unique false with "ASC"
        // matches the plain CREATE INDEX statement in createAllTables.
        _indicesPosts.add(TableInfo.Index("index_posts_createdAt", false, listOf("createdAt"), listOf("ASC")))
        _indicesPosts.add(TableInfo.Index("index_posts_hotScore", false, listOf("hotScore"), listOf("ASC")))
        // Assembles the expected description from the column map, foreign-key set and index set
        // above.
        val _infoPosts: TableInfo = TableInfo("posts", _columnsPosts, _foreignKeysPosts, _indicesPosts)
        // Reads the actual posts table from this connection, including its columns, foreign keys
        // and indexes.
        val _existingPosts: TableInfo = TableInfo.read(connection, "posts")
        // equals compares table name, columns, foreign keys and indices, so any extra, missing or
        // altered column or index makes the two unequal.
        if (!_infoPosts.equals(_existingPosts)) {
          // trimMargin strips each line up to its "|". The message therefore reads the table and
          // entity name, then " Expected:" and the expected description, a blank line, then "
          // Found:" and the found description. The entity class name appears only in this text.
          return RoomOpenDelegate.ValidationResult(false, """
              |posts(com.welbenex.vision.app.data.db.entity.PostEntity).
              | Expected:
              |""".trimMargin() + _infoPosts + """
              |
              | Found:
              |""".trimMargin() + _existingPosts)
        }
        // remote_keys expects four columns, with postId as the sole key and tagId, prevKey and
        // nextKey all nullable.
        val _columnsRemoteKeys: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsRemoteKeys.put("postId", TableInfo.Column("postId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRemoteKeys.put("tagId", TableInfo.Column("tagId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRemoteKeys.put("prevKey", TableInfo.Column("prevKey", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRemoteKeys.put("nextKey", TableInfo.Column("nextKey", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // No foreign keys and no indices are expected, so any index added to remote_keys fails
        // validation until it is listed here.
        val _foreignKeysRemoteKeys: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesRemoteKeys: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoRemoteKeys: TableInfo = TableInfo("remote_keys", _columnsRemoteKeys,
            _foreignKeysRemoteKeys, _indicesRemoteKeys)
        // Performs the same read-and-compare step as for posts, applied to remote_keys.
        val _existingRemoteKeys: TableInfo = TableInfo.read(connection, "remote_keys")
        if (!_infoRemoteKeys.equals(_existingRemoteKeys)) {
          // Names RemoteKeyEntity as the entity behind remote_keys, in the same format as the
          // posts message.
          return RoomOpenDelegate.ValidationResult(false, """
              |remote_keys(com.welbenex.vision.app.data.db.entity.RemoteKeyEntity).
              | Expected:
              |""".trimMargin() + _infoRemoteKeys + """
              |
              | Found:
              |""".trimMargin() + _existingRemoteKeys)
        }
        // following_users expects sixteen columns, from id through isFollowing, with id as the
        // only key column.
        val _columnsFollowingUsers: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsFollowingUsers.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFollowingUsers.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFollowingUsers.put("nickname", TableInfo.Column("nickname", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFollowingUsers.put("avatar", TableInfo.Column("avatar", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFollowingUsers.put("avatarSigned", TableInfo.Column("avatarSigned", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFollowingUsers.put("cover", TableInfo.Column("cover", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFollowingUsers.put("coverSigned", TableInfo.Column("coverSigned", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFollowingUsers.put("coverVideo", TableInfo.Column("coverVideo", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFollowingUsers.put("coverVideoSigned", TableInfo.Column("coverVideoSigned", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFollowingUsers.put("bio", TableInfo.Column("bio", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFollowingUsers.put("isVerified", TableInfo.Column("isVerified", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFollowingUsers.put("postCount", TableInfo.Column("postCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFollowingUsers.put("followerCount", TableInfo.Column("followerCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFollowingUsers.put("followingCount", TableInfo.Column("followingCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFollowingUsers.put("likeCount", TableInfo.Column("likeCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // isFollowing is the one nullable flag, while isVerified and all four counters are
        // required.
        _columnsFollowingUsers.put("isFollowing", TableInfo.Column("isFollowing", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysFollowingUsers: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        // The empty index set matches following_users having no CREATE INDEX statement.
        val _indicesFollowingUsers: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoFollowingUsers: TableInfo = TableInfo("following_users", _columnsFollowingUsers,
            _foreignKeysFollowingUsers, _indicesFollowingUsers)
        // Reads following_users from the connection and compares it with the expected description
        // built above.
        val _existingFollowingUsers: TableInfo = TableInfo.read(connection, "following_users")
        if (!_infoFollowingUsers.equals(_existingFollowingUsers)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |following_users(com.welbenex.vision.app.data.db.entity.FollowingUserEntity).
              | Expected:
              |""".trimMargin() + _infoFollowingUsers + """
              |
              | Found:
              |""".trimMargin() + _existingFollowingUsers)
        }
        // following_posts expects the 44 posts columns plus feedKey, for 45 in all.
        val _columnsFollowingPosts: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsFollowingPosts.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        // feedKey is required but has key position 0, so here it is not part of the primary key,
        // unlike in following_remote_keys.
        _columnsFollowingPosts.put("feedKey", TableInfo.Column("feedKey", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFollowingPosts.put("type", TableInfo.Column("type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFollowingPosts.put("title", TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFollowingPosts.put("content", TableInfo.Column("content", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFollowingPosts.put("coverImage", TableInfo.Column("coverImage", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFollowingPosts.put("coverImageSigned", TableInfo.Column("coverImageSigned", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFollowingPosts.put("status", TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFollowingPosts.put("userStatus", TableInfo.Column("userStatus", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFollowingPosts.put("location", TableInfo.Column("location", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFollowingPosts.put("latitude", TableInfo.Column("latitude", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFollowingPosts.put("longitude", TableInfo.Column("longitude", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFollowingPosts.put("allowComment", TableInfo.Column("allowComment", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFollowingPosts.put("allowDownload", TableInfo.Column("allowDownload", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFollowingPosts.put("viewCount", TableInfo.Column("viewCount", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFollowingPosts.put("likeCount", TableInfo.Column("likeCount", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFollowingPosts.put("commentCount", TableInfo.Column("commentCount", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFollowingPosts.put("favoriteCount", TableInfo.Column("favoriteCount", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFollowingPosts.put("shareCount", TableInfo.Column("shareCount", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFollowingPosts.put("hotScore", TableInfo.Column("hotScore", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFollowingPosts.put("publishedAt", TableInfo.Column("publishedAt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFollowingPosts.put("createdAt", TableInfo.Column("createdAt", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFollowingPosts.put("updatedAt", TableInfo.Column("updatedAt", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFollowingPosts.put("deletedAt", TableInfo.Column("deletedAt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFollowingPosts.put("isLiked", TableInfo.Column("isLiked", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFollowingPosts.put("isFavorited", TableInfo.Column("isFavorited", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFollowingPosts.put("userId", TableInfo.Column("userId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFollowingPosts.put("userName", TableInfo.Column("userName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFollowingPosts.put("userNickname", TableInfo.Column("userNickname", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFollowingPosts.put("userAvatar", TableInfo.Column("userAvatar", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFollowingPosts.put("userAvatarSigned", TableInfo.Column("userAvatarSigned", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFollowingPosts.put("userCover", TableInfo.Column("userCover", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFollowingPosts.put("userCoverSigned", TableInfo.Column("userCoverSigned", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFollowingPosts.put("userCoverVideo", TableInfo.Column("userCoverVideo", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFollowingPosts.put("userCoverVideoSigned", TableInfo.Column("userCoverVideoSigned", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFollowingPosts.put("userBio", TableInfo.Column("userBio", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFollowingPosts.put("userIsVerified", TableInfo.Column("userIsVerified", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFollowingPosts.put("userPostCount", TableInfo.Column("userPostCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFollowingPosts.put("userFollowerCount", TableInfo.Column("userFollowerCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFollowingPosts.put("userFollowingCount", TableInfo.Column("userFollowingCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFollowingPosts.put("userLikeCount", TableInfo.Column("userLikeCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFollowingPosts.put("userIsFollowing", TableInfo.Column("userIsFollowing", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFollowingPosts.put("mediaJson", TableInfo.Column("mediaJson", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFollowingPosts.put("tagsJson", TableInfo.Column("tagsJson", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFollowingPosts.put("topicsJson", TableInfo.Column("topicsJson", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysFollowingPosts: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesFollowingPosts: MutableSet<TableInfo.Index> = mutableSetOf()
        // Two non-unique indices are expected, on feedKey and publishedAt, and both names must
        // match createAllTables.
        _indicesFollowingPosts.add(TableInfo.Index("index_following_posts_feedKey", false,
            listOf("feedKey"), listOf("ASC")))
        _indicesFollowingPosts.add(TableInfo.Index("index_following_posts_publishedAt", false,
            listOf("publishedAt"), listOf("ASC")))
        val _infoFollowingPosts: TableInfo = TableInfo("following_posts", _columnsFollowingPosts,
            _foreignKeysFollowingPosts, _indicesFollowingPosts)
        // Reads following_posts and compares it with the expected description, including both
        // indices.
        val _existingFollowingPosts: TableInfo = TableInfo.read(connection, "following_posts")
        if (!_infoFollowingPosts.equals(_existingFollowingPosts)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |following_posts(com.welbenex.vision.app.data.db.entity.FollowingPostEntity).
              | Expected:
              |""".trimMargin() + _infoFollowingPosts + """
              |
              | Found:
              |""".trimMargin() + _existingFollowingPosts)
        }
        // following_remote_keys expects four columns with a two-column primary key.
        val _columnsFollowingRemoteKeys: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsFollowingRemoteKeys.put("postId", TableInfo.Column("postId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        // Key position 2 places feedKey second in the primary key, after postId at position 1.
        // Swapping the positions would describe PRIMARY KEY(feedKey, postId), which no longer
        // matches the table.
        _columnsFollowingRemoteKeys.put("feedKey", TableInfo.Column("feedKey", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFollowingRemoteKeys.put("prevKey", TableInfo.Column("prevKey", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFollowingRemoteKeys.put("nextKey", TableInfo.Column("nextKey", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysFollowingRemoteKeys: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesFollowingRemoteKeys: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoFollowingRemoteKeys: TableInfo = TableInfo("following_remote_keys",
            _columnsFollowingRemoteKeys, _foreignKeysFollowingRemoteKeys, _indicesFollowingRemoteKeys)
        // Reads following_remote_keys and compares it with the expected description.
        val _existingFollowingRemoteKeys: TableInfo = TableInfo.read(connection, "following_remote_keys")
        if (!_infoFollowingRemoteKeys.equals(_existingFollowingRemoteKeys)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |following_remote_keys(com.welbenex.vision.app.data.db.entity.FollowingRemoteKeyEntity).
              | Expected:
              |""".trimMargin() + _infoFollowingRemoteKeys + """
              |
              | Found:
              |""".trimMargin() + _existingFollowingRemoteKeys)
        }
        // my_notes expects the same 44 columns as posts, with id as the only key column.
        val _columnsMyNotes: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsMyNotes.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMyNotes.put("type", TableInfo.Column("type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMyNotes.put("title", TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMyNotes.put("content", TableInfo.Column("content", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMyNotes.put("coverImage", TableInfo.Column("coverImage", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMyNotes.put("coverImageSigned", TableInfo.Column("coverImageSigned", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMyNotes.put("status", TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMyNotes.put("userStatus", TableInfo.Column("userStatus", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMyNotes.put("location", TableInfo.Column("location", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMyNotes.put("latitude", TableInfo.Column("latitude", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMyNotes.put("longitude", TableInfo.Column("longitude", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMyNotes.put("allowComment", TableInfo.Column("allowComment", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMyNotes.put("allowDownload", TableInfo.Column("allowDownload", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMyNotes.put("viewCount", TableInfo.Column("viewCount", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMyNotes.put("likeCount", TableInfo.Column("likeCount", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMyNotes.put("commentCount", TableInfo.Column("commentCount", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMyNotes.put("favoriteCount", TableInfo.Column("favoriteCount", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMyNotes.put("shareCount", TableInfo.Column("shareCount", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMyNotes.put("hotScore", TableInfo.Column("hotScore", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMyNotes.put("publishedAt", TableInfo.Column("publishedAt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMyNotes.put("createdAt", TableInfo.Column("createdAt", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMyNotes.put("updatedAt", TableInfo.Column("updatedAt", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMyNotes.put("deletedAt", TableInfo.Column("deletedAt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMyNotes.put("isLiked", TableInfo.Column("isLiked", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMyNotes.put("isFavorited", TableInfo.Column("isFavorited", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMyNotes.put("userId", TableInfo.Column("userId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMyNotes.put("userName", TableInfo.Column("userName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMyNotes.put("userNickname", TableInfo.Column("userNickname", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMyNotes.put("userAvatar", TableInfo.Column("userAvatar", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMyNotes.put("userAvatarSigned", TableInfo.Column("userAvatarSigned", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMyNotes.put("userCover", TableInfo.Column("userCover", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMyNotes.put("userCoverSigned", TableInfo.Column("userCoverSigned", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMyNotes.put("userCoverVideo", TableInfo.Column("userCoverVideo", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMyNotes.put("userCoverVideoSigned", TableInfo.Column("userCoverVideoSigned", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMyNotes.put("userBio", TableInfo.Column("userBio", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMyNotes.put("userIsVerified", TableInfo.Column("userIsVerified", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMyNotes.put("userPostCount", TableInfo.Column("userPostCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMyNotes.put("userFollowerCount", TableInfo.Column("userFollowerCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMyNotes.put("userFollowingCount", TableInfo.Column("userFollowingCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMyNotes.put("userLikeCount", TableInfo.Column("userLikeCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMyNotes.put("userIsFollowing", TableInfo.Column("userIsFollowing", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMyNotes.put("mediaJson", TableInfo.Column("mediaJson", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMyNotes.put("tagsJson", TableInfo.Column("tagsJson", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMyNotes.put("topicsJson", TableInfo.Column("topicsJson", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysMyNotes: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesMyNotes: MutableSet<TableInfo.Index> = mutableSetOf()
        // Only the createdAt index is expected; posts' hotScore index has no counterpart here.
        _indicesMyNotes.add(TableInfo.Index("index_my_notes_createdAt", false, listOf("createdAt"),
            listOf("ASC")))
        val _infoMyNotes: TableInfo = TableInfo("my_notes", _columnsMyNotes, _foreignKeysMyNotes,
            _indicesMyNotes)
        // Reads my_notes and compares it with the expected description.
        val _existingMyNotes: TableInfo = TableInfo.read(connection, "my_notes")
        if (!_infoMyNotes.equals(_existingMyNotes)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |my_notes(com.welbenex.vision.app.data.db.entity.MyNoteEntity).
              | Expected:
              |""".trimMargin() + _infoMyNotes + """
              |
              | Found:
              |""".trimMargin() + _existingMyNotes)
        }
        // my_comments expects twelve columns, from id through postType. Unlike in the post tables,
        // likeCount is required here.
        val _columnsMyComments: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsMyComments.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMyComments.put("content", TableInfo.Column("content", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMyComments.put("likeCount", TableInfo.Column("likeCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMyComments.put("replyCount", TableInfo.Column("replyCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // parentId may be NULL, so a comment row need not reference another comment.
        _columnsMyComments.put("parentId", TableInfo.Column("parentId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMyComments.put("createdAt", TableInfo.Column("createdAt", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMyComments.put("isLiked", TableInfo.Column("isLiked", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // userJson is required, while replyToUserJson, checked next, is optional.
        _columnsMyComments.put("userJson", TableInfo.Column("userJson", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMyComments.put("replyToUserJson", TableInfo.Column("replyToUserJson", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMyComments.put("postId", TableInfo.Column("postId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMyComments.put("postTitle", TableInfo.Column("postTitle", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMyComments.put("postType", TableInfo.Column("postType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysMyComments: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesMyComments: MutableSet<TableInfo.Index> = mutableSetOf()
        // The expected index name must equal index_my_comments_createdAt in createAllTables.
        _indicesMyComments.add(TableInfo.Index("index_my_comments_createdAt", false, listOf("createdAt"),
            listOf("ASC")))
        val _infoMyComments: TableInfo = TableInfo("my_comments", _columnsMyComments,
            _foreignKeysMyComments, _indicesMyComments)
        // Reads my_comments and compares it with the expected description.
        val _existingMyComments: TableInfo = TableInfo.read(connection, "my_comments")
        if (!_infoMyComments.equals(_existingMyComments)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |my_comments(com.welbenex.vision.app.data.db.entity.MyCommentEntity).
              | Expected:
              |""".trimMargin() + _infoMyComments + """
              |
              | Found:
              |""".trimMargin() + _existingMyComments)
        }
        // my_favorites expects the same 44 columns as posts.
        val _columnsMyFavorites: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsMyFavorites.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMyFavorites.put("type", TableInfo.Column("type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMyFavorites.put("title", TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMyFavorites.put("content", TableInfo.Column("content", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMyFavorites.put("coverImage", TableInfo.Column("coverImage", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMyFavorites.put("coverImageSigned", TableInfo.Column("coverImageSigned", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMyFavorites.put("status", TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMyFavorites.put("userStatus", TableInfo.Column("userStatus", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMyFavorites.put("location", TableInfo.Column("location", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMyFavorites.put("latitude", TableInfo.Column("latitude", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMyFavorites.put("longitude", TableInfo.Column("longitude", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMyFavorites.put("allowComment", TableInfo.Column("allowComment", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMyFavorites.put("allowDownload", TableInfo.Column("allowDownload", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMyFavorites.put("viewCount", TableInfo.Column("viewCount", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMyFavorites.put("likeCount", TableInfo.Column("likeCount", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMyFavorites.put("commentCount", TableInfo.Column("commentCount", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMyFavorites.put("favoriteCount", TableInfo.Column("favoriteCount", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMyFavorites.put("shareCount", TableInfo.Column("shareCount", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMyFavorites.put("hotScore", TableInfo.Column("hotScore", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMyFavorites.put("publishedAt", TableInfo.Column("publishedAt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMyFavorites.put("createdAt", TableInfo.Column("createdAt", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMyFavorites.put("updatedAt", TableInfo.Column("updatedAt", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMyFavorites.put("deletedAt", TableInfo.Column("deletedAt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMyFavorites.put("isLiked", TableInfo.Column("isLiked", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMyFavorites.put("isFavorited", TableInfo.Column("isFavorited", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMyFavorites.put("userId", TableInfo.Column("userId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMyFavorites.put("userName", TableInfo.Column("userName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMyFavorites.put("userNickname", TableInfo.Column("userNickname", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMyFavorites.put("userAvatar", TableInfo.Column("userAvatar", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMyFavorites.put("userAvatarSigned", TableInfo.Column("userAvatarSigned", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMyFavorites.put("userCover", TableInfo.Column("userCover", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMyFavorites.put("userCoverSigned", TableInfo.Column("userCoverSigned", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMyFavorites.put("userCoverVideo", TableInfo.Column("userCoverVideo", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMyFavorites.put("userCoverVideoSigned", TableInfo.Column("userCoverVideoSigned", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMyFavorites.put("userBio", TableInfo.Column("userBio", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMyFavorites.put("userIsVerified", TableInfo.Column("userIsVerified", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMyFavorites.put("userPostCount", TableInfo.Column("userPostCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMyFavorites.put("userFollowerCount", TableInfo.Column("userFollowerCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMyFavorites.put("userFollowingCount", TableInfo.Column("userFollowingCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMyFavorites.put("userLikeCount", TableInfo.Column("userLikeCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMyFavorites.put("userIsFollowing", TableInfo.Column("userIsFollowing", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMyFavorites.put("mediaJson", TableInfo.Column("mediaJson", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMyFavorites.put("tagsJson", TableInfo.Column("tagsJson", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMyFavorites.put("topicsJson", TableInfo.Column("topicsJson", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysMyFavorites: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesMyFavorites: MutableSet<TableInfo.Index> = mutableSetOf()
        // my_favorites has a single expected index, on createdAt.
        _indicesMyFavorites.add(TableInfo.Index("index_my_favorites_createdAt", false, listOf("createdAt"), listOf("ASC")))
        val _infoMyFavorites: TableInfo = TableInfo("my_favorites", _columnsMyFavorites,
            _foreignKeysMyFavorites, _indicesMyFavorites)
        // Reads my_favorites and compares it with the expected description.
        val _existingMyFavorites: TableInfo = TableInfo.read(connection, "my_favorites")
        if (!_infoMyFavorites.equals(_existingMyFavorites)) {
          // The message names FavoriteEntity for my_favorites, so a failure here points to that
          // class rather than to one named after the table.
          return RoomOpenDelegate.ValidationResult(false, """
              |my_favorites(com.welbenex.vision.app.data.db.entity.FavoriteEntity).
              | Expected:
              |""".trimMargin() + _infoMyFavorites + """
              |
              | Found:
              |""".trimMargin() + _existingMyFavorites)
        }
        // Reached only when all eight tables match; the valid result carries a null message.
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    // Returns the delegate built above; the surrounding code holds no other reference to it.
    return _openDelegate
  }

  /**
   * Passes no shadow-table or view mappings. The eight tables listed are the ones whose changes
   * the tracker reports, so a table left out here would not refresh queries observing it.
   */
  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, MutableSet<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "posts", "remote_keys",
        "following_users", "following_posts", "following_remote_keys", "my_notes", "my_comments",
        "my_favorites")
  }

  /**
   * Deletes all rows from the eight tables while keeping their structure and indexes. The false
   * argument is the foreign-key flag, consistent with no table declaring foreign keys.
   */
  public override fun clearAllTables() {
    super.performClear(false, "posts", "remote_keys", "following_users", "following_posts",
        "following_remote_keys", "my_notes", "my_comments", "my_favorites")
  }

  /**
   * Maps each of the eight DAO interfaces to the converter classes its implementation requires, so
   * Room can check that every required converter was supplied.
   */
  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(PostDao::class, PostDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(RemoteKeyDao::class, RemoteKeyDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(FollowingUserDao::class, FollowingUserDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(FollowingPostDao::class, FollowingPostDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(FollowingRemoteKeyDao::class,
        FollowingRemoteKeyDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(MyNoteDao::class, MyNoteDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(MyCommentDao::class, MyCommentDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(FavoriteDao::class, FavoriteDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  /**
   * Returns an empty set: no auto-migration spec classes are declared.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  /**
   * Returns an empty list, so this class contributes no automatic migration for any version step.
   */
  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>,
      AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * Reads the lazy value; the first call builds PostDao_Impl, and later calls return that same
   * object.
   */
  public override fun postDao(): PostDao = _postDao.value

  /**
   * Returns the single RemoteKeyDao_Impl, building it on first use.
   */
  public override fun remoteKeyDao(): RemoteKeyDao = _remoteKeyDao.value

  /**
   * Returns the single FollowingUserDao_Impl, building it on first use.
   */
  public override fun followingUserDao(): FollowingUserDao = _followingUserDao.value

  /**
   * Returns the single FollowingPostDao_Impl, building it on first use.
   */
  public override fun followingPostDao(): FollowingPostDao = _followingPostDao.value

  /**
   * Returns the single FollowingRemoteKeyDao_Impl, building it on first use.
   */
  public override fun followingRemoteKeyDao(): FollowingRemoteKeyDao = _followingRemoteKeyDao.value

  /**
   * Returns the single MyNoteDao_Impl, building it on first use.
   */
  public override fun myNoteDao(): MyNoteDao = _myNoteDao.value

  /**
   * Returns the single MyCommentDao_Impl, building it on first use.
   */
  public override fun myCommentDao(): MyCommentDao = _myCommentDao.value

  /**
   * Returns the single FavoriteDao_Impl, building it on first use.
   */
  public override fun favoriteDao(): FavoriteDao = _favoriteDao.value
}
