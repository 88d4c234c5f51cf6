/*
 * Holds and updates the state of a vertically paged video screen: a list of video posts, the index
 * being played, its comments, follow and like flags, an in-feed ad and one-shot toast or error
 * text. load picks one of four entry paths by the from value: my notes, my favorites, a passed id
 * list, or a single post plus a tag feed. When a path succeeds, it fills posts and the indexes and
 * then requests comments for the shown post. After that the screen calls setCurrentIndex on each
 * swipe and loadMorePosts for more items, and loadMorePosts pages through the source that load
 * recorded in the state flags. Like, collect, follow and comment-like actions change the state
 * first and then call the private apply functions, which change state again only when the request
 * fails.
 */
package com.welbenex.vision.app.ui.videodetail

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.welbenex.vision.app.data.model.Comment
import com.welbenex.vision.app.data.model.Post
import com.welbenex.vision.app.data.model.User
import com.welbenex.vision.app.data.repository.MyFavoritesRepository
import com.welbenex.vision.app.data.repository.MyNotesRepository
import com.welbenex.vision.app.data.repository.PostRepository
import com.welbenex.vision.app.data.store.UserStore
import com.welbenex.vision.app.network.ApiClient
import com.welbenex.vision.app.util.VideoSaveUtil
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * 视频详情页 ViewModel。
 * 全量模式：从 feed 事先拉取本标签视频列表，垂直滑动时本地切换并懒刷新。
 */
class VideoDetailViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Kept internal, not private, so other code in the module can reach it, such as the helper
     * that addComment hands this ViewModel to. The UI reads uiState instead.
     */
    internal val _uiState = MutableStateFlow(VideoDetailUiState())
    /**
     * A read-only view of _uiState for collectors. Every change in this class goes through
     * _uiState.update, so collectors always receive whole state copies.
     */
    val uiState: StateFlow<VideoDetailUiState> = _uiState.asStateFlow()

    internal val apiService = ApiClient.apiService
    /**
     * These are shared instances looked up once per ViewModel. The internal ones can be reached
     * from the rest of the module.
     */
    internal val postRepository = PostRepository.getInstance(application)
    private val myNotesRepository = MyNotesRepository.getInstance(application)
    internal val myFavoritesRepository = MyFavoritesRepository.getInstance(application)

    /**
     * This is the screen's entry point. A postId that does not parse as an Int makes the call
     * return without touching state. A non-empty initialPostIds with from set to my_notes,
     * my_favorites, or one of discover, following, user_profile and search goes to a list loader.
     * Every other combination, including a known from with an empty id list, takes the single-post
     * path below. That path ignores initialPostIds, initialIndex, tagName and userId.
     */
    fun load(
        postId: String?,
        initialPostIds: String? = null,
        initialIndex: Int = 0,
        from: String? = null,
        tagId: String? = null,
        tagName: String? = null,
        userId: String? = null
    ) {
        val id = postId?.toIntOrNull() ?: return
        // Only error is cleared here. The rest of the previous state, including posts and the
        // source flags, stays until a loader replaces it.
        _uiState.update { it.copy(error = null) }
        when {
            !initialPostIds.isNullOrEmpty() && from == "my_notes" -> {
                loadFromMyNotes(id, initialPostIds, initialIndex)
                return
            }
            !initialPostIds.isNullOrEmpty() && from == "my_favorites" -> {
                loadFromMyFavorites(id, initialPostIds, initialIndex)
                return
            }
            !initialPostIds.isNullOrEmpty() && (from == "discover" || from == "following" || from == "user_profile" || from == "search") -> {
                loadFromInitialIds(id, initialPostIds, initialIndex, from, tagName, userId?.toIntOrNull())
                return
            }
        }

        // On the single-post path, the cached copy is tried first so something can be shown
        // without waiting for the network.
        viewModelScope.launch {
            // currentUserId decides isOwnPost. With no stored user it is null, and isOwnPost
            // becomes false.
            val user = UserStore.getUser()
            val currentUserId = user?.id

            // A cached entry is used only when its type is video. A non-video or missing entry
            // falls through to the network fetch below.
            val cachedPost = postRepository.getPostDetailOnce(id)
            if (cachedPost != null && cachedPost.type == "video") {
                _uiState.update {
                    it.copy(
                        posts = listOf(cachedPost),
                        initialIndex = 0,
                        currentIndex = 0,
                        isLoading = false,
                        isFollowing = cachedPost.user.isFollowing == true,
                        isOwnPost = currentUserId?.let { uid -> cachedPost.user.id == uid } ?: false,
                        currentUserId = currentUserId
                    )
                }
                Log.d(TAG, "从缓存加载视频详情: postId=$id")
                // Comments and the background refresh run as separate coroutines, so a slow
                // refresh does not hold back the comments. The refresh may later replace this
                // one-post list with the tag feed.
                viewModelScope.launch { loadComments(id) }
                viewModelScope.launch { loadFromNetworkAndRefresh(id) }
                return@launch
            }

            // isLoading is set only on the network path. The cache branch above never turns it on.
            _uiState.update { it.copy(isLoading = true) }
            val postResult = apiService.getPost(id)
            // Three stop conditions follow in order: a failed request, a reply with no post, and a
            // non-video post. Each one clears isLoading and sets a message instead of posts.
            val postError = postResult.exceptionOrNull()
            if (postError != null) {
                Log.e(TAG, "load post failed: postId=$id", postError)
                _uiState.update {
                    it.copy(
                        isLoading = false,
                        error = postError.message ?: "加载失败"
                    )
                }
                return@launch
            }
            val post = postResult.getOrNull()?.data
            if (post == null) {
                _uiState.update { it.copy(isLoading = false, error = "帖子不存在") }
                return@launch
            }
            if (post.type != "video") {
                _uiState.update { it.copy(isLoading = false, error = "该帖子不是视频类型") }
                return@launch
            }

            // The feed tag is the first tag's name. It is null when there are no tags or when the
            // first tag's id is 0, and in that case getPosts is called with tag = null.
            val firstTagName = post.tags.firstOrNull()?.name?.takeIf { post.tags.firstOrNull()?.id != 0 }
            val feedResult = apiService.getPosts(page = 1, perPage = 20, tag = firstTagName)
            val feedError = feedResult.exceptionOrNull()
            if (feedError != null) {
                Log.e(TAG, "load feed failed: tag=$firstTagName", feedError)
                // The feed is optional here. On failure the opened post is shown alone, and its
                // comments still load.
                _uiState.update {
                    it.copy(
                        posts = listOf(post),
                        initialIndex = 0,
                        currentIndex = 0,
                        isLoading = false,
                        isFollowing = post.user.isFollowing == true
                    )
                }
                viewModelScope.launch { loadComments(id) }
                return@launch
            }

            val paginated = feedResult.getOrNull()?.data
            if (paginated != null) {
                // Non-video posts are dropped, so indexes refer to this filtered list, not to the
                // raw feed. The opened post is put first when the feed page does not contain it.
                val videoPosts = paginated.data.filter { it.type == "video" }
                    .let { list -> if (list.any { it.id == id }) list else listOf(post) + list }
                // After the step above, the opened post is always in videoPosts, so the fallback
                // to 0 only guards the lookup. Example: a feed of [A video, B image, opened video]
                // filters to [A, opened] and gives index 1. A feed without the opened post gives
                // [opened, ...] and index 0.
                val index = videoPosts.indexOfFirst { it.id == id }.takeIf { it >= 0 } ?: 0
                
                Log.d(TAG, "加载视频列表: postId=$id, 总帖子数=${paginated.data.size}, 视频数=${videoPosts.size}, 当前索引=$index")
                Log.d(TAG, "视频列表: ${videoPosts.joinToString { "id=${it.id}, title=${it.title}" }}")
                
                // hasMorePages compares the page numbers in meta. currentPage 1 of lastPage 3
                // gives true. Missing meta gives 1 < 1, which is false, so loadMorePosts will not
                // page.
                _uiState.update {
                    it.copy(
                        posts = videoPosts,
                        initialIndex = index,
                        currentIndex = index,
                        isLoading = false,
                        isFollowing = post.user.isFollowing == true,
                        hasMorePages = (paginated.meta?.currentPage ?: 1) < (paginated.meta?.lastPage ?: 1),
                        currentPage = paginated.meta?.currentPage ?: 1,
                        isOwnPost = currentUserId?.let { uid -> post.user.id == uid } ?: false,
                        currentUserId = currentUserId
                    )
                }
                viewModelScope.launch { loadComments(id) }
            } else {
                // When the reply has no paginated data, the opened post is shown alone, as in the
                // feed failure case.
                _uiState.update {
                    it.copy(
                        posts = listOf(post),
                        initialIndex = 0,
                        currentIndex = 0,
                        isLoading = false,
                        isFollowing = post.user.isFollowing == true
                    )
                }
                viewModelScope.launch { loadComments(id) }
            }
        }
    }

    /** 缓存命中后在后台刷新帖子详情，并按其首个标签重新拉取 feed 列表 */
    internal suspend fun loadFromNetworkAndRefresh(postId: Int) {
        Log.d(TAG, "开始后台刷新: postId=$postId")
        // refreshPostDetail returns a Result, and a failure only logs, leaving the cached post on
        // screen. On success, the same tag rule as load picks the feed to request.
        postRepository.refreshPostDetail(postId)
            .onSuccess { freshPost ->
                val firstTagName = freshPost.tags.firstOrNull()?.name?.takeIf { freshPost.tags.firstOrNull()?.id != 0 }

                Log.d(TAG, "后台刷新获取 feed: tag=$firstTagName")
                val feedResult = apiService.getPosts(page = 1, perPage = 20, tag = firstTagName)
                // Both this onSuccess and the exceptionOrNull check below read the same
                // feedResult, and only one of them acts. Success may replace the list, and failure
                // only updates isFollowing.
                feedResult.onSuccess { feedResponse ->
                    val paginated = feedResponse.data
                    if (paginated != null) {
                        val videoPosts = paginated.data.filter { it.type == "video" }

                        // Unlike load, this path does not prepend the refreshed post when it is
                        // missing from the feed. The list already shown is kept as it is.
                        val currentIndex = videoPosts.indexOfFirst { it.id == postId }
                        if (currentIndex < 0) {
                            Log.d(TAG, "后台刷新: postId=$postId 不在 feed 列表中，保留当前视频列表")
                            _uiState.update {
                                it.copy(isFollowing = freshPost.user.isFollowing == true)
                            }
                        } else {
                            Log.d(TAG, "后台刷新完成: 总帖子=${paginated.data.size}, 视频数=${videoPosts.size}, 新索引=$currentIndex")
                            Log.d(TAG, "刷新后视频列表: ${videoPosts.joinToString { "id=${it.id}, title=${it.title}" }}")
                            // Both indexes move to the post's position in the new list. Example:
                            // index 0 in the one-post cached list becomes 4 when the post is fifth
                            // among the feed's videos.
                            _uiState.update {
                                it.copy(
                                    posts = videoPosts,
                                    initialIndex = currentIndex,
                                    currentIndex = currentIndex,
                                    isFollowing = freshPost.user.isFollowing == true,
                                    hasMorePages = (paginated.meta?.currentPage ?: 1) < (paginated.meta?.lastPage ?: 1),
                                    currentPage = paginated.meta?.currentPage ?: 1
                                )
                            }
                        }
                    } else {
                        Log.d(TAG, "后台刷新: feed 数据为空")
                        // With no paginated data, the list becomes the refreshed post alone. The
                        // indexes are not changed here.
                        _uiState.update {
                            it.copy(
                                posts = listOf(freshPost),
                                isFollowing = freshPost.user.isFollowing == true
                            )
                        }
                    }
                }
                val feedError = feedResult.exceptionOrNull()
                if (feedError != null) {
                    Log.e(TAG, "后台刷新 feed 失败: postId=$postId", feedError)
                    _uiState.update {
                        it.copy(isFollowing = freshPost.user.isFollowing == true)
                    }
                }
                Log.d(TAG, "后台刷新视频详情完成: postId=$postId")
            }
            .onFailure { e ->
                Log.e(TAG, "loadFromNetworkAndRefresh 失败: postId=$postId", e)
            }
    }

    /** 垂直翻页后调用：切换当前播放并懒刷新当前视频；必要时加载信息流广告 */
    fun setCurrentIndex(index: Int) {
        // An index outside posts returns at once, with no state change and no comment or ad
        // request.
        val posts = _uiState.value.posts
        val post = posts.getOrNull(index) ?: return
        
        val previousIndex = _uiState.value.currentIndex
        // hadAdAtIndex is true only when the call repeats the current index and an ad is already
        // in state. That is the one case where no new ad is requested. Example: with currentIndex
        // 3 and an ad present, a call with 3 skips the ad and a call with 4 requests one.
        val hadAdAtIndex = index == previousIndex && _uiState.value.inFeedAd != null
        
        val prevIndex = index - 1
        val nextIndex = index + 1
        val prevPost = posts.getOrNull(prevIndex)
        val nextPost = posts.getOrNull(nextIndex)
        
        Log.d(TAG, "====== 视频切换信息 ======")
        Log.d(TAG, "当前索引: $index / ${posts.size - 1}")
        Log.d(TAG, "上一个视频: ${if (prevPost != null) "id=${prevPost.id}, title=${prevPost.title}" else "无"}")
        Log.d(TAG, "当前视频: id=${post.id}, title=${post.title}")
        Log.d(TAG, "下一个视频: ${if (nextPost != null) "id=${nextPost.id}, title=${nextPost.title}" else "无"}")
        Log.d(TAG, "=========================")
        
        // The index and the follow and ownership flags are written in this coroutine after
        // UserStore.getUser returns. So currentIndex is not guaranteed to be updated when this
        // function returns.
        viewModelScope.launch {
            val user = UserStore.getUser()
            val currentUserId = user?.id
            _uiState.update {
                it.copy(
                    currentIndex = index,
                    isFollowing = post.user.isFollowing == true,
                    isOwnPost = currentUserId?.let { uid -> post.user.id == uid } ?: false,
                    currentUserId = currentUserId
                )
            }
        }

        // Comments and a fresh copy of the post are fetched only when the index actually changes.
        // Repeating the current index skips both.
        if (index != previousIndex) {
            viewModelScope.launch { loadComments(post.id) }
            viewModelScope.launch {
                // The refresh passes persistToCache = false for the discover, following, search
                // and user_profile sources. It passes true for every other feedFrom, including
                // null, which the single-post, my notes and my favorites paths leave in place.
                val useDiscoverCache = _uiState.value.feedFrom !in FEED_SOURCES_SKIP_DISCOVER_CACHE
                postRepository.refreshPostDetail(post.id, persistToCache = useDiscoverCache)
                    .onSuccess { freshPost ->
                        _uiState.update {
                            // The fresh post replaces whatever entry is at position index, and
                            // isFollowing is taken from it.
                            it.copy(
                                posts = it.posts.mapIndexed { i, p -> if (i == index) freshPost else p },
                                isFollowing = freshPost.user.isFollowing == true
                            )
                        }
                        Log.d(TAG, "滑动切换刷新视频详情: postId=${post.id}")
                    }
            }
        }
        
        val shouldLoadAd = !hadAdAtIndex
        if (shouldLoadAd) {
            // The id is recorded before launching, so loadInFeedAd can drop a reply for an earlier
            // post when calls overlap. The old inFeedAd stays in state until a newer reply is
            // applied.
            latestInFeedAdPostId = post.id
            viewModelScope.launch { loadInFeedAd(post.id, index) }
        }
    }

    /**
     * Each call starts its own request. If calls overlap, only the reply for the most recent call
     * replaces the comment list. A null payload or a failure only clears the loading flag and keeps the old
     * comments.
     */
    internal fun loadComments(postId: Int) {
        latestCommentsPostId = postId
        viewModelScope.launch {
            // Each call sets commentsLoading and each reply clears it. With overlapping calls, the
            // first reply to arrive clears the flag even though another request is still pending.
            _uiState.update { it.copy(commentsLoading = true) }
            apiService.getPostComments(postId, page = 1, perPage = 20)
                .onSuccess { response ->
                    val comments = response.data?.data
                    if (comments != null && latestCommentsPostId == postId) {
                        _uiState.update {
                            it.copy(
                                commentsLoading = false,
                                comments = comments
                            )
                        }
                    } else {
                        _uiState.update { it.copy(commentsLoading = false) }
                    }
                }
                .onFailure {
                    _uiState.update { it.copy(commentsLoading = false) }
                }
        }
    }

    /**
     * A failed request changes nothing. A successful one for the most recent post writes
     * response.data into inFeedAd, replacing any earlier ad.
     */
    private suspend fun loadInFeedAd(postId: Int, index: Int) {
        apiService.getInFeedAd(postId)
            .onSuccess { response ->
                // 仅当仍是最近一次请求的帖子时才应用广告
                if (latestInFeedAdPostId == postId) {
                    _uiState.update { it.copy(inFeedAd = response.data) }
                }
            }
    }

    /**
     * The result of the click report is not read, and no state changes.
     */
    fun reportInFeedAdClick(adId: Int) {
        viewModelScope.launch {
            apiService.reportInFeedAdClick(adId)
        }
    }

    /**
     * Loads posts whose ids came from the previous screen. It records from, tagName and userId so
     * loadMorePosts can continue the same source. For search, tagName carries the keyword, because
     * loadMorePosts reads feedTagName as the search text.
     */
    private fun loadFromInitialIds(
        postId: Int,
        initialPostIds: String,
        initialIndex: Int,
        from: String?,
        tagName: String?,
        userId: Int?
    ) {
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true) }
            try {
                // The comma list is parsed leniently: blanks, non-numbers and ids of 0 or less are
                // dropped. Example: "12, x,0, 7" gives [12, 7].
                val postIds = initialPostIds.split(",").mapNotNull { it.trim().toIntOrNull() }
                    .filter { it > 0 }
                if (postIds.isEmpty()) {
                    _uiState.update { it.copy(isLoading = false, error = "无效的视频列表") }
                    return@launch
                }

                // getOrThrow turns a failed Result into an exception, and the catch below turns
                // that into an error message.
                val response = apiService.getPostsByIds(postIds.joinToString(",")).getOrThrow()
                val videoPosts = response.data?.data.orEmpty().filter { it.type == "video" }
                if (videoPosts.isEmpty()) {
                    _uiState.update { it.copy(isLoading = false, error = "暂无视频") }
                    return@launch
                }

                // The server's order is replaced by the order of postIds. Example: postIds [7, 3,
                // 9] with fetched videos [9, 3] gives [3, 9]. An id absent from postIds would sort
                // first, because indexOf returns -1.
                val orderedPosts = videoPosts.sortedBy { postIds.indexOf(it.id) }
                // When the opened post is missing, because it is not a video or was not returned,
                // initialIndex is clamped into range. Example: 5 with two posts gives 1. The list
                // is non-empty here, so the range is valid.
                val finalIndex = orderedPosts.indexOfFirst { it.id == postId }.takeIf { it >= 0 }
                    ?: initialIndex.coerceIn(0, orderedPosts.size - 1)
                val user = UserStore.getUser()
                val currentUserId = user?.id

                // hasMorePages starts as true and currentPage as 1 without knowing the real page
                // count. So the first loadMorePosts asks for page 2, and that reply's meta decides
                // whether paging continues.
                _uiState.update {
                    it.copy(
                        posts = orderedPosts,
                        initialIndex = finalIndex,
                        currentIndex = finalIndex,
                        isLoading = false,
                        isFollowing = orderedPosts.getOrNull(finalIndex)?.user?.isFollowing == true,
                        hasMorePages = true,
                        currentPage = 1,
                        isOwnPost = currentUserId != null && orderedPosts.getOrNull(finalIndex)?.user?.id == currentUserId,
                        currentUserId = currentUserId,
                        feedTagName = tagName,
                        feedUserId = userId,
                        feedFrom = from
                    )
                }
                // Comments are requested for the post shown, which is the clamped fallback when the
                // opened postId is missing.
                viewModelScope.launch { loadComments(orderedPosts[finalIndex].id) }
            } catch (e: Exception) {
                _uiState.update {
                    it.copy(
                        isLoading = false,
                        error = e.message ?: "加载失败"
                    )
                }
            }
        }
    }

    /**
     * Follows the same shape as loadFromInitialIds, but posts come from myNotesRepository.
     * isFromMyNotes is set before parsing, so it stays true even when loading fails. feedFrom,
     * feedTagName and feedUserId are left unchanged.
     */
    private fun loadFromMyNotes(postId: Int, initialPostIds: String, initialIndex: Int) {
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true, isFromMyNotes = true) }
            try {
                val postIds = initialPostIds.split(",").mapNotNull { it.trim().toIntOrNull() }.filter { it > 0 }
                if (postIds.isEmpty()) {
                    _uiState.update { it.copy(isLoading = false, error = "无效的视频列表") }
                    return@launch
                }
                // No reordering is applied, so the list keeps the repository's order rather than
                // the order of postIds.
                val posts = myNotesRepository.getPostsByIds(postIds).filter { it.type == "video" }
                if (posts.isEmpty()) {
                    _uiState.update { it.copy(isLoading = false, error = "暂无视频") }
                    return@launch
                }
                val finalIndex = posts.indexOfFirst { it.id == postId }.takeIf { it >= 0 }
                    ?: initialIndex.coerceIn(0, posts.size - 1)
                val user = UserStore.getUser()
                val currentUserId = user?.id
                val currentPost = posts.getOrNull(finalIndex)
                _uiState.update {
                    it.copy(
                        posts = posts,
                        initialIndex = finalIndex,
                        currentIndex = finalIndex,
                        isLoading = false,
                        isFollowing = currentPost?.user?.isFollowing == true,
                        hasMorePages = true,
                        currentPage = 1,
                        isOwnPost = currentUserId != null && currentPost?.user?.id == currentUserId,
                        currentUserId = currentUserId
                    )
                }
                viewModelScope.launch { loadComments(posts[finalIndex].id) }
                Log.d(TAG, "从我的作品加载视频列表: count=${posts.size}, initialIndex=$finalIndex")
            } catch (e: Exception) {
                Log.e(TAG, "loadFromMyNotes 失败", e)
                _uiState.update {
                    it.copy(
                        isLoading = false,
                        error = e.message ?: "加载失败"
                    )
                }
            }
        }
    }

    /**
     * Mirrors loadFromMyNotes but reads from myFavoritesRepository and sets isFromMyFavorites.
     * That flag later routes loadMorePosts and lets applyToggleCollect remove an unfavorited post
     * from the repository.
     */
    private fun loadFromMyFavorites(postId: Int, initialPostIds: String, initialIndex: Int) {
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true, isFromMyFavorites = true) }
            try {
                val postIds = initialPostIds.split(",").mapNotNull { it.trim().toIntOrNull() }.filter { it > 0 }
                if (postIds.isEmpty()) {
                    _uiState.update { it.copy(isLoading = false, error = "无效的视频列表") }
                    return@launch
                }
                val posts = myFavoritesRepository.getPostsByIds(postIds).filter { it.type == "video" }
                if (posts.isEmpty()) {
                    _uiState.update { it.copy(isLoading = false, error = "暂无视频") }
                    return@launch
                }
                val finalIndex = posts.indexOfFirst { it.id == postId }.takeIf { it >= 0 }
                    ?: initialIndex.coerceIn(0, posts.size - 1)
                val user = UserStore.getUser()
                val currentUserId = user?.id
                val currentPost = posts.getOrNull(finalIndex)
                _uiState.update {
                    it.copy(
                        posts = posts,
                        initialIndex = finalIndex,
                        currentIndex = finalIndex,
                        isLoading = false,
                        isFollowing = currentPost?.user?.isFollowing == true,
                        hasMorePages = true,
                        currentPage = 1,
                        isOwnPost = currentUserId != null && currentPost?.user?.id == currentUserId,
                        currentUserId = currentUserId
                    )
                }
                viewModelScope.launch { loadComments(posts[finalIndex].id) }
                Log.d(TAG, "从我的收藏加载视频列表: count=${posts.size}, initialIndex=$finalIndex")
            } catch (e: Exception) {
                Log.e(TAG, "loadFromMyFavorites 失败", e)
                _uiState.update {
                    it.copy(
                        isLoading = false,
                        error = e.message ?: "加载失败"
                    )
                }
            }
        }
    }

    /**
     * Pages the my notes source in two steps. The repository page is synced first, and only if
     * that succeeds is the same page fetched from getMyPosts so its videos can be appended.
     * currentPage and hasMorePages come from the sync result, not the API reply. Either failure
     * only clears isLoadingMore.
     */
    private fun loadMoreFromMyNotes() {
        val current = _uiState.value
        viewModelScope.launch {
            _uiState.update { it.copy(isLoadingMore = true) }
            // nextPage comes from the state read before the launch, so it is fixed when the
            // function is called.
            val nextPage = current.currentPage + 1
            myNotesRepository.syncMyNotesPage(nextPage, 20)
                .onSuccess { result ->
                    ApiClient.apiService.getMyPosts(page = nextPage, perPage = 20)
                        .onSuccess { response ->
                            val paginated = response.data
                            val newPosts = paginated?.data.orEmpty().filter { it.type == "video" }
                            _uiState.update {
                                it.copy(
                                    posts = it.posts + newPosts,
                                    hasMorePages = result.hasMorePages,
                                    currentPage = result.currentPage,
                                    isLoadingMore = false
                                )
                            }
                        }
                        .onFailure {
                            _uiState.update { it.copy(isLoadingMore = false) }
                        }
                }
                .onFailure {
                    _uiState.update { it.copy(isLoadingMore = false) }
                }
        }
    }

    /**
     * Uses the same two-step paging as loadMoreFromMyNotes, with the favorites sync and
     * getFavorites.
     */
    private fun loadMoreFromMyFavorites() {
        val current = _uiState.value
        viewModelScope.launch {
            _uiState.update { it.copy(isLoadingMore = true) }
            val nextPage = current.currentPage + 1
            myFavoritesRepository.syncFavoritesPage(nextPage, 20)
                .onSuccess { result ->
                    ApiClient.apiService.getFavorites(page = nextPage, perPage = 20)
                        .onSuccess { response ->
                            val paginated = response.data
                            val newPosts = paginated?.data.orEmpty().filter { it.type == "video" }
                            _uiState.update {
                                it.copy(
                                    posts = it.posts + newPosts,
                                    hasMorePages = result.hasMorePages,
                                    currentPage = result.currentPage,
                                    isLoadingMore = false
                                )
                            }
                        }
                        .onFailure {
                            _uiState.update { it.copy(isLoadingMore = false) }
                        }
                }
                .onFailure {
                    _uiState.update { it.copy(isLoadingMore = false) }
                }
        }
    }

    /**
     * Returns at once while a page is loading, when no more pages are known, or when the list is
     * empty. Otherwise the source is chosen in this order: my notes, my favorites, a user's posts,
     * search, and finally the tag feed. Only the flags and feed fields set by the loaders decide
     * the branch.
     */
    fun loadMorePosts() {
        val current = _uiState.value
        // isLoadingMore is turned on inside each launched coroutine, not here. So this guard only
        // blocks a call made after that update has run.
        if (current.isLoadingMore || !current.hasMorePages || current.posts.isEmpty()) return
        if (current.isFromMyNotes) {
            loadMoreFromMyNotes()
            return
        }
        if (current.isFromMyFavorites) {
            loadMoreFromMyFavorites()
            return
        }
        if (current.feedFrom == "user_profile") {
            // Without a recorded user id this source cannot page, so the call does nothing.
            val userId = current.feedUserId ?: return
            viewModelScope.launch {
                _uiState.update { it.copy(isLoadingMore = true) }
                val nextPage = current.currentPage + 1
                apiService.getUserPosts(userId = userId, page = nextPage, perPage = 20)
                    .onSuccess { response ->
                        val paginated = response.data
                        // New items are filtered to videos, so a page of 20 may add fewer posts,
                        // or none, while currentPage still advances. When meta is missing, both
                        // sides fall back to nextPage, which gives false and stops paging.
                        val newPosts = paginated?.data.orEmpty().filter { it.type == "video" }
                        _uiState.update {
                            it.copy(
                                posts = it.posts + newPosts,
                                hasMorePages = (paginated?.meta?.currentPage ?: nextPage) < (paginated?.meta?.lastPage ?: nextPage),
                                currentPage = paginated?.meta?.currentPage ?: nextPage,
                                isLoadingMore = false
                            )
                        }
                    }
                    .onFailure {
                        _uiState.update { it.copy(isLoadingMore = false) }
                    }
            }
            return
        }
        if (current.feedFrom == "search") {
            // For this source feedTagName holds the search keyword. A null or blank keyword ends
            // the call without a request.
            val searchKeyword = current.feedTagName?.takeIf { it.isNotBlank() } ?: return
            viewModelScope.launch {
                _uiState.update { it.copy(isLoadingMore = true) }
                val nextPage = current.currentPage + 1
                apiService.getPosts(page = nextPage, perPage = 20, search = searchKeyword)
                    .onSuccess { response ->
                        val paginated = response.data
                        val newPosts = paginated?.data.orEmpty().filter { it.type == "video" }
                        _uiState.update {
                            it.copy(
                                posts = it.posts + newPosts,
                                hasMorePages = (paginated?.meta?.currentPage ?: nextPage) < (paginated?.meta?.lastPage ?: nextPage),
                                currentPage = paginated?.meta?.currentPage ?: nextPage,
                                isLoadingMore = false
                            )
                        }
                    }
                    .onFailure {
                        _uiState.update { it.copy(isLoadingMore = false) }
                    }
            }
            return
        }
        // In the tag feed, the recorded feedTagName wins. Otherwise the current post's first tag
        // is used, under the same id-0 rule as load. The single-post path never records
        // feedTagName or feedUserId, so there both come from the current post or are null.
        val firstTag = current.feedTagName
            ?: current.currentPost?.let { post ->
                post.tags.firstOrNull()?.name?.takeIf { post.tags.firstOrNull()?.id != 0 }
            }
        val userId = current.feedUserId
        viewModelScope.launch {
            _uiState.update { it.copy(isLoadingMore = true) }
            val nextPage = current.currentPage + 1
            apiService.getPosts(page = nextPage, perPage = 20, tag = firstTag, userId = userId)
                .onSuccess { response ->
                    val paginated = response.data
                    val newPosts = paginated?.data.orEmpty().filter { it.type == "video" }
                    _uiState.update {
                        it.copy(
                            posts = it.posts + newPosts,
                            hasMorePages = (paginated?.meta?.currentPage ?: nextPage) < (paginated?.meta?.lastPage ?: nextPage),
                            currentPage = paginated?.meta?.currentPage ?: nextPage,
                            isLoadingMore = false
                        )
                    }
                }
                .onFailure {
                    _uiState.update { it.copy(isLoadingMore = false) }
                }
        }
    }

    /**
     * Optimistic like. Every entry with the current post's id is flipped, and its count moves by
     * one; a null likeCount counts as 0. Example: liked with 10 likes becomes unliked with 9.
     */
    fun toggleLike() {
        val post = _uiState.value.currentPost ?: return
        val currentCount = post.likeCount ?: 0
        _uiState.update { state ->
            state.currentPost?.let { p ->
                val newLiked = !p.isLiked
                val newCount = if (p.isLiked) currentCount - 1 else currentCount + 1
                state.copy(
                    posts = state.posts.map { if (it.id == p.id) it.copy(isLiked = newLiked, likeCount = newCount) else it }
                )
            } ?: state
        }
        viewModelScope.launch {
            // post still holds the state before the tap; a failure restores it.
            applyToggleLike(post, currentCount)
        }
    }

    /**
     * Uses the same optimistic pattern for isFavorited and favoriteCount. Example: not favorited
     * with 0 becomes favorited with 1. applyToggleCollect receives the pre-tap post and count,
     * which pick the request direction and the rollback values.
     */
    fun toggleCollect() {
        val post = _uiState.value.currentPost ?: return
        val currentCount = post.favoriteCount ?: 0
        _uiState.update { state ->
            state.currentPost?.let { p ->
                val newFavorited = !p.isFavorited
                val newCount = if (p.isFavorited) currentCount - 1 else currentCount + 1
                state.copy(
                    posts = state.posts.map { if (it.id == p.id) it.copy(isFavorited = newFavorited, favoriteCount = newCount) else it }
                )
            } ?: state
        }
        viewModelScope.launch {
            applyToggleCollect(post, currentCount)
        }
    }

    /**
     * isFollowing is one screen-wide flag, not a field on each post. The author id and the prior
     * value are passed on, so the request direction and any rollback use what was shown at tap
     * time.
     */
    fun toggleFollow() {
        val post = _uiState.value.currentPost ?: return
        val user = post.user ?: return
        val userId = user.id
        val wasFollowing = _uiState.value.isFollowing
        // The follow state is flipped locally right away and restored if the request fails.
        _uiState.update { it.copy(isFollowing = !it.isFollowing) }
        viewModelScope.launch {
            applyToggleFollow(userId, wasFollowing)
        }
    }

    fun clearToastMessage() {
        _uiState.update { it.copy(toastMessage = null) }
    }

    /**
     * parentId, replyToUserId and replyToUser are passed through unchanged. For a top-level
     * comment they stay null.
     */
    fun addComment(content: String, parentId: Int? = null, replyToUserId: Int? = null, replyToUser: User? = null) {
        // 空评论不发送
        if (content.isBlank()) return
        val post = _uiState.value.currentPost ?: return
        // The error is cleared first; the placeholder comment is shown at once and swapped for the
        // server copy, or removed if the request fails.
        _uiState.update { it.copy(addCommentError = null) }
        viewModelScope.launch {
            // The helper is built with this ViewModel and the post captured above, then invoked at
            // once inside the coroutine. The post passed is the one that was current when
            // addComment was called.
            AddCommentOptimistically(content, parentId, replyToUser, this@VideoDetailViewModel, post, replyToUserId)()
        }
    }

    fun clearAddCommentError() {
        _uiState.update { it.copy(addCommentError = null) }
    }

    /**
     * commentId arrives as a string and is ignored if it is not numeric. The prior liked flag is
     * looked up in top-level comments first, then in their replies, and it decides whether to like
     * or unlike. An id that is not found defaults to false, so a like is sent.
     */
    fun toggleCommentLike(commentId: String) {
        val commentIdInt = commentId.toIntOrNull() ?: return
        var isCurrentlyLiked = false
        val comment = _uiState.value.comments.find { it.id == commentIdInt }
            ?: _uiState.value.comments.flatMap { it.replies }.find { it.id == commentIdInt }
        if (comment != null) {
            isCurrentlyLiked = comment.isLiked
        }
        // The optimistic change covers top-level comments and one level of replies. Example: liked
        // with 4 becomes unliked with 3, and applyToggleCommentLike moves it back by one on
        // failure.
        _uiState.update { state ->
            state.copy(
                comments = state.comments.map { c ->
                    if (c.id == commentIdInt) { c.copy(isLiked = !c.isLiked, likeCount = c.likeCount + if (c.isLiked) -1 else 1) }
                    else c.copy(replies = c.replies.map { r -> if (r.id == commentIdInt) r.copy(isLiked = !r.isLiked, likeCount = r.likeCount + if (r.isLiked) -1 else 1) else r })
                }
            )
        }
        viewModelScope.launch {
            applyToggleCommentLike(isCurrentlyLiked, commentIdInt)
        }
    }

    fun loadMoreReplies(commentId: Int) {
        // The comment is marked as expanded before the request, so the UI can react at once, and
        // unmarked again if the fetch fails.
        _uiState.update { it.copy(expandedReplyCommentIds = it.expandedReplyCommentIds + commentId) }
        viewModelScope.launch {
            // Up to 100 replies from page 1 replace the comment's replies list. A success with
            // null data changes nothing, and the comment stays marked as expanded.
            apiService.getCommentReplies(commentId = commentId, page = 1, perPage = 100).onSuccess { res ->
                val list = res.data?.data
                if (list != null) {
                    _uiState.update { state ->
                        state.copy(comments = state.comments.map { c -> if (c.id == commentId) c.copy(replies = list) else c })
                    }
                }
            }.onFailure { e ->
                _uiState.update {
                    it.copy(
                        expandedReplyCommentIds = it.expandedReplyCommentIds - commentId,
                        toastMessage = e.message ?: "加载失败"
                    )
                }
            }
        }
    }

    /**
     * State changes only after the server confirms. A comment with no parentId is removed from the
     * top-level list. Otherwise it is removed from its parent's replies, and the parent's
     * replyCount drops by one, never below 0.
     */
    fun deleteComment(comment: Comment) {
        viewModelScope.launch {
            apiService.deleteComment(commentId = comment.id)
                .onSuccess {
                    // The current post's commentCount drops by the comment plus its loaded
                    // replies, and never goes below 0. Example: a top-level comment with 2 loaded
                    // replies and commentCount 10 gives 7. A reply usually removes 1.
                    val removedCount = comment.replies.size + 1
                    _uiState.update { state ->
                        val newComments = if (comment.parentId == null) {
                            state.comments.filter { it.id != comment.id }
                        } else {
                            state.comments.map { c ->
                                if (c.id == comment.parentId) {
                                    c.copy(
                                        replyCount = (c.replyCount - 1).coerceAtLeast(0),
                                        replies = c.replies.filter { it.id != comment.id }
                                    )
                                } else c
                            }
                        }
                        val currentPost = state.currentPost
                        // Only the entry at currentIndex whose id matches the current post is
                        // changed. The same post at another position keeps its count.
                        val newPosts = state.posts.mapIndexed { i, p ->
                            if (currentPost != null && i == state.currentIndex && p.id == currentPost.id) {
                                p.copy(commentCount = ((p.commentCount ?: 0) - removedCount).coerceAtLeast(0))
                            } else p
                        }
                        state.copy(posts = newPosts, comments = newComments)
                    }
                    _uiState.update { it.copy(toastMessage = "删除成功") }
                }
                .onFailure { e ->
                    Log.e(TAG, "deleteComment 失败: commentId=${comment.id}", e)
                    _uiState.update { it.copy(toastMessage = e.message ?: "删除失败") }
                }
        }
    }

    /**
     * 保存视频到相册
     */
    fun saveVideoToGallery(videoUrl: String) {
        // The save runs through VideoSaveUtil with the application context, and only its outcome
        // becomes a toast.
        viewModelScope.launch {
            VideoSaveUtil.saveVideoToGallery(getApplication(), videoUrl)
                .onSuccess { _uiState.update { it.copy(toastMessage = "已保存到相册") } }
                .onFailure { e -> _uiState.update { it.copy(toastMessage = e.message ?: "保存失败") } }
        }
    }

    /**
     * The behavior event is sent only after the report succeeds. Its own result is not checked,
     * and the success toast is shown either way.
     */
    fun reportPost(postId: Int, reportType: String) {
        viewModelScope.launch {
            apiService.reportPost(postId = postId, reportType = reportType)
                .onSuccess {
                    apiService.reportBehavior(
                        behaviorType = "report_post",
                        subjectType = "App\\Models\\Post",
                        subjectId = postId,
                        metadata = mapOf("report_type" to reportType)
                    )
                    _uiState.update { it.copy(toastMessage = "举报已提交") }
                }
                .onFailure { e ->
                    Log.e(TAG, "reportPost 失败: postId=$postId", e)
                    _uiState.update { it.copy(toastMessage = e.message ?: "举报失败") }
                }
        }
    }

    /**
     * Follows the same flow as reportPost, for a comment: report first, then the behavior event
     * and the toast.
     */
    fun reportComment(commentId: Int, reportType: String) {
        viewModelScope.launch {
            apiService.reportComment(commentId = commentId, reportType = reportType)
                .onSuccess {
                    apiService.reportBehavior(
                        behaviorType = "report_comment",
                        subjectType = "App\\Models\\Comment",
                        subjectId = commentId,
                        metadata = mapOf("report_type" to reportType)
                    )
                    _uiState.update { it.copy(toastMessage = "举报已提交") }
                }
                .onFailure { e ->
                    Log.e(TAG, "reportComment 失败: commentId=$commentId", e)
                    _uiState.update { it.copy(toastMessage = e.message ?: "举报失败") }
                }
        }
    }

    /**
     * Only records a share event. Its result is not read, and no state changes.
     */
    fun reportPostShare(postId: Int, shareChannel: String) {
        viewModelScope.launch {
            apiService.reportBehavior(
                behaviorType = "share_post",
                subjectType = "App\\Models\\Post",
                subjectId = postId,
                metadata = mapOf("share_channel" to shareChannel)
            )
        }
    }

    /**
     * Deletes the current post, setting isDeleting before the request and clearing it on both
     * outcomes. On success, the post is removed from the post cache and then from the my notes
     * store, before the toast and the callback. The callback runs inside the coroutine and is not
     * called on failure.
     */
    fun deletePost(onDeleteSuccess: () -> Unit) {
        val post = _uiState.value.currentPost ?: return
        val postId = post.id
        _uiState.update { it.copy(isDeleting = true) }
        viewModelScope.launch {
            apiService.deletePost(postId)
                .onSuccess {
                    postRepository.deletePostFromCache(postId)
                    myNotesRepository.deleteById(postId)
                    _uiState.update { it.copy(isDeleting = false, toastMessage = "删除成功") }
                    Log.d(TAG, "删除帖子成功: postId=$postId")
                    onDeleteSuccess()
                }
                .onFailure { e ->
                    Log.e(TAG, "删除帖子失败: postId=$postId", e)
                    _uiState.update { it.copy(isDeleting = false, toastMessage = e.message ?: "删除失败") }
                }
        }
    }

    /**
     * The request direction comes from the pre-tap isLiked, so a liked post is unliked and the
     * reverse. Success changes nothing further, because the optimistic state already holds the
     * result.
     */
    private suspend fun applyToggleLike(post: Post, currentLikeCount: Int) {
        val wasLiked = post.isLiked
        val result = if (wasLiked) {
            apiService.unlikePost(post.id)
        } else {
            apiService.likePost(post.id)
        }
        result.onFailure { e ->
            // 恢复旧计数
            _uiState.update { state: VideoDetailUiState ->
                var newState = state
                // Rolls back only the entry matching the toggled post's id; with no current post the
                // list is left as is.
                newState.currentPost?.let { curPost ->
                    val updated = newState.posts.map { p ->
                        if (p.id == post.id) p.copy(
                            likeCount = currentLikeCount,
                            isLiked = wasLiked
                        )
                        else p
                    }
                    newState = newState.copy(posts = updated)
                }
                newState
            }
            // The message goes to error, not toastMessage, in a separate update after the
            // rollback.
            _uiState.update { it.copy(error = e.message ?: "操作失败") }
        }
    }

    private suspend fun applyToggleCollect(
        post: Post,
        currentFavoriteCount: Int,
    ) {
            val favoriteResult = if (post.isFavorited) {
                apiService.unfavoritePost(post.id)
            } else {
                apiService.favoritePost(post.id)
            }

            // When an unfavorite succeeds while the list came from my favorites, the post is
            // deleted from myFavoritesRepository. It stays in posts on this screen.
            if (favoriteResult.isSuccess && post.isFavorited && _uiState.value.isFromMyFavorites) {
                myFavoritesRepository.deleteByPostId(post.id)
            }

            // On failure, restore the previous favorite state of the current post.
            favoriteResult.onFailure { e ->
                _uiState.update { state ->
                    val currentPost = state.currentPost
                    if (currentPost == null) {
                        state
                    } else {
                        // Rollback matches the post argument and restores the
                        // count passed in by the caller.
                        val updatedPosts = state.posts.map {
                            if (it.id == post.id) {
                                it.copy(
                                    favoriteCount = currentFavoriteCount,
                                    isFavorited = post.isFavorited,
                                )
                            } else {
                                it
                            }
                        }
                        state.copy(posts = updatedPosts)
                    }
                }
                _uiState.update { it.copy(error = e.message ?: "操作失败") }
            }
        }

    private suspend fun applyToggleFollow(
        authorId: Int,
        wasFollowing: Boolean,
    ) {
            // The direction follows wasFollowing, so a tap made while following sends
            // unfollowUser.
            val result = if (wasFollowing) {
                apiService.unfollowUser(authorId)
            } else {
                apiService.followUser(authorId)
            }
            // Only failure touches state: isFollowing goes back to its prior value while the same
            // author is shown, and the error is shown.
            result.onFailure { e ->
                _uiState.update {
                    it.copy(
                        isFollowing = if (it.currentPost?.user?.id == authorId) wasFollowing else it.isFollowing,
                        error = e.message ?: "操作失败",
                    )
                }
            }
        }

    private suspend fun applyToggleCommentLike(
        isCurrentlyLiked: Boolean,
        id: Int,
    ) {
            // isCurrentlyLiked is the value before the tap. Example: a failed like on a reply that
            // went from 5 to the optimistic 6 rolls back to 5 and unliked.
            val likeResult = if (isCurrentlyLiked) {
                apiService.unlikeComment(id)
            } else {
                apiService.likeComment(id)
            }
            // On failure, roll back the like state and count of the matching comment or reply.
            likeResult.onFailure {
                _uiState.update { state ->
                    state.copy(
                        comments = state.comments.map { comment ->
                            when {
                                comment.id == id -> comment.copy(
                                    isLiked = isCurrentlyLiked,
                                    likeCount = if (isCurrentlyLiked) comment.likeCount + 1 else comment.likeCount - 1,
                                )

                                else -> comment.copy(
                                    replies = comment.replies.map { reply ->
                                        if (reply.id == id) {
                                            reply.copy(
                                                isLiked = isCurrentlyLiked,
                                                likeCount = if (isCurrentlyLiked) reply.likeCount + 1 else reply.likeCount - 1,
                                            )
                                        } else {
                                            reply
                                        }
                                    },
                                )
                            }
                        }
                    )
                }
            }
        }

    companion object {
        private const val TAG = "VideoDetailViewModel"
        /** The id of the placeholder comment shown until the server answers. */
        const val OPTIMISTIC_COMMENT_ID = -1
        /**
         * Sources whose swipe refresh in setCurrentIndex passes persistToCache = false.
         */
        private val FEED_SOURCES_SKIP_DISCOVER_CACHE = setOf("discover", "following", "search", "user_profile")
    }

    /**
     * Set by setCurrentIndex before each ad request and compared in loadInFeedAd, so only the
     * latest post's ad is applied.
     */
    private var latestInFeedAdPostId: Int? = null

    /**
     * Only loadComments reads this value, to drop comment replies for a post the user has already left.
     */
    private var latestCommentsPostId: Int? = null
}
