/*
 * Stores and reads paging keys in the `remote_keys` table, where each row holds a `postId`, a
 * nullable `tagId` and nullable `prevKey` and `nextKey` values. Writes go through a shared insert
 * adapter. Each read prepares a statement, binds its arguments, finds the columns by name, steps
 * through the rows and maps each row to a `RemoteKeyEntity`, closing the statement in a `finally`.
 * Every call runs inside `performSuspending`. Reads pass it read-only and no transaction, and
 * writes pass writable and inside a transaction. The tag-based read and delete use a null-aware
 * match, so a null `tagId` argument selects the rows whose `tagId` is NULL.
 */
package com.welbenex.vision.app.data.db.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.welbenex.vision.app.data.db.entity.RemoteKeyEntity
import kotlin.reflect.KClass

@Suppress("ktlint:standard:no-consecutive-comments", "ktlint:standard:class-naming", "ktlint:standard:property-naming")
public class RemoteKeyDao_Impl(
    private val __db: RoomDatabase,
) : RemoteKeyDao {
    /**
     * A single adapter instance is reused by every `insertAll` call. With INSERT OR REPLACE, a new
     * row that clashes with an existing row on a unique or primary key deletes the old row and
     * takes its place, so inserting a key twice overwrites it instead of failing.
     */
    private val __insertAdapterOfRemoteKeyEntity: EntityInsertAdapter<RemoteKeyEntity> = object : EntityInsertAdapter<RemoteKeyEntity>() {
        protected override fun createQuery(): String = "INSERT OR REPLACE INTO `remote_keys` (`postId`,`tagId`,`prevKey`,`nextKey`) VALUES (?,?,?,?)"

        // Placeholders are 1-based and follow the column list in `createQuery`. Each Int is
        // widened to Long because `bindLong` is the statement's only integer binder. A null field
        // is bound as SQL NULL, so a missing key is stored as NULL rather than as a number like 0.
        protected override fun bind(statement: SQLiteStatement, entity: RemoteKeyEntity) {
            statement.bindLong(1, entity.postId.toLong())
            val _tmpTagId: Int? = entity.tagId
            if (_tmpTagId == null) {
                statement.bindNull(2)
            } else {
                statement.bindLong(2, _tmpTagId.toLong())
            }
            val _tmpPrevKey: Int? = entity.prevKey
            if (_tmpPrevKey == null) {
                statement.bindNull(3)
            } else {
                statement.bindLong(3, _tmpPrevKey.toLong())
            }
            val _tmpNextKey: Int? = entity.nextKey
            if (_tmpNextKey == null) {
                statement.bindNull(4)
            } else {
                statement.bindLong(4, _tmpNextKey.toLong())
            }
        }
    }

    /**
     * The two flags mean writable and inside a transaction, so the whole list is written as one
     * unit: if one row fails, the rows before it in this call are rolled back too.
     */
    public override suspend fun insertAll(remoteKeys: List<RemoteKeyEntity>): Unit = performSuspending(__db, false, true) { _connection ->
        __insertAdapterOfRemoteKeyEntity.insert(_connection, remoteKeys)
    }

    /**
     * Only the first row that `step` yields is mapped. When no row has this `postId`, the result
     * is null.
     */
    public override suspend fun getRemoteKeyByPostId(postId: Int): RemoteKeyEntity? {
        val _sql: String = "SELECT * FROM remote_keys WHERE postId = ?"
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindLong(_argIndex, postId.toLong())
                // Indexes are found by name because `SELECT *` returns columns in table order, not
                // in a fixed order in this code. A missing column throws here, before any row is
                // read.
                val _columnIndexOfPostId: Int = getColumnIndexOrThrow(_stmt, "postId")
                val _columnIndexOfTagId: Int = getColumnIndexOrThrow(_stmt, "tagId")
                val _columnIndexOfPrevKey: Int = getColumnIndexOrThrow(_stmt, "prevKey")
                val _columnIndexOfNextKey: Int = getColumnIndexOrThrow(_stmt, "nextKey")
                val _result: RemoteKeyEntity?
                if (_stmt.step()) {
                    val _tmpPostId: Int
                    _tmpPostId = _stmt.getLong(_columnIndexOfPostId).toInt()
                    val _tmpTagId: Int?
                    if (_stmt.isNull(_columnIndexOfTagId)) {
                        _tmpTagId = null
                    } else {
                        _tmpTagId = _stmt.getLong(_columnIndexOfTagId).toInt()
                    }
                    val _tmpPrevKey: Int?
                    if (_stmt.isNull(_columnIndexOfPrevKey)) {
                        _tmpPrevKey = null
                    } else {
                        _tmpPrevKey = _stmt.getLong(_columnIndexOfPrevKey).toInt()
                    }
                    val _tmpNextKey: Int?
                    if (_stmt.isNull(_columnIndexOfNextKey)) {
                        _tmpNextKey = null
                    } else {
                        _tmpNextKey = _stmt.getLong(_columnIndexOfNextKey).toInt()
                    }
                    _result = RemoteKeyEntity(
                        postId = _tmpPostId,
                        tagId = _tmpTagId,
                        prevKey = _tmpPrevKey,
                        nextKey = _tmpNextKey,
                    )
                } else {
                    _result = null
                }
                _result
            } finally {
                // Closing in `finally` frees the statement both when a row is returned and when
                // mapping throws.
                _stmt.close()
            }
        }
    }

    /**
     * A plain `tagId = ?` never matches when the argument is NULL, because in SQL `NULL = NULL` is
     * not true. The second clause covers that case. For example, with `tagId = null` both
     * placeholders get NULL, the first clause fails and `tagId IS NULL AND NULL IS NULL` selects
     * the untagged rows. With `tagId = 5` the first clause matches rows tagged 5, and `5 IS NULL`
     * turns off the second clause.
     */
    public override suspend fun getRemoteKeysByTagId(tagId: Int?): List<RemoteKeyEntity> {
        val _sql: String = "SELECT * FROM remote_keys WHERE tagId = ? OR (tagId IS NULL AND ? IS NULL)"
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                if (tagId == null) {
                    _stmt.bindNull(_argIndex)
                } else {
                    _stmt.bindLong(_argIndex, tagId.toLong())
                }
                // The value is bound a second time because each `?` is its own parameter, and the
                // second one feeds the `? IS NULL` test.
                _argIndex = 2
                if (tagId == null) {
                    _stmt.bindNull(_argIndex)
                } else {
                    _stmt.bindLong(_argIndex, tagId.toLong())
                }
                val _columnIndexOfPostId: Int = getColumnIndexOrThrow(_stmt, "postId")
                val _columnIndexOfTagId: Int = getColumnIndexOrThrow(_stmt, "tagId")
                val _columnIndexOfPrevKey: Int = getColumnIndexOrThrow(_stmt, "prevKey")
                val _columnIndexOfNextKey: Int = getColumnIndexOrThrow(_stmt, "nextKey")
                // The result starts empty, so no matching rows gives an empty list, never null.
                // There is no ORDER BY, so the row order is whatever SQLite returns.
                val _result: MutableList<RemoteKeyEntity> = mutableListOf()
                // `step` returns false once the rows are used up, which ends the loop after the
                // last match.
                while (_stmt.step()) {
                    val _item: RemoteKeyEntity
                    val _tmpPostId: Int
                    _tmpPostId = _stmt.getLong(_columnIndexOfPostId).toInt()
                    val _tmpTagId: Int?
                    if (_stmt.isNull(_columnIndexOfTagId)) {
                        _tmpTagId = null
                    } else {
                        _tmpTagId = _stmt.getLong(_columnIndexOfTagId).toInt()
                    }
                    val _tmpPrevKey: Int?
                    if (_stmt.isNull(_columnIndexOfPrevKey)) {
                        _tmpPrevKey = null
                    } else {
                        _tmpPrevKey = _stmt.getLong(_columnIndexOfPrevKey).toInt()
                    }
                    val _tmpNextKey: Int?
                    if (_stmt.isNull(_columnIndexOfNextKey)) {
                        _tmpNextKey = null
                    } else {
                        _tmpNextKey = _stmt.getLong(_columnIndexOfNextKey).toInt()
                    }
                    _item = RemoteKeyEntity(
                        postId = _tmpPostId,
                        tagId = _tmpTagId,
                        prevKey = _tmpPrevKey,
                        nextKey = _tmpNextKey,
                    )
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Returns the row with the highest `postId` across all tags, whatever their `tagId`, using
     * DESC and LIMIT 1. For example, with rows 3, 7 and 12 it returns 12. An empty table gives
     * null.
     */
    public override suspend fun getLastRemoteKey(): RemoteKeyEntity? {
        val _sql: String = "SELECT * FROM remote_keys ORDER BY postId DESC LIMIT 1"
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                // No arguments are bound because this query has no placeholders. Column lookup
                // still comes first, so the mapping below uses the indexes for this statement.
                val _columnIndexOfPostId: Int = getColumnIndexOrThrow(_stmt, "postId")
                val _columnIndexOfTagId: Int = getColumnIndexOrThrow(_stmt, "tagId")
                val _columnIndexOfPrevKey: Int = getColumnIndexOrThrow(_stmt, "prevKey")
                val _columnIndexOfNextKey: Int = getColumnIndexOrThrow(_stmt, "nextKey")
                val _result: RemoteKeyEntity?
                if (_stmt.step()) {
                    val _tmpPostId: Int
                    _tmpPostId = _stmt.getLong(_columnIndexOfPostId).toInt()
                    val _tmpTagId: Int?
                    if (_stmt.isNull(_columnIndexOfTagId)) {
                        _tmpTagId = null
                    } else {
                        _tmpTagId = _stmt.getLong(_columnIndexOfTagId).toInt()
                    }
                    val _tmpPrevKey: Int?
                    if (_stmt.isNull(_columnIndexOfPrevKey)) {
                        _tmpPrevKey = null
                    } else {
                        _tmpPrevKey = _stmt.getLong(_columnIndexOfPrevKey).toInt()
                    }
                    val _tmpNextKey: Int?
                    if (_stmt.isNull(_columnIndexOfNextKey)) {
                        _tmpNextKey = null
                    } else {
                        _tmpNextKey = _stmt.getLong(_columnIndexOfNextKey).toInt()
                    }
                    _result = RemoteKeyEntity(
                        postId = _tmpPostId,
                        tagId = _tmpTagId,
                        prevKey = _tmpPrevKey,
                        nextKey = _tmpNextKey,
                    )
                } else {
                    _result = null
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Same as `getLastRemoteKey` but sorted ascending, so it returns the lowest `postId`. With
     * rows 3, 7 and 12 it returns 3, and an empty table gives null.
     */
    public override suspend fun getFirstRemoteKey(): RemoteKeyEntity? {
        val _sql: String = "SELECT * FROM remote_keys ORDER BY postId ASC LIMIT 1"
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                val _columnIndexOfPostId: Int = getColumnIndexOrThrow(_stmt, "postId")
                val _columnIndexOfTagId: Int = getColumnIndexOrThrow(_stmt, "tagId")
                val _columnIndexOfPrevKey: Int = getColumnIndexOrThrow(_stmt, "prevKey")
                val _columnIndexOfNextKey: Int = getColumnIndexOrThrow(_stmt, "nextKey")
                val _result: RemoteKeyEntity?
                if (_stmt.step()) {
                    val _tmpPostId: Int
                    _tmpPostId = _stmt.getLong(_columnIndexOfPostId).toInt()
                    val _tmpTagId: Int?
                    if (_stmt.isNull(_columnIndexOfTagId)) {
                        _tmpTagId = null
                    } else {
                        _tmpTagId = _stmt.getLong(_columnIndexOfTagId).toInt()
                    }
                    val _tmpPrevKey: Int?
                    if (_stmt.isNull(_columnIndexOfPrevKey)) {
                        _tmpPrevKey = null
                    } else {
                        _tmpPrevKey = _stmt.getLong(_columnIndexOfPrevKey).toInt()
                    }
                    val _tmpNextKey: Int?
                    if (_stmt.isNull(_columnIndexOfNextKey)) {
                        _tmpNextKey = null
                    } else {
                        _tmpNextKey = _stmt.getLong(_columnIndexOfNextKey).toInt()
                    }
                    _result = RemoteKeyEntity(
                        postId = _tmpPostId,
                        tagId = _tmpTagId,
                        prevKey = _tmpPrevKey,
                        nextKey = _tmpNextKey,
                    )
                } else {
                    _result = null
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Deletes with the same null-aware match as `getRemoteKeysByTagId`. Passing null clears only
     * the untagged rows, and rows with other tags are left alone. The delete runs writable and
     * inside a transaction.
     */
    public override suspend fun clearByTagId(tagId: Int?) {
        val _sql: String = "DELETE FROM remote_keys WHERE tagId = ? OR (tagId IS NULL AND ? IS NULL)"
        return performSuspending(__db, false, true) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                if (tagId == null) {
                    _stmt.bindNull(_argIndex)
                } else {
                    _stmt.bindLong(_argIndex, tagId.toLong())
                }
                _argIndex = 2
                if (tagId == null) {
                    _stmt.bindNull(_argIndex)
                } else {
                    _stmt.bindLong(_argIndex, tagId.toLong())
                }
                // A single `step` runs the DELETE. It yields no rows, and the count of rows
                // removed is not read.
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Removes every row no matter what its `tagId` is, including NULL tags. The delete runs
     * writable and inside a transaction.
     */
    public override suspend fun clearAll() {
        val _sql: String = "DELETE FROM remote_keys"
        return performSuspending(__db, false, true) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * The list is empty because every column maps straight to `Int` or `Int?`, so no type
     * converter classes are needed.
     */
    public companion object {
        public fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}
