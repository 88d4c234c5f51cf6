/*
 * A Room database that exposes one DAO per table group. The companion builds one shared instance
 * on first request and returns it on every later call. All DAOs therefore share one database
 * connection set.
 */
package com.welbenex.vision.app.data.db

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import com.welbenex.vision.app.data.db.dao.FavoriteDao
import com.welbenex.vision.app.data.db.dao.FollowingPostDao
import com.welbenex.vision.app.data.db.dao.FollowingRemoteKeyDao
import com.welbenex.vision.app.data.db.dao.FollowingUserDao
import com.welbenex.vision.app.data.db.dao.MyCommentDao
import com.welbenex.vision.app.data.db.dao.MyNoteDao
import com.welbenex.vision.app.data.db.dao.PostDao
import com.welbenex.vision.app.data.db.dao.RemoteKeyDao

/**
 * Room 数据库：含帖子、收藏、我的评论/笔记、关注用户、关注流与分页游标。
 * 版本变更用 fallbackToDestructiveMigration。
 */
abstract class AppDatabase : RoomDatabase() {
    abstract fun postDao(): PostDao
    abstract fun favoriteDao(): FavoriteDao
    abstract fun myCommentDao(): MyCommentDao
    abstract fun myNoteDao(): MyNoteDao
    abstract fun followingUserDao(): FollowingUserDao
    abstract fun followingPostDao(): FollowingPostDao
    abstract fun followingRemoteKeyDao(): FollowingRemoteKeyDao
    /** 分页游标 */
    abstract fun remoteKeyDao(): RemoteKeyDao

    companion object {
        /**
         * Changing this file name makes Room open a new, empty database file.
         */
        private const val DATABASE_NAME = "vision_database"

        @Volatile
        private var INSTANCE: AppDatabase? = null

        /**
         * Double-checked locking: a lock-free read first, then a second check inside the lock, so
         * two threads racing on first use still build only one database.
         */
        fun getInstance(context: Context): AppDatabase =
            INSTANCE ?: synchronized(this) {
                INSTANCE ?: buildDatabase(context).also { INSTANCE = it }
            }

        private fun buildDatabase(context: Context): AppDatabase {
            // applicationContext keeps the singleton from holding an Activity. Destructive
            // fallback means a version bump without a migration drops and recreates every table,
            // losing all cached rows.
            return Room.databaseBuilder(
                context.applicationContext,
                AppDatabase::class.java,
                DATABASE_NAME
            )
            .fallbackToDestructiveMigration()
            .build()
        }
    }
}
