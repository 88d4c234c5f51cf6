package com.welbenex.vision.app.data.db.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import com.welbenex.vision.app.data.db.entity.FollowingRemoteKeyEntity

import javax.`annotation`.processing.Generated

import kotlin.reflect.KClass

@Generated(value = ["androidx.room.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class FollowingRemoteKeyDao_Impl(
  __db: RoomDatabase,
) : FollowingRemoteKeyDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfFollowingRemoteKeyEntity: EntityInsertAdapter<FollowingRemoteKeyEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfFollowingRemoteKeyEntity = object :
        EntityInsertAdapter<FollowingRemoteKeyEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `following_remote_keys` (`postId`,`feedKey`,`prevKey`,`nextKey`) VALUES (?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: FollowingRemoteKeyEntity) {
        statement.bindLong(1, entity.postId.toLong())
        statement.bindText(2, entity.feedKey)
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
  }

  public override suspend fun insertAll(keys: List<FollowingRemoteKeyEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfFollowingRemoteKeyEntity.insert(_connection, keys)
  }

  public override suspend fun getByPostIdAndFeedKey(postId: Int, feedKey: String): FollowingRemoteKeyEntity? {
    val _sql: String = "SELECT * FROM following_remote_keys WHERE postId = ? AND feedKey = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, postId.toLong())
        _argIndex = 2
        _stmt.bindText(_argIndex, feedKey)
        val _columnIndexOfPostId: Int = getColumnIndexOrThrow(_stmt, "postId")
        val _columnIndexOfFeedKey: Int = getColumnIndexOrThrow(_stmt, "feedKey")
        val _columnIndexOfPrevKey: Int = getColumnIndexOrThrow(_stmt, "prevKey")
        val _columnIndexOfNextKey: Int = getColumnIndexOrThrow(_stmt, "nextKey")
        val _result: FollowingRemoteKeyEntity?
        if (_stmt.step()) {
          val _tmpPostId: Int
          _tmpPostId = _stmt.getLong(_columnIndexOfPostId).toInt()
          val _tmpFeedKey: String
          _tmpFeedKey = _stmt.getText(_columnIndexOfFeedKey)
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
          _result = FollowingRemoteKeyEntity(_tmpPostId, _tmpFeedKey, _tmpPrevKey, _tmpNextKey)
        } else {
          _result = null
        }
        return@performSuspending _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun clearByFeedKey(feedKey: String): Unit {
    val _sql: String = "DELETE FROM following_remote_keys WHERE feedKey = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, feedKey)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
