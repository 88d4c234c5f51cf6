/*
 * Runs PostDao and PostRemoteMediator against an in-memory Room database. The first test writes
 * three posts and reads them back through both paging sources, so it checks the order of each
 * query and the round trip between Post and PostEntity. The second runs two mediators for
 * different tags on one database and checks that a refresh of one tag does not spoil the other
 * tag's next page.
 */
package com.welbenex.vision.app.data.db

import android.app.Application
import androidx.paging.ExperimentalPagingApi
import androidx.paging.LoadType
import androidx.paging.PagingConfig
import androidx.paging.PagingSource
import androidx.paging.PagingState
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.welbenex.vision.app.data.db.entity.PostEntity
import com.welbenex.vision.app.data.db.mediator.PostRemoteMediator
import com.welbenex.vision.app.data.model.Post
import com.welbenex.vision.app.data.model.User
import com.welbenex.vision.app.network.ApiClient
import com.welbenex.vision.app.ui.startFeedTest
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * A plain Application replaces the one in the manifest, so the app's own start-up does not run for
 * these database tests.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PostDaoPagingTest {

    /**
     * Only id, hotScore and publishedAt vary. The title p plus the id lets each result show that
     * the fields survived the round trip.
     */
    private fun post(id: Int, hotScore: Double, publishedAt: String) = Post(
        id = id, type = "image", status = "public", userStatus = "active", hotScore = hotScore,
        publishedAt = publishedAt, createdAt = publishedAt, updatedAt = publishedAt,
        user = User(id = 1, name = "u1"), title = "p$id"
    )

    @Test
    fun postsWrittenThroughPostDaoComeBackThroughItsPagingSourceInTheRightOrder() = runBlocking {
        val db = Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext(), AppDatabase::class.java).build()
        val dao = db.postDao()
        // Post 2 has the highest score and post 3 the lowest. Post 3 is the newest and post 2 the
        // oldest, so each ordering puts the posts in a different sequence.
        dao.insertAll(listOf(
            post(1, hotScore = 5.0, publishedAt = "2025-04-22T00:00:00Z"),
            post(2, hotScore = 9.0, publishedAt = "2025-04-20T00:00:00Z"),
            post(3, hotScore = 1.0, publishedAt = "2025-04-24T00:00:00Z"),
        ).map(PostEntity::fromPost))

        suspend fun ids(source: PagingSource<Int, PostEntity>): List<Pair<Int, String?>> {
            // A first load with no key and room for 10 items without placeholders takes all three
            // posts. The cast fails if the load returns an error instead of a page.
            val page = source.load(PagingSource.LoadParams.Refresh(null, 10, false)) as PagingSource.LoadResult.Page
            return page.data.map { it.toPost() }.map { it.id to it.title }
        }
        // Highest hot score first: 9, 5, 1.
        assertEquals(listOf(2 to "p2", 1 to "p1", 3 to "p3"), ids(dao.pagingSourceByHotScore()))
        // Newest publishedAt first.
        assertEquals(listOf(3 to "p3", 1 to "p1", 2 to "p2"), ids(dao.pagingSourceByPublishedAt()))
        db.close()
    }

    /** A tag's feed that refreshed keeps its next page when another tag's feed refreshes after it. */
    @OptIn(ExperimentalPagingApi::class)
    @Test
    fun refreshingOneTagsFeedLeavesTheOtherTagsNextPage() = runBlocking {
        val context = ApplicationProvider.getApplicationContext<Application>()
        // Called before any mediator runs on this context.
        startFeedTest(context)
        val db = Room.inMemoryDatabaseBuilder(context, AppDatabase::class.java).build()
        // An empty state with a page size of 1, so each load asks for a single post.
        val state = PagingState<Int, PostEntity>(emptyList(), null, PagingConfig(pageSize = 1), 0)
        val first = PostRemoteMediator(db, ApiClient.apiService, tagId = 1, tagName = "旅行")
        first.load(LoadType.REFRESH, state)
        PostRemoteMediator(db, ApiClient.apiService, tagId = 2, tagName = "美食").load(LoadType.REFRESH, state)
        // Runs after the other tag's refresh, so this append only works if that refresh kept the
        // first tag's next-page state.
        first.load(LoadType.APPEND, state)
        // The assertion expects two post rows once the append has run.
        assertEquals(2, db.postDao().getPostCount())
        db.close()
    }
}
