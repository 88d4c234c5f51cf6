package com.welbenex.vision.app.data.db.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import com.welbenex.vision.app.data.db.entity.MyCommentEntity

import javax.`annotation`.processing.Generated

import kotlin.reflect.KClass

import kotlinx.coroutines.flow.Flow

@Generated(value = ["androidx.room.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class MyCommentDao_Impl(
  __db: RoomDatabase,
) : MyCommentDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfMyCommentEntity: EntityInsertAdapter<MyCommentEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfMyCommentEntity = object : EntityInsertAdapter<MyCommentEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `my_comments` (`id`,`content`,`likeCount`,`replyCount`,`parentId`,`createdAt`,`isLiked`,`userJson`,`replyToUserJson`,`postId`,`postTitle`,`postType`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: MyCommentEntity) {
        statement.bindLong(1, entity.id.toLong())
        statement.bindText(2, entity.content)
        statement.bindLong(3, entity.likeCount.toLong())
        statement.bindLong(4, entity.replyCount.toLong())
        val _tmpParentId: Int? = entity.parentId
        if (_tmpParentId == null) {
          statement.bindNull(5)
        } else {
          statement.bindLong(5, _tmpParentId.toLong())
        }
        statement.bindText(6, entity.createdAt)
        val _tmp: Int = if (entity.isLiked) 1 else 0
        statement.bindLong(7, _tmp.toLong())
        statement.bindText(8, entity.userJson)
        val _tmpReplyToUserJson: String? = entity.replyToUserJson
        if (_tmpReplyToUserJson == null) {
          statement.bindNull(9)
        } else {
          statement.bindText(9, _tmpReplyToUserJson)
        }
        val _tmpPostId: Int? = entity.postId
        if (_tmpPostId == null) {
          statement.bindNull(10)
        } else {
          statement.bindLong(10, _tmpPostId.toLong())
        }
        val _tmpPostTitle: String? = entity.postTitle
        if (_tmpPostTitle == null) {
          statement.bindNull(11)
        } else {
          statement.bindText(11, _tmpPostTitle)
        }
        val _tmpPostType: String? = entity.postType
        if (_tmpPostType == null) {
          statement.bindNull(12)
        } else {
          statement.bindText(12, _tmpPostType)
        }
      }
    }
  }

  public override suspend fun insertAll(entities: List<MyCommentEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfMyCommentEntity.insert(_connection, entities)
  }

  public override fun getAllFlow(): Flow<List<MyCommentEntity>> {
    val _sql: String = "SELECT * FROM my_comments ORDER BY createdAt DESC"
    return createFlow(__db, false, arrayOf("my_comments")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfContent: Int = getColumnIndexOrThrow(_stmt, "content")
        val _columnIndexOfLikeCount: Int = getColumnIndexOrThrow(_stmt, "likeCount")
        val _columnIndexOfReplyCount: Int = getColumnIndexOrThrow(_stmt, "replyCount")
        val _columnIndexOfParentId: Int = getColumnIndexOrThrow(_stmt, "parentId")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfIsLiked: Int = getColumnIndexOrThrow(_stmt, "isLiked")
        val _columnIndexOfUserJson: Int = getColumnIndexOrThrow(_stmt, "userJson")
        val _columnIndexOfReplyToUserJson: Int = getColumnIndexOrThrow(_stmt, "replyToUserJson")
        val _columnIndexOfPostId: Int = getColumnIndexOrThrow(_stmt, "postId")
        val _columnIndexOfPostTitle: Int = getColumnIndexOrThrow(_stmt, "postTitle")
        val _columnIndexOfPostType: Int = getColumnIndexOrThrow(_stmt, "postType")
        val _result: MutableList<MyCommentEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: MyCommentEntity
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpContent: String
          _tmpContent = _stmt.getText(_columnIndexOfContent)
          val _tmpLikeCount: Int
          _tmpLikeCount = _stmt.getLong(_columnIndexOfLikeCount).toInt()
          val _tmpReplyCount: Int
          _tmpReplyCount = _stmt.getLong(_columnIndexOfReplyCount).toInt()
          val _tmpParentId: Int?
          if (_stmt.isNull(_columnIndexOfParentId)) {
            _tmpParentId = null
          } else {
            _tmpParentId = _stmt.getLong(_columnIndexOfParentId).toInt()
          }
          val _tmpCreatedAt: String
          _tmpCreatedAt = _stmt.getText(_columnIndexOfCreatedAt)
          val _tmpIsLiked: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsLiked).toInt()
          _tmpIsLiked = _tmp != 0
          val _tmpUserJson: String
          _tmpUserJson = _stmt.getText(_columnIndexOfUserJson)
          val _tmpReplyToUserJson: String?
          if (_stmt.isNull(_columnIndexOfReplyToUserJson)) {
            _tmpReplyToUserJson = null
          } else {
            _tmpReplyToUserJson = _stmt.getText(_columnIndexOfReplyToUserJson)
          }
          val _tmpPostId: Int?
          if (_stmt.isNull(_columnIndexOfPostId)) {
            _tmpPostId = null
          } else {
            _tmpPostId = _stmt.getLong(_columnIndexOfPostId).toInt()
          }
          val _tmpPostTitle: String?
          if (_stmt.isNull(_columnIndexOfPostTitle)) {
            _tmpPostTitle = null
          } else {
            _tmpPostTitle = _stmt.getText(_columnIndexOfPostTitle)
          }
          val _tmpPostType: String?
          if (_stmt.isNull(_columnIndexOfPostType)) {
            _tmpPostType = null
          } else {
            _tmpPostType = _stmt.getText(_columnIndexOfPostType)
          }
          _item = MyCommentEntity(_tmpId,_tmpContent,_tmpLikeCount,_tmpReplyCount,_tmpParentId,_tmpCreatedAt,_tmpIsLiked,_tmpUserJson,_tmpReplyToUserJson,_tmpPostId,_tmpPostTitle,_tmpPostType)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getCount(): Int {
    val _sql: String = "SELECT COUNT(*) FROM my_comments"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        if (_stmt.step()) {
          val _tmp: Int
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

  public override suspend fun clearAll() {
    val _sql: String = "DELETE FROM my_comments"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun deleteById(id: Int) {
    val _sql: String = "DELETE FROM my_comments WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id.toLong())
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
