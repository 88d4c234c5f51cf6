package com.welbenex.vision.app.data.db.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import com.welbenex.vision.app.data.db.entity.FollowingUserEntity

import javax.`annotation`.processing.Generated

import kotlin.reflect.KClass

import kotlinx.coroutines.flow.Flow

@Generated(value = ["androidx.room.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class FollowingUserDao_Impl(
  __db: RoomDatabase,
) : FollowingUserDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfFollowingUserEntity: EntityInsertAdapter<FollowingUserEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfFollowingUserEntity = object : EntityInsertAdapter<FollowingUserEntity>()
        {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `following_users` (`id`,`name`,`nickname`,`avatar`,`avatarSigned`,`cover`,`coverSigned`,`coverVideo`,`coverVideoSigned`,`bio`,`isVerified`,`postCount`,`followerCount`,`followingCount`,`likeCount`,`isFollowing`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: FollowingUserEntity) {
        statement.bindLong(1, entity.id.toLong())
        statement.bindText(2, entity.name)
        val _tmpNickname: String? = entity.nickname
        if (_tmpNickname == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpNickname)
        }
        val _tmpAvatar: String? = entity.avatar
        if (_tmpAvatar == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpAvatar)
        }
        val _tmpAvatarSigned: String? = entity.avatarSigned
        if (_tmpAvatarSigned == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpAvatarSigned)
        }
        val _tmpCover: String? = entity.cover
        if (_tmpCover == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpCover)
        }
        val _tmpCoverSigned: String? = entity.coverSigned
        if (_tmpCoverSigned == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpCoverSigned)
        }
        val _tmpCoverVideo: String? = entity.coverVideo
        if (_tmpCoverVideo == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmpCoverVideo)
        }
        val _tmpCoverVideoSigned: String? = entity.coverVideoSigned
        if (_tmpCoverVideoSigned == null) {
          statement.bindNull(9)
        } else {
          statement.bindText(9, _tmpCoverVideoSigned)
        }
        val _tmpBio: String? = entity.bio
        if (_tmpBio == null) {
          statement.bindNull(10)
        } else {
          statement.bindText(10, _tmpBio)
        }
        val _tmp: Int = if (entity.isVerified) 1 else 0
        statement.bindLong(11, _tmp.toLong())
        statement.bindLong(12, entity.postCount.toLong())
        statement.bindLong(13, entity.followerCount.toLong())
        statement.bindLong(14, entity.followingCount.toLong())
        statement.bindLong(15, entity.likeCount.toLong())
        val _tmpIsFollowing: Boolean? = entity.isFollowing
        val _tmp_1: Int?
        if (_tmpIsFollowing == null) {
          _tmp_1 = null
        } else {
          _tmp_1 = if (_tmpIsFollowing) 1 else 0
        }
        if (_tmp_1 == null) {
          statement.bindNull(16)
        } else {
          statement.bindLong(16, _tmp_1.toLong())
        }
      }
    }
  }

  public override suspend fun insertAll(users: List<FollowingUserEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfFollowingUserEntity.insert(_connection, users)
  }

  public override fun getAllFlow(): Flow<List<FollowingUserEntity>> {
    val _sql: String = "SELECT * FROM following_users ORDER BY id ASC"
    return createFlow(__db, false, arrayOf("following_users")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfNickname: Int = getColumnIndexOrThrow(_stmt, "nickname")
        val _columnIndexOfAvatar: Int = getColumnIndexOrThrow(_stmt, "avatar")
        val _columnIndexOfAvatarSigned: Int = getColumnIndexOrThrow(_stmt, "avatarSigned")
        val _columnIndexOfCover: Int = getColumnIndexOrThrow(_stmt, "cover")
        val _columnIndexOfCoverSigned: Int = getColumnIndexOrThrow(_stmt, "coverSigned")
        val _columnIndexOfCoverVideo: Int = getColumnIndexOrThrow(_stmt, "coverVideo")
        val _columnIndexOfCoverVideoSigned: Int = getColumnIndexOrThrow(_stmt, "coverVideoSigned")
        val _columnIndexOfBio: Int = getColumnIndexOrThrow(_stmt, "bio")
        val _columnIndexOfIsVerified: Int = getColumnIndexOrThrow(_stmt, "isVerified")
        val _columnIndexOfPostCount: Int = getColumnIndexOrThrow(_stmt, "postCount")
        val _columnIndexOfFollowerCount: Int = getColumnIndexOrThrow(_stmt, "followerCount")
        val _columnIndexOfFollowingCount: Int = getColumnIndexOrThrow(_stmt, "followingCount")
        val _columnIndexOfLikeCount: Int = getColumnIndexOrThrow(_stmt, "likeCount")
        val _columnIndexOfIsFollowing: Int = getColumnIndexOrThrow(_stmt, "isFollowing")
        val _result: MutableList<FollowingUserEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: FollowingUserEntity
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpNickname: String?
          if (_stmt.isNull(_columnIndexOfNickname)) {
            _tmpNickname = null
          } else {
            _tmpNickname = _stmt.getText(_columnIndexOfNickname)
          }
          val _tmpAvatar: String?
          if (_stmt.isNull(_columnIndexOfAvatar)) {
            _tmpAvatar = null
          } else {
            _tmpAvatar = _stmt.getText(_columnIndexOfAvatar)
          }
          val _tmpAvatarSigned: String?
          if (_stmt.isNull(_columnIndexOfAvatarSigned)) {
            _tmpAvatarSigned = null
          } else {
            _tmpAvatarSigned = _stmt.getText(_columnIndexOfAvatarSigned)
          }
          val _tmpCover: String?
          if (_stmt.isNull(_columnIndexOfCover)) {
            _tmpCover = null
          } else {
            _tmpCover = _stmt.getText(_columnIndexOfCover)
          }
          val _tmpCoverSigned: String?
          if (_stmt.isNull(_columnIndexOfCoverSigned)) {
            _tmpCoverSigned = null
          } else {
            _tmpCoverSigned = _stmt.getText(_columnIndexOfCoverSigned)
          }
          val _tmpCoverVideo: String?
          if (_stmt.isNull(_columnIndexOfCoverVideo)) {
            _tmpCoverVideo = null
          } else {
            _tmpCoverVideo = _stmt.getText(_columnIndexOfCoverVideo)
          }
          val _tmpCoverVideoSigned: String?
          if (_stmt.isNull(_columnIndexOfCoverVideoSigned)) {
            _tmpCoverVideoSigned = null
          } else {
            _tmpCoverVideoSigned = _stmt.getText(_columnIndexOfCoverVideoSigned)
          }
          val _tmpBio: String?
          if (_stmt.isNull(_columnIndexOfBio)) {
            _tmpBio = null
          } else {
            _tmpBio = _stmt.getText(_columnIndexOfBio)
          }
          val _tmpIsVerified: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsVerified).toInt()
          _tmpIsVerified = _tmp != 0
          val _tmpPostCount: Int
          _tmpPostCount = _stmt.getLong(_columnIndexOfPostCount).toInt()
          val _tmpFollowerCount: Int
          _tmpFollowerCount = _stmt.getLong(_columnIndexOfFollowerCount).toInt()
          val _tmpFollowingCount: Int
          _tmpFollowingCount = _stmt.getLong(_columnIndexOfFollowingCount).toInt()
          val _tmpLikeCount: Int
          _tmpLikeCount = _stmt.getLong(_columnIndexOfLikeCount).toInt()
          val _tmpIsFollowing: Boolean?
          val _tmp_1: Int?
          if (_stmt.isNull(_columnIndexOfIsFollowing)) {
            _tmp_1 = null
          } else {
            _tmp_1 = _stmt.getLong(_columnIndexOfIsFollowing).toInt()
          }
          _tmpIsFollowing = if (_tmp_1 == null) null else _tmp_1 != 0
          _item = FollowingUserEntity(_tmpId,_tmpName,_tmpNickname,_tmpAvatar,_tmpAvatarSigned,_tmpCover,_tmpCoverSigned,_tmpCoverVideo,_tmpCoverVideoSigned,_tmpBio,_tmpIsVerified,_tmpPostCount,_tmpFollowerCount,_tmpFollowingCount,_tmpLikeCount,_tmpIsFollowing)
          _result.add(_item)
        }
        return@createFlow _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun clearAll(): Unit {
    val _sql: String = "DELETE FROM following_users"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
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
