/*
 * Drives the profile screen by holding one ProfileUiState in a MutableStateFlow, exposed read-only
 * as uiState and changed only through copy inside update. Notes, comments and favorites reach the
 * state from repository flows; their sync calls fetch pages and write back only paging and loading
 * flags. Liked posts and collection-filtered posts are fetched straight from the API and merged
 * into lists in the state. Construction starts loading the user and notes, while the comment and
 * favorite collectors start the first time their tab is selected. Click handlers check a comment
 * or favorite with the server, then set one-shot navigation or toast fields that the UI clears
 * through the clear methods.
 */
package com.welbenex.vision.app.ui.profile

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.welbenex.vision.app.data.cache.CollectionListCache
import com.welbenex.vision.app.data.model.Comment
import com.welbenex.vision.app.data.model.Post
import com.welbenex.vision.app.data.repository.MyCommentsRepository
import com.welbenex.vision.app.data.repository.MyFavoritesRepository
import com.welbenex.vision.app.data.repository.MyNotesRepository
import com.welbenex.vision.app.data.store.UserStore
import com.welbenex.vision.app.network.ApiClient
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class ProfileViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * The screen starts on the NOTES tab. The field is internal, not private, so other code in the
     * module can read or write it. Every write here goes through update, which reruns its lambda
     * if another coroutine changed the value in the meantime.
     */
    internal val _uiState = MutableStateFlow(ProfileUiState(selectedTab = ProfileTab.NOTES))
    val uiState: StateFlow<ProfileUiState> = _uiState.asStateFlow()

    private val myNotesRepository = MyNotesRepository.getInstance(application)
    private val myCommentsRepository = MyCommentsRepository.getInstance(application)
    private val myFavoritesRepository = MyFavoritesRepository.getInstance(application)
    internal val api = ApiClient.apiService

    /**
     * Once set, the job is never reset, so selectTab starts each tab's collector at most once and
     * it runs until viewModelScope is cancelled.
     */
    private var commentsFlowJob: Job? = null
    private var favoritesFlowJob: Job? = null

    /**
     * Each of these four calls launches its own coroutine, so they run concurrently. The stored
     * user and cached notes can appear before either network sync returns.
     */
    init {
        loadUserInfo()
        syncUserFromNetwork()
        loadNotesFromCache()
        syncNotesFromNetwork()
    }

    private fun syncUserFromNetwork() {
        viewModelScope.launch {
            // A failure, or a success whose data is null, leaves both UserStore and the state
            // unchanged.
            api.getCurrentUser().onSuccess { response ->
                val user = response.data ?: return@onSuccess
                UserStore.saveUser(user)
                _uiState.update { it.copy(user = user) }
            }
        }
    }

    // --- Collection methods ---

    fun loadCollections() {
        // Cache first
        val cached = CollectionListCache.get(CollectionListCache.KEY_MY)
        // Cached collections are shown at once; the network result below replaces them when it
        // arrives. Only the first 50 collections are requested.
        if (cached != null) {
            _uiState.update { it.copy(collections = cached) }
        }
        viewModelScope.launch {
            api.getMyCollections(page = 1, pageSize = 50).onSuccess { response ->
                val collections = response.data?.data ?: emptyList()
                CollectionListCache.put(CollectionListCache.KEY_MY, collections)
                _uiState.update { it.copy(collections = collections) }
            }
        }
    }

    /**
     * Passing null goes back to the unfiltered notes view without clearing
     * collectionFilteredNotes. A non-null id always reloads from page 1.
     */
    fun selectCollection(collectionId: Int?) {
        _uiState.update { it.copy(selectedCollectionId = collectionId) }
        if (collectionId != null) {
            loadCollectionFilteredNotes(page = 1)
        }
    }

    private fun loadCollectionFilteredNotes(page: Int) {
        // Does nothing when no collection is selected.
        val collectionId = _uiState.value.selectedCollectionId ?: return
        viewModelScope.launch {
            try {
                // Page 1 sets the full loading flag, and later pages set the footer loading-more
                // flag.
                if (page == 1) {
                    _uiState.update { it.copy(collectionFilteredLoading = true) }
                } else {
                    _uiState.update { it.copy(collectionFilteredLoadingMore = true) }
                }

                api.getMyCollectionPosts(collectionId, page, 20).onSuccess { response ->
                    val newPosts = response.data?.data ?: emptyList()
                    val meta = response.data?.meta
                    // If meta is missing, both values fall back to the requested page, so there
                    // are no more pages. For example, meta 2 of 5 gives page 2 with more pages; no
                    // meta on page 3 gives 3 of 3, so no more.
                    val current = meta?.currentPage ?: page
                    val last = meta?.lastPage ?: page

                    _uiState.update { state ->
                        if (state.selectedCollectionId != collectionId) return@update state
                        // Page 1 replaces the list. Later pages are appended and deduplicated by
                        // id, keeping the first copy: existing ids [1,2,3] plus new [3,4] give
                        // [1,2,3,4].
                        val merged = if (page == 1) newPosts else (state.collectionFilteredNotes + newPosts).distinctBy { it.id }
                        state.copy(
                            collectionFilteredNotes = merged,
                            collectionFilteredLoading = false,
                            collectionFilteredRefreshing = false,
                            collectionFilteredLoadingMore = false,
                            collectionFilteredPage = current,
                            collectionFilteredHasMorePages = current < last,
                            error = null
                        )
                    }
                }.onFailure { e ->
                    if (_uiState.value.selectedCollectionId != collectionId) return@onFailure
                    // Failures for a collection that is no longer selected were skipped just
                    // above. Otherwise all three loading flags are cleared and the shared error
                    // field is set, using a fallback text when the exception has no message.
                    _uiState.update {
                        it.copy(
                            collectionFilteredLoading = false,
                            collectionFilteredRefreshing = false,
                            collectionFilteredLoadingMore = false,
                            error = e.message ?: "加载失败"
                        )
                    }
                }
            } catch (e: Exception) {
                // Catches exceptions thrown outside the Result chain. In this path error may
                // become null when the exception has no message.
                _uiState.update { it.copy(collectionFilteredLoading = false, collectionFilteredLoadingMore = false, error = e.message) }
            }
        }
    }

    // --- Notes methods (using cache) ---

    private fun loadUserInfo() {
        // Whatever UserStore returns, null included, replaces the user in state.
        viewModelScope.launch {
            val user = UserStore.getUser()
            _uiState.update { it.copy(user = user) }
        }
    }

    private fun loadNotesFromCache() {
        viewModelScope.launch {
            // This collect keeps running for as long as the flow emits. Each emission replaces the
            // notes list wholesale, which is why the sync methods write only paging fields.
            myNotesRepository.myNotesFlow.collect { posts ->
                _uiState.update { it.copy(notes = posts) }
            }
        }
    }

    private fun syncNotesFromNetwork() {
        viewModelScope.launch {
            // The sync result supplies only paging information here; note content reaches the
            // state solely through the myNotesFlow collector.
            myNotesRepository.syncMyNotesPage(page = 1, pageSize = 20)
                .onSuccess { result ->
                    _uiState.update {
                        it.copy(
                            currentPage = result.currentPage,
                            hasMorePages = result.hasMorePages,
                            error = null,
                            notesLoaded = true,
                        )
                    }
                }
                .onFailure { e ->
                    if (_uiState.value.notes.isEmpty()) {
                        // The error is shown only when there is nothing to display. With cached
                        // notes present, a failed sync leaves the state unchanged.
                        _uiState.update { it.copy(error = e.message ?: "加载失败") }
                    }
                }
        }
    }

    fun selectTab(tab: ProfileTab) {
        _uiState.update { it.copy(selectedTab = tab) }
        // A null job means the comments collector and the first sync have not started yet, so this
        // block runs only on the first visit to the tab.
        if (tab == ProfileTab.COMMENTS && commentsFlowJob == null) {
            commentsFlowJob = viewModelScope.launch {
                myCommentsRepository.myCommentsFlow.collect { comments ->
                    _uiState.update { it.copy(comments = comments) }
                }
            }
            // syncCommentsFromNetwork launches its own coroutine, so this outer coroutine finishes
            // almost at once.
            viewModelScope.launch {
                syncCommentsFromNetwork()
            }
        }
        // Favorites follow the same start-once pattern as comments, guarded by favoritesFlowJob.
        if (tab == ProfileTab.COLLECTIONS && favoritesFlowJob == null) {
            favoritesFlowJob = viewModelScope.launch {
                myFavoritesRepository.favoritesFlow.collect { favorites ->
                    _uiState.update { it.copy(favorites = favorites) }
                }
            }
            viewModelScope.launch {
                syncFavoritesFromNetwork()
            }
        }
        // Load liked posts on first visit
        if (tab == ProfileTab.LIKED && !_uiState.value.likedDataLoaded && !_uiState.value.likedLoading) {
            // Liked posts load only while they are neither loaded nor loading. Later reloads go
            // through refreshLikedPosts or loadMoreLikedPosts.
            loadLikedPosts(page = 1, refreshing = false)
        }
    }

    private fun syncCommentsFromNetwork() {
        viewModelScope.launch {
            // commentsLoading is cleared on both success and failure.
            _uiState.update { it.copy(commentsLoading = true) }
            myCommentsRepository.syncMyCommentsPage(page = 1, pageSize = 20)
                .onSuccess { result ->
                    _uiState.update { it.copy(commentsCurrentPage = result.currentPage, commentsHasMorePages = result.hasMorePages, commentsLoading = false, commentsLoaded = true, commentsError = null) }
                }
                .onFailure { e -> _uiState.update { it.copy(commentsLoading = false, commentsError = e.message ?: "加载失败") } }
        }
    }

    /**
     * Uses commentsRefreshing instead of commentsLoading so a pull-to-refresh indicator can be
     * told apart from the first load. The error is cleared before the request.
     */
    fun refreshComments() {
        viewModelScope.launch {
            _uiState.update { it.copy(commentsRefreshing = true, commentsError = null) }
            myCommentsRepository.syncMyCommentsPage(page = 1, pageSize = 20)
                .onSuccess { result ->
                    _uiState.update { it.copy(commentsCurrentPage = result.currentPage, commentsHasMorePages = result.hasMorePages, commentsRefreshing = false, commentsLoaded = true, commentsError = null) }
                }
                .onFailure { e -> _uiState.update { it.copy(commentsRefreshing = false, commentsError = e.message ?: "刷新失败") } }
        }
    }

    fun loadMoreComments() {
        val state = _uiState.value
        // Returns early when a next-page load is already running or the last page has been
        // reached.
        if (state.commentsLoadingMore || !state.commentsHasMorePages) return
        viewModelScope.launch {
            _uiState.update { it.copy(commentsLoadingMore = true) }
            // The page number comes from the snapshot taken before launch: a current page of 3
            // requests page 4. On failure the page stays unchanged, so the next call asks for the
            // same page again.
            val nextPage = state.commentsCurrentPage + 1
            myCommentsRepository.syncMyCommentsPage(page = nextPage, pageSize = 20)
                .onSuccess { result ->
                    _uiState.update { it.copy(commentsCurrentPage = result.currentPage, commentsHasMorePages = result.hasMorePages, commentsLoadingMore = false) }
                }
                .onFailure { _uiState.update { it.copy(commentsLoadingMore = false) } }
        }
    }

    fun deleteComment(comment: Comment) {
        viewModelScope.launch {
            // deletingCommentId marks the row being deleted. It is cleared below whatever the
            // outcome, and the list itself changes only through myCommentsFlow.
            _uiState.update { it.copy(deletingCommentId = comment.id) }
            myCommentsRepository.deleteComment(comment.id).onFailure { e ->
                _uiState.update { it.copy(commentsError = e.message ?: "删除失败") }
            }
            _uiState.update { it.copy(deletingCommentId = null) }
        }
    }

    // --- Comment report & navigate ---

    fun reportComment(commentId: Int, reportType: String) {
        // The behavior report is sent only after the comment report succeeds. Its result is not
        // inspected before the success toast is set.
        viewModelScope.launch {
            api.reportComment(commentId, reportType)
                .onSuccess {
                    // Also record the report as a user behavior
                    api.reportBehavior(
                        actionType = "report_comment",
                        targetType = "App\\Models\\Comment",
                        targetId = commentId,
                        value = mapOf("report_type" to reportType),
                    )
                    _uiState.update { it.copy(commentToast = "举报已提交") }
                }
                .onFailure { e ->
                    _uiState.update { it.copy(commentToast = e.message ?: "举报失败") }
                }
        }
    }

    fun onCommentClick(comment: Comment) {
        viewModelScope.launch {
            // selectedCommentId marks the comment being checked and is reset at the end, after
            // success or failure.
            _uiState.update { it.copy(selectedCommentId = comment.id) }

            myCommentsRepository.checkComment(comment.id)
                .onSuccess { result ->
                    if (!result.commentExists) {
                        // The server reports the comment gone, so it is removed locally, which
                        // also drops it from the flow-driven list.
                        myCommentsRepository.deleteById(comment.id)
                        _uiState.update { it.copy(commentToast = "评论已删除") }
                        return@onSuccess
                    }

                    // Navigation is allowed only when the post exists with status "published".
                    // Otherwise only a toast is set, and the local comment is kept.
                    if (!result.postExists || result.postStatus != "published") {
                        _uiState.update { it.copy(commentToast = "帖子不存在或已下架") }
                        return@onSuccess
                    }

                    // Status OK — navigate to post detail
                    comment.post?.let { post ->
                        _uiState.update {
                            // These fields stay set until clearCommentNavigation is called. When
                            // comment.post is null, neither navigation nor a toast is set.
                            it.copy(
                                commentNavPostId = post.id,
                                commentNavPostType = post.type,
                            )
                        }
                    }
                }
                .onFailure { e ->
                    _uiState.update { it.copy(commentToast = e.message ?: "检测失败") }
                }

            _uiState.update { it.copy(selectedCommentId = null) }
        }
    }

    /**
     * Called by the UI after it has acted on the navigation fields, so the same navigation is not
     * seen again.
     */
    fun clearCommentNavigation() {
        _uiState.update { it.copy(commentNavPostId = null, commentNavPostType = null) }
    }

    fun clearCommentToast() {
        _uiState.update { it.copy(commentToast = null) }
    }

    // --- Favorites methods (using cache) ---

    private fun syncFavoritesFromNetwork() {
        viewModelScope.launch {
            _uiState.update { it.copy(favoritesLoading = true) }
            // On failure the shared error is set only when favorites is empty; favoritesLoading is
            // cleared in both cases.
            myFavoritesRepository.syncFavoritesPage(page = 1, pageSize = 20)
                .onSuccess { result ->
                    _uiState.update { it.copy(favoritesCurrentPage = result.currentPage, favoritesHasMorePages = result.hasMorePages, error = null, favoritesLoading = false, favoritesLoaded = true) }
                }
                .onFailure { e ->
                    _uiState.update { if (it.favorites.isEmpty()) it.copy(error = e.message ?: "加载失败", favoritesLoading = false) else it.copy(favoritesLoading = false) }
                }
        }
    }

    /**
     * Unlike the first sync, a failed refresh sets error even when favorites are already shown.
     */
    fun refreshFavorites() {
        viewModelScope.launch {
            _uiState.update { it.copy(favoritesRefreshing = true, error = null) }
            myFavoritesRepository.syncFavoritesPage(page = 1, pageSize = 20)
                .onSuccess { result ->
                    _uiState.update { it.copy(favoritesCurrentPage = result.currentPage, favoritesHasMorePages = result.hasMorePages, error = null, favoritesRefreshing = false, favoritesLoaded = true) }
                }
                .onFailure { e -> _uiState.update { it.copy(favoritesRefreshing = false, error = e.message ?: "刷新失败") } }
        }
    }

    fun loadMoreFavorites() {
        val state = _uiState.value
        // Returns early while a next-page load runs or when no more pages remain. The next page is
        // computed from this snapshot, as in loadMoreComments.
        if (state.favoritesLoadingMore || !state.favoritesHasMorePages) return
        viewModelScope.launch {
            _uiState.update { it.copy(favoritesLoadingMore = true) }
            val nextPage = state.favoritesCurrentPage + 1
            myFavoritesRepository.syncFavoritesPage(page = nextPage, pageSize = 20)
                .onSuccess { result ->
                    _uiState.update { it.copy(favoritesCurrentPage = result.currentPage, favoritesHasMorePages = result.hasMorePages, favoritesLoadingMore = false) }
                }
                .onFailure { _uiState.update { it.copy(favoritesLoadingMore = false) } }
        }
    }

    // --- Favorite post click & navigation ---

    fun onFavoritePostClick(post: Post) {
        viewModelScope.launch {
            // favoriteCheckingPostId marks the post under check and is cleared below after either
            // outcome.
            _uiState.update { it.copy(favoriteCheckingPostId = post.id) }

            myFavoritesRepository.checkFavorite(post.id)
                .onSuccess { result ->
                    if (!result.favoriteExists || !result.postExists || result.postStatus != "published") {
                        // The local favorite is removed by post id if the favorite is gone, the
                        // post is gone, or the post is not "published".
                        myFavoritesRepository.deleteByPostId(post.id)
                        _uiState.update {
                            it.copy(favoriteToast = "收藏不存在或帖子已下架")
                        }
                        return@onSuccess
                    }

                    // Navigation uses the clicked post's id and type. These fields stay set until
                    // clearFavoriteNavigation runs.
                    _uiState.update {
                        it.copy(
                            favoriteNavPostId = post.id,
                            favoriteNavPostType = post.type,
                        )
                    }
                }
                .onFailure { e ->
                    _uiState.update { it.copy(favoriteToast = e.message ?: "检测失败") }
                }

            _uiState.update { it.copy(favoriteCheckingPostId = null) }
        }
    }

    fun clearFavoriteNavigation() {
        _uiState.update { it.copy(favoriteNavPostId = null, favoriteNavPostType = null) }
    }

    // --- Liked posts ---

    fun refreshLikedPosts() {
        // Only an active refresh blocks another refresh; a page load still in progress does not.
        if (_uiState.value.likedRefreshing) return
        loadLikedPosts(page = 1, refreshing = true)
    }

    fun loadMoreLikedPosts() {
        val state = _uiState.value
        // Any running liked-posts load of any kind, or reaching the last page, blocks loading
        // more.
        if (state.likedLoadingMore || state.likedLoading || state.likedRefreshing || !state.likedHasMorePages) return
        loadLikedPosts(page = state.likedCurrentPage + 1, refreshing = false)
    }

    /**
     * Flags are set before the launch, so the guard checks in refreshLikedPosts and
     * loadMoreLikedPosts see them at once.
     */
    private fun loadLikedPosts(page: Int, refreshing: Boolean) {
        _uiState.update {
            // refreshing takes precedence: a refresh of page 1 sets only likedRefreshing and
            // clears error, not likedLoading.
            when {
                refreshing -> it.copy(likedRefreshing = true, error = null)
                page == 1  -> it.copy(likedLoading = true)
                else       -> it.copy(likedLoadingMore = true)
            }
        }

        viewModelScope.launch {
            api.getMyLikedPosts(page = page, pageSize = 20).onSuccess { response ->
                val posts = response.data?.data ?: emptyList()
                val meta = response.data?.meta
                // Missing meta falls back to the requested page, so likedHasMorePages becomes
                // false, as in the collection filter.
                val newPage = meta?.currentPage ?: page
                val lastPage = meta?.lastPage ?: page
                // Page 1, whether from a refresh or the first load, replaces the list; later pages
                // append with deduplication by id.
                _uiState.update { state ->
                    val merged = if (page == 1) posts
                    else (state.likedPosts + posts).distinctBy { it.id }
                    state.copy(
                        likedPosts = merged,
                        likedLoading = false,
                        likedRefreshing = false,
                        likedLoadingMore = false,
                        likedCurrentPage = newPage,
                        likedHasMorePages = newPage < lastPage,
                        likedDataLoaded = true,
                        error = null,
                    )
                }
            }.onFailure { e ->
                _uiState.update {
                    // A new error is set only when the list is empty and page 1 failed; otherwise
                    // the existing error is kept, so failures with posts already shown are silent.
                    it.copy(
                        likedLoading = false,
                        likedRefreshing = false,
                        likedLoadingMore = false,
                        error = if (it.likedPosts.isEmpty() && page == 1) e.message ?: "加载失败" else it.error,
                    )
                }
            }
        }
    }

    fun clearFavoriteToast() {
        _uiState.update { it.copy(favoriteToast = null) }
    }

    // --- Notes pagination & refresh (mode-aware) ---

    fun loadMorePosts() {
        // Pagination follows the active mode: with a collection selected it pages the filtered
        // list, otherwise the repository-backed notes.
        val state = _uiState.value
        if (state.selectedCollectionId != null) {
            if (!state.collectionFilteredLoadingMore && state.collectionFilteredHasMorePages) {
                loadCollectionFilteredNotes(state.collectionFilteredPage + 1)
            }
        } else {
            // In notes mode the next page comes from this snapshot; on failure currentPage is
            // unchanged, so the same page is requested again.
            if (state.isLoadingMore || !state.hasMorePages) return
            viewModelScope.launch {
                _uiState.update { it.copy(isLoadingMore = true) }
                val nextPage = state.currentPage + 1
                myNotesRepository.syncMyNotesPage(page = nextPage, pageSize = 20)
                    .onSuccess { result ->
                        _uiState.update { it.copy(currentPage = result.currentPage, hasMorePages = result.hasMorePages, isLoadingMore = false) }
                    }
                    .onFailure { _uiState.update { it.copy(isLoadingMore = false) } }
            }
        }
    }

    fun refreshPosts() {
        // Refresh also fetches the current user again, in its own coroutine alongside the notes
        // reload.
        syncUserFromNetwork()
        // In collection mode the filtered list reloads from page 1 through the collection path
        // instead of isRefreshing.
        if (_uiState.value.selectedCollectionId != null) {
            loadCollectionFilteredNotes(page = 1)
        } else {
            viewModelScope.launch {
                _uiState.update { it.copy(isRefreshing = true, error = null) }
                myNotesRepository.syncMyNotesPage(page = 1, pageSize = 20)
                    .onSuccess { result ->
                        _uiState.update { it.copy(currentPage = result.currentPage, hasMorePages = result.hasMorePages, isRefreshing = false, error = null, notesLoaded = true) }
                    }
                    .onFailure { e -> _uiState.update { it.copy(isRefreshing = false, error = e.message ?: "刷新失败") } }
            }
        }
    }

}
