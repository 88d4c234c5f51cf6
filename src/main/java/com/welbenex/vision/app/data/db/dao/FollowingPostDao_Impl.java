/*
 * Caches posts in the SQLite table following_posts through Room, with each row tagged by a feedKey
 * string so that several feeds can share one table. insertAll upserts a batch inside one
 * transaction, and clearByFeedKey deletes every row of one feed; both are suspending calls that
 * write through Room. pagingSource pages one feed's rows by publishedAt, newest first, and Paging
 * builds a new source when the table changes; countByFeedKey counts one feed's rows. The
 * constructor builds the insert adapter and the delete statement once, and every call on this
 * instance reuses them against the same database.
 */
package com.welbenex.vision.app.data.db.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.paging.PagingSource;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.paging.LimitOffsetPagingSource;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.welbenex.vision.app.data.db.entity.FollowingPostEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "deprecation"})
public final class FollowingPostDao_Impl implements FollowingPostDao {
  // Database that runs every write, transaction and query of this class; all statements below are
  // bound to it.
  private final RoomDatabase __db;

  // Holds the compiled upsert and maps one entity onto its 45 placeholders; insertAll reuses it
  // for every row in a batch.
  private final EntityInsertionAdapter<FollowingPostEntity> __insertionAdapterOfFollowingPostEntity;

  // Pooled DELETE statement: each clearByFeedKey call acquires it, binds the feed key and releases
  // it, so the SQL is compiled once rather than on every call.
  private final SharedSQLiteStatement __preparedStmtOfClearByFeedKey;

  // Only builds the two reusable statements against the given database; no SQL runs until a DAO
  // method is called.
  public FollowingPostDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFollowingPostEntity = new EntityInsertionAdapter<FollowingPostEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // OR REPLACE means a row that clashes with an existing one on a primary or unique key is
        // deleted and written again in full, so re-inserting a post overwrites every column,
        // including isLiked and the counts. The 45 column names and 45 placeholders must stay in
        // the same order as the positions used in bind.
        return "INSERT OR REPLACE INTO `following_posts` (`id`,`feedKey`,`type`,`title`,`content`,`coverImage`,`coverImageSigned`,`status`,`userStatus`,`location`,`latitude`,`longitude`,`allowComment`,`allowDownload`,`viewCount`,`likeCount`,`commentCount`,`favoriteCount`,`shareCount`,`hotScore`,`publishedAt`,`createdAt`,`updatedAt`,`deletedAt`,`isLiked`,`isFavorited`,`userId`,`userName`,`userNickname`,`userAvatar`,`userAvatarSigned`,`userCover`,`userCoverSigned`,`userCoverVideo`,`userCoverVideoSigned`,`userBio`,`userIsVerified`,`userPostCount`,`userFollowerCount`,`userFollowingCount`,`userLikeCount`,`userIsFollowing`,`mediaJson`,`tagsJson`,`topicsJson`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Positions 1 to 45 follow the column list above. Adding or moving a column means changing
      // the SQL, these positions and the read side in convertRows together.
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final FollowingPostEntity entity) {
        // Fields bound here without a null check are treated as required; the nullable ones below
        // go through an explicit null branch.
        statement.bindLong(1, entity.getId());
        statement.bindString(2, entity.getFeedKey());
        statement.bindString(3, entity.getType());
        // A null title binds SQL NULL rather than an empty string, so convertRows can tell an
        // absent value from a blank one. The same pattern repeats for each nullable text column.
        if (entity.getTitle() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getTitle());
        }
        if (entity.getContent() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getContent());
        }
        if (entity.getCoverImage() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getCoverImage());
        }
        if (entity.getCoverImageSigned() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getCoverImageSigned());
        }
        statement.bindString(8, entity.getStatus());
        statement.bindString(9, entity.getUserStatus());
        if (entity.getLocation() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getLocation());
        }
        // Coordinates are boxed Doubles: null becomes NULL, and any other value is stored as a
        // REAL.
        if (entity.getLatitude() == null) {
          statement.bindNull(11);
        } else {
          statement.bindDouble(11, entity.getLatitude());
        }
        if (entity.getLongitude() == null) {
          statement.bindNull(12);
        } else {
          statement.bindDouble(12, entity.getLongitude());
        }
        // SQLite has no boolean type, so true is stored as 1 and false as 0; convertRows turns any
        // non-zero value back into true.
        final int _tmp = entity.getAllowComment() ? 1 : 0;
        statement.bindLong(13, _tmp);
        final int _tmp_1 = entity.getAllowDownload() ? 1 : 0;
        statement.bindLong(14, _tmp_1);
        // The five post counters are nullable, so an unknown count stays NULL instead of being
        // written as 0.
        if (entity.getViewCount() == null) {
          statement.bindNull(15);
        } else {
          statement.bindLong(15, entity.getViewCount());
        }
        if (entity.getLikeCount() == null) {
          statement.bindNull(16);
        } else {
          statement.bindLong(16, entity.getLikeCount());
        }
        if (entity.getCommentCount() == null) {
          statement.bindNull(17);
        } else {
          statement.bindLong(17, entity.getCommentCount());
        }
        if (entity.getFavoriteCount() == null) {
          statement.bindNull(18);
        } else {
          statement.bindLong(18, entity.getFavoriteCount());
        }
        if (entity.getShareCount() == null) {
          statement.bindNull(19);
        } else {
          statement.bindLong(19, entity.getShareCount());
        }
        // hotScore is a primitive here and is always bound as a double, never NULL.
        statement.bindDouble(20, entity.getHotScore());
        // publishedAt is stored as text and is the sort key of pagingSource. Text compares
        // character by character, so the order is chronological only if every value uses one
        // fixed-width format, and NULL values sort last under DESC.
        if (entity.getPublishedAt() == null) {
          statement.bindNull(21);
        } else {
          statement.bindString(21, entity.getPublishedAt());
        }
        statement.bindString(22, entity.getCreatedAt());
        statement.bindString(23, entity.getUpdatedAt());
        if (entity.getDeletedAt() == null) {
          statement.bindNull(24);
        } else {
          statement.bindString(24, entity.getDeletedAt());
        }
        // The viewer's like and favorite flags are stored as 1 or 0, like the other booleans.
        final int _tmp_2 = entity.isLiked() ? 1 : 0;
        statement.bindLong(25, _tmp_2);
        final int _tmp_3 = entity.isFavorited() ? 1 : 0;
        statement.bindLong(26, _tmp_3);
        // The author fields from userId on are copied into every post row, so one author's details
        // repeat across all of that author's rows.
        statement.bindLong(27, entity.getUserId());
        statement.bindString(28, entity.getUserName());
        if (entity.getUserNickname() == null) {
          statement.bindNull(29);
        } else {
          statement.bindString(29, entity.getUserNickname());
        }
        if (entity.getUserAvatar() == null) {
          statement.bindNull(30);
        } else {
          statement.bindString(30, entity.getUserAvatar());
        }
        if (entity.getUserAvatarSigned() == null) {
          statement.bindNull(31);
        } else {
          statement.bindString(31, entity.getUserAvatarSigned());
        }
        if (entity.getUserCover() == null) {
          statement.bindNull(32);
        } else {
          statement.bindString(32, entity.getUserCover());
        }
        if (entity.getUserCoverSigned() == null) {
          statement.bindNull(33);
        } else {
          statement.bindString(33, entity.getUserCoverSigned());
        }
        if (entity.getUserCoverVideo() == null) {
          statement.bindNull(34);
        } else {
          statement.bindString(34, entity.getUserCoverVideo());
        }
        if (entity.getUserCoverVideoSigned() == null) {
          statement.bindNull(35);
        } else {
          statement.bindString(35, entity.getUserCoverVideoSigned());
        }
        if (entity.getUserBio() == null) {
          statement.bindNull(36);
        } else {
          statement.bindString(36, entity.getUserBio());
        }
        // userIsVerified is a plain boolean stored as 1 or 0 and is never NULL.
        final int _tmp_4 = entity.getUserIsVerified() ? 1 : 0;
        statement.bindLong(37, _tmp_4);
        // The four author counters are bound as longs without a null check, so they are always
        // present.
        statement.bindLong(38, entity.getUserPostCount());
        statement.bindLong(39, entity.getUserFollowerCount());
        statement.bindLong(40, entity.getUserFollowingCount());
        statement.bindLong(41, entity.getUserLikeCount());
        // userIsFollowing has three states: null binds NULL, true binds 1 and false binds 0, so
        // the unknown state survives a round trip through the table.
        final Integer _tmp_5;
        if (entity.getUserIsFollowing() == null) {
          _tmp_5 = null;
        } else {
          _tmp_5 = entity.getUserIsFollowing() ? 1 : 0;
        }
        if (_tmp_5 == null) {
          statement.bindNull(42);
        } else {
          statement.bindLong(42, _tmp_5);
        }
        // The three JSON columns are stored as raw text and are not parsed or checked here; they
        // are required and are bound without a null branch.
        statement.bindString(43, entity.getMediaJson());
        statement.bindString(44, entity.getTagsJson());
        statement.bindString(45, entity.getTopicsJson());
      }
    };
    // Shared statement for clearByFeedKey; its single placeholder takes the feed key.
    this.__preparedStmtOfClearByFeedKey = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Removes only the rows with this exact feedKey; rows of other feeds stay untouched.
        final String _query = "DELETE FROM following_posts WHERE feedKey = ?";
        return _query;
      }
    };
  }

  // Runs as a suspending write: CoroutinesRoom.execute with true runs the callable on Room's
  // transaction path and resumes the caller once the batch has committed. An empty list runs the
  // transaction with no inserts.
  @Override
  public Object insertAll(final List<FollowingPostEntity> posts,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // The whole batch shares one transaction, so either every row lands or, if any insert
        // throws, endTransaction rolls all of them back.
        __db.beginTransaction();
        try {
          __insertionAdapterOfFollowingPostEntity.insert(posts);
          // Must run after the last insert and before endTransaction; without it, endTransaction
          // would roll back the batch.
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Suspending delete of one feed's rows, run on Room's transaction path like insertAll.
  @Override
  public Object clearByFeedKey(final String feedKey,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // Acquires the shared compiled statement. The outer finally releases it even when the
        // delete throws, so the next call can reuse it.
        final SupportSQLiteStatement _stmt = __preparedStmtOfClearByFeedKey.acquire();
        int _argIndex = 1;
        // The feed key fills the statement's only placeholder, at index 1.
        _stmt.bindString(_argIndex, feedKey);
        try {
          __db.beginTransaction();
          try {
            // executeUpdateDelete returns the number of rows removed, and that number is
            // discarded; clearing a feed that has no rows deletes nothing and still succeeds.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfClearByFeedKey.release(_stmt);
        }
      }
    }, $completion);
  }

  // Not suspending: the call only builds the query and returns a PagingSource, and the queries run
  // later when Paging loads pages.
  @Override
  public PagingSource<Integer, FollowingPostEntity> pagingSource(final String feedKey) {
    final String _sql = "SELECT * FROM following_posts WHERE feedKey = ? ORDER BY publishedAt DESC";
    // Takes a pooled query object with one argument slot for the feed key.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, feedKey);
    // LimitOffsetPagingSource adds LIMIT and OFFSET to this query for each page. With a page size
    // of 20, the third page reads rows 41 to 60 in publishedAt DESC order. Naming following_posts
    // makes a change to that table invalidate this source.
    return new LimitOffsetPagingSource<FollowingPostEntity>(_statement, __db, "following_posts") {
      @Override
      @NonNull
      protected List<FollowingPostEntity> convertRows(@NonNull final Cursor cursor) {
        // Column positions are looked up by name once per page rather than once per row.
        // getColumnIndexOrThrow throws if a column is missing from the result.
        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
        final int _cursorIndexOfFeedKey = CursorUtil.getColumnIndexOrThrow(cursor, "feedKey");
        final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(cursor, "type");
        final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(cursor, "title");
        final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(cursor, "content");
        final int _cursorIndexOfCoverImage = CursorUtil.getColumnIndexOrThrow(cursor, "coverImage");
        final int _cursorIndexOfCoverImageSigned = CursorUtil.getColumnIndexOrThrow(cursor, "coverImageSigned");
        final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(cursor, "status");
        final int _cursorIndexOfUserStatus = CursorUtil.getColumnIndexOrThrow(cursor, "userStatus");
        final int _cursorIndexOfLocation = CursorUtil.getColumnIndexOrThrow(cursor, "location");
        final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(cursor, "latitude");
        final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(cursor, "longitude");
        final int _cursorIndexOfAllowComment = CursorUtil.getColumnIndexOrThrow(cursor, "allowComment");
        final int _cursorIndexOfAllowDownload = CursorUtil.getColumnIndexOrThrow(cursor, "allowDownload");
        final int _cursorIndexOfViewCount = CursorUtil.getColumnIndexOrThrow(cursor, "viewCount");
        final int _cursorIndexOfLikeCount = CursorUtil.getColumnIndexOrThrow(cursor, "likeCount");
        final int _cursorIndexOfCommentCount = CursorUtil.getColumnIndexOrThrow(cursor, "commentCount");
        final int _cursorIndexOfFavoriteCount = CursorUtil.getColumnIndexOrThrow(cursor, "favoriteCount");
        final int _cursorIndexOfShareCount = CursorUtil.getColumnIndexOrThrow(cursor, "shareCount");
        final int _cursorIndexOfHotScore = CursorUtil.getColumnIndexOrThrow(cursor, "hotScore");
        final int _cursorIndexOfPublishedAt = CursorUtil.getColumnIndexOrThrow(cursor, "publishedAt");
        final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(cursor, "createdAt");
        final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(cursor, "updatedAt");
        final int _cursorIndexOfDeletedAt = CursorUtil.getColumnIndexOrThrow(cursor, "deletedAt");
        final int _cursorIndexOfIsLiked = CursorUtil.getColumnIndexOrThrow(cursor, "isLiked");
        final int _cursorIndexOfIsFavorited = CursorUtil.getColumnIndexOrThrow(cursor, "isFavorited");
        final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(cursor, "userId");
        final int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(cursor, "userName");
        final int _cursorIndexOfUserNickname = CursorUtil.getColumnIndexOrThrow(cursor, "userNickname");
        final int _cursorIndexOfUserAvatar = CursorUtil.getColumnIndexOrThrow(cursor, "userAvatar");
        final int _cursorIndexOfUserAvatarSigned = CursorUtil.getColumnIndexOrThrow(cursor, "userAvatarSigned");
        final int _cursorIndexOfUserCover = CursorUtil.getColumnIndexOrThrow(cursor, "userCover");
        final int _cursorIndexOfUserCoverSigned = CursorUtil.getColumnIndexOrThrow(cursor, "userCoverSigned");
        final int _cursorIndexOfUserCoverVideo = CursorUtil.getColumnIndexOrThrow(cursor, "userCoverVideo");
        final int _cursorIndexOfUserCoverVideoSigned = CursorUtil.getColumnIndexOrThrow(cursor, "userCoverVideoSigned");
        final int _cursorIndexOfUserBio = CursorUtil.getColumnIndexOrThrow(cursor, "userBio");
        final int _cursorIndexOfUserIsVerified = CursorUtil.getColumnIndexOrThrow(cursor, "userIsVerified");
        final int _cursorIndexOfUserPostCount = CursorUtil.getColumnIndexOrThrow(cursor, "userPostCount");
        final int _cursorIndexOfUserFollowerCount = CursorUtil.getColumnIndexOrThrow(cursor, "userFollowerCount");
        final int _cursorIndexOfUserFollowingCount = CursorUtil.getColumnIndexOrThrow(cursor, "userFollowingCount");
        final int _cursorIndexOfUserLikeCount = CursorUtil.getColumnIndexOrThrow(cursor, "userLikeCount");
        final int _cursorIndexOfUserIsFollowing = CursorUtil.getColumnIndexOrThrow(cursor, "userIsFollowing");
        final int _cursorIndexOfMediaJson = CursorUtil.getColumnIndexOrThrow(cursor, "mediaJson");
        final int _cursorIndexOfTagsJson = CursorUtil.getColumnIndexOrThrow(cursor, "tagsJson");
        final int _cursorIndexOfTopicsJson = CursorUtil.getColumnIndexOrThrow(cursor, "topicsJson");
        // The list is sized to the page's row count so that it never grows while rows are added.
        final List<FollowingPostEntity> _result = new ArrayList<FollowingPostEntity>(cursor.getCount());
        // The loop starts before the first row and reads each row of the page once, in the
        // cursor's order.
        while (cursor.moveToNext()) {
          final FollowingPostEntity _item;
          final int _tmpId;
          _tmpId = cursor.getInt(_cursorIndexOfId);
          final String _tmpFeedKey;
          _tmpFeedKey = cursor.getString(_cursorIndexOfFeedKey);
          final String _tmpType;
          _tmpType = cursor.getString(_cursorIndexOfType);
          final String _tmpTitle;
          // Checks isNull before reading, so a NULL title comes back as null rather than as a
          // value read from an empty cell.
          if (cursor.isNull(_cursorIndexOfTitle)) {
            _tmpTitle = null;
          } else {
            _tmpTitle = cursor.getString(_cursorIndexOfTitle);
          }
          final String _tmpContent;
          if (cursor.isNull(_cursorIndexOfContent)) {
            _tmpContent = null;
          } else {
            _tmpContent = cursor.getString(_cursorIndexOfContent);
          }
          final String _tmpCoverImage;
          if (cursor.isNull(_cursorIndexOfCoverImage)) {
            _tmpCoverImage = null;
          } else {
            _tmpCoverImage = cursor.getString(_cursorIndexOfCoverImage);
          }
          final String _tmpCoverImageSigned;
          if (cursor.isNull(_cursorIndexOfCoverImageSigned)) {
            _tmpCoverImageSigned = null;
          } else {
            _tmpCoverImageSigned = cursor.getString(_cursorIndexOfCoverImageSigned);
          }
          final String _tmpStatus;
          _tmpStatus = cursor.getString(_cursorIndexOfStatus);
          final String _tmpUserStatus;
          _tmpUserStatus = cursor.getString(_cursorIndexOfUserStatus);
          final String _tmpLocation;
          if (cursor.isNull(_cursorIndexOfLocation)) {
            _tmpLocation = null;
          } else {
            _tmpLocation = cursor.getString(_cursorIndexOfLocation);
          }
          // Coordinates come back as boxed Doubles so that a stored NULL stays null.
          final Double _tmpLatitude;
          if (cursor.isNull(_cursorIndexOfLatitude)) {
            _tmpLatitude = null;
          } else {
            _tmpLatitude = cursor.getDouble(_cursorIndexOfLatitude);
          }
          final Double _tmpLongitude;
          if (cursor.isNull(_cursorIndexOfLongitude)) {
            _tmpLongitude = null;
          } else {
            _tmpLongitude = cursor.getDouble(_cursorIndexOfLongitude);
          }
          final boolean _tmpAllowComment;
          final int _tmp;
          // Any non-zero integer reads as true: a stored 1 gives true and a stored 0 gives false.
          _tmp = cursor.getInt(_cursorIndexOfAllowComment);
          _tmpAllowComment = _tmp != 0;
          final boolean _tmpAllowDownload;
          final int _tmp_1;
          _tmp_1 = cursor.getInt(_cursorIndexOfAllowDownload);
          _tmpAllowDownload = _tmp_1 != 0;
          // The post counters come back as boxed Integers, so a stored NULL stays null instead of
          // becoming 0.
          final Integer _tmpViewCount;
          if (cursor.isNull(_cursorIndexOfViewCount)) {
            _tmpViewCount = null;
          } else {
            _tmpViewCount = cursor.getInt(_cursorIndexOfViewCount);
          }
          final Integer _tmpLikeCount;
          if (cursor.isNull(_cursorIndexOfLikeCount)) {
            _tmpLikeCount = null;
          } else {
            _tmpLikeCount = cursor.getInt(_cursorIndexOfLikeCount);
          }
          final Integer _tmpCommentCount;
          if (cursor.isNull(_cursorIndexOfCommentCount)) {
            _tmpCommentCount = null;
          } else {
            _tmpCommentCount = cursor.getInt(_cursorIndexOfCommentCount);
          }
          final Integer _tmpFavoriteCount;
          if (cursor.isNull(_cursorIndexOfFavoriteCount)) {
            _tmpFavoriteCount = null;
          } else {
            _tmpFavoriteCount = cursor.getInt(_cursorIndexOfFavoriteCount);
          }
          final Integer _tmpShareCount;
          if (cursor.isNull(_cursorIndexOfShareCount)) {
            _tmpShareCount = null;
          } else {
            _tmpShareCount = cursor.getInt(_cursorIndexOfShareCount);
          }
          // hotScore is read without a null check, matching the insert side, which always binds a
          // value.
          final double _tmpHotScore;
          _tmpHotScore = cursor.getDouble(_cursorIndexOfHotScore);
          final String _tmpPublishedAt;
          if (cursor.isNull(_cursorIndexOfPublishedAt)) {
            _tmpPublishedAt = null;
          } else {
            _tmpPublishedAt = cursor.getString(_cursorIndexOfPublishedAt);
          }
          final String _tmpCreatedAt;
          _tmpCreatedAt = cursor.getString(_cursorIndexOfCreatedAt);
          final String _tmpUpdatedAt;
          _tmpUpdatedAt = cursor.getString(_cursorIndexOfUpdatedAt);
          final String _tmpDeletedAt;
          if (cursor.isNull(_cursorIndexOfDeletedAt)) {
            _tmpDeletedAt = null;
          } else {
            _tmpDeletedAt = cursor.getString(_cursorIndexOfDeletedAt);
          }
          // The viewer's like and favorite flags are rebuilt with the same non-zero test used
          // above.
          final boolean _tmpIsLiked;
          final int _tmp_2;
          _tmp_2 = cursor.getInt(_cursorIndexOfIsLiked);
          _tmpIsLiked = _tmp_2 != 0;
          final boolean _tmpIsFavorited;
          final int _tmp_3;
          _tmp_3 = cursor.getInt(_cursorIndexOfIsFavorited);
          _tmpIsFavorited = _tmp_3 != 0;
          final int _tmpUserId;
          _tmpUserId = cursor.getInt(_cursorIndexOfUserId);
          final String _tmpUserName;
          _tmpUserName = cursor.getString(_cursorIndexOfUserName);
          final String _tmpUserNickname;
          if (cursor.isNull(_cursorIndexOfUserNickname)) {
            _tmpUserNickname = null;
          } else {
            _tmpUserNickname = cursor.getString(_cursorIndexOfUserNickname);
          }
          final String _tmpUserAvatar;
          if (cursor.isNull(_cursorIndexOfUserAvatar)) {
            _tmpUserAvatar = null;
          } else {
            _tmpUserAvatar = cursor.getString(_cursorIndexOfUserAvatar);
          }
          final String _tmpUserAvatarSigned;
          if (cursor.isNull(_cursorIndexOfUserAvatarSigned)) {
            _tmpUserAvatarSigned = null;
          } else {
            _tmpUserAvatarSigned = cursor.getString(_cursorIndexOfUserAvatarSigned);
          }
          final String _tmpUserCover;
          if (cursor.isNull(_cursorIndexOfUserCover)) {
            _tmpUserCover = null;
          } else {
            _tmpUserCover = cursor.getString(_cursorIndexOfUserCover);
          }
          final String _tmpUserCoverSigned;
          if (cursor.isNull(_cursorIndexOfUserCoverSigned)) {
            _tmpUserCoverSigned = null;
          } else {
            _tmpUserCoverSigned = cursor.getString(_cursorIndexOfUserCoverSigned);
          }
          final String _tmpUserCoverVideo;
          if (cursor.isNull(_cursorIndexOfUserCoverVideo)) {
            _tmpUserCoverVideo = null;
          } else {
            _tmpUserCoverVideo = cursor.getString(_cursorIndexOfUserCoverVideo);
          }
          final String _tmpUserCoverVideoSigned;
          if (cursor.isNull(_cursorIndexOfUserCoverVideoSigned)) {
            _tmpUserCoverVideoSigned = null;
          } else {
            _tmpUserCoverVideoSigned = cursor.getString(_cursorIndexOfUserCoverVideoSigned);
          }
          final String _tmpUserBio;
          if (cursor.isNull(_cursorIndexOfUserBio)) {
            _tmpUserBio = null;
          } else {
            _tmpUserBio = cursor.getString(_cursorIndexOfUserBio);
          }
          final boolean _tmpUserIsVerified;
          final int _tmp_4;
          _tmp_4 = cursor.getInt(_cursorIndexOfUserIsVerified);
          _tmpUserIsVerified = _tmp_4 != 0;
          // The author counters are read as plain ints, matching the insert side, which always
          // binds them.
          final int _tmpUserPostCount;
          _tmpUserPostCount = cursor.getInt(_cursorIndexOfUserPostCount);
          final int _tmpUserFollowerCount;
          _tmpUserFollowerCount = cursor.getInt(_cursorIndexOfUserFollowerCount);
          final int _tmpUserFollowingCount;
          _tmpUserFollowingCount = cursor.getInt(_cursorIndexOfUserFollowingCount);
          final int _tmpUserLikeCount;
          _tmpUserLikeCount = cursor.getInt(_cursorIndexOfUserLikeCount);
          final Boolean _tmpUserIsFollowing;
          // Reads in two steps to keep the three states: NULL gives null, 0 gives false, and any
          // other integer, for example 1, gives true.
          final Integer _tmp_5;
          if (cursor.isNull(_cursorIndexOfUserIsFollowing)) {
            _tmp_5 = null;
          } else {
            _tmp_5 = cursor.getInt(_cursorIndexOfUserIsFollowing);
          }
          if (_tmp_5 == null) {
            _tmpUserIsFollowing = null;
          } else {
            _tmpUserIsFollowing = _tmp_5 != 0;
          }
          // The JSON columns are handed back as raw strings; nothing here parses them.
          final String _tmpMediaJson;
          _tmpMediaJson = cursor.getString(_cursorIndexOfMediaJson);
          final String _tmpTagsJson;
          _tmpTagsJson = cursor.getString(_cursorIndexOfTagsJson);
          final String _tmpTopicsJson;
          _tmpTopicsJson = cursor.getString(_cursorIndexOfTopicsJson);
          // The arguments must follow the entity constructor's parameter order. That order is the
          // same as the column order of the insert, so the 45 values match one to one.
          _item = new FollowingPostEntity(_tmpId,_tmpFeedKey,_tmpType,_tmpTitle,_tmpContent,_tmpCoverImage,_tmpCoverImageSigned,_tmpStatus,_tmpUserStatus,_tmpLocation,_tmpLatitude,_tmpLongitude,_tmpAllowComment,_tmpAllowDownload,_tmpViewCount,_tmpLikeCount,_tmpCommentCount,_tmpFavoriteCount,_tmpShareCount,_tmpHotScore,_tmpPublishedAt,_tmpCreatedAt,_tmpUpdatedAt,_tmpDeletedAt,_tmpIsLiked,_tmpIsFavorited,_tmpUserId,_tmpUserName,_tmpUserNickname,_tmpUserAvatar,_tmpUserAvatarSigned,_tmpUserCover,_tmpUserCoverSigned,_tmpUserCoverVideo,_tmpUserCoverVideoSigned,_tmpUserBio,_tmpUserIsVerified,_tmpUserPostCount,_tmpUserFollowerCount,_tmpUserFollowingCount,_tmpUserLikeCount,_tmpUserIsFollowing,_tmpMediaJson,_tmpTagsJson,_tmpTopicsJson);
          _result.add(_item);
        }
        return _result;
      }
    };
  }

  // Suspending read: false means no transaction. The cancellation signal lets cancelling the
  // calling coroutine cancel the running query.
  @Override
  public Object countByFeedKey(final String feedKey,
      final Continuation<? super Integer> $completion) {
    // COUNT(*) returns exactly one row, and that row holds 0 when the feed has no posts.
    final String _sql = "SELECT COUNT(*) FROM following_posts WHERE feedKey = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, feedKey);
    // Cancelling the coroutine triggers this signal.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        // The query runs on the calling worker thread; the false argument means the cursor is not
        // first copied into memory.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          // The first branch normally handles every case, including an empty feed, which yields 0.
          // The else branch returns 0 only if the cursor has no row at all.
          if (_cursor.moveToFirst()) {
            final int _tmp;
            _tmp = _cursor.getInt(0);
            _result = _tmp;
          } else {
            _result = 0;
          }
          return _result;
        } finally {
          // The cursor is closed and the pooled query is released in finally, so both happen on
          // success and on error. Because the query is released after use, each call acquires a
          // new one.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Returns an empty list because every column maps directly to a string, number or 1/0 boolean,
  // so this DAO needs no type converters.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
