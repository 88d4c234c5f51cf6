package com.welbenex.vision.app.data.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Stores pagination keys for RemoteMediator.
 *
 * One row per post so that we always have the exact
 * prevKey / nextKey regardless of how many items were fetched in a batch.
 */
@Entity(tableName = "feed_remote_keys")
data class RemoteKeyEntity(
    @PrimaryKey
    val postId: Int,
    val tagId: Int?,
    val prevKey: Int?,     // page number - 1, null if first page
    val nextKey: Int?,     // page number + 1, null if last page
)
