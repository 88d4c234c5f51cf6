package com.welbenex.vision.app.network

import com.welbenex.vision.app.config.ApiConfig
import com.welbenex.vision.app.data.model.AndroidVersionInfo
import com.welbenex.vision.app.data.model.ApiResponse
import com.welbenex.vision.app.data.model.AppSettings
import com.welbenex.vision.app.data.model.ChangePasswordRequest
import com.welbenex.vision.app.data.model.Collection
import com.welbenex.vision.app.data.model.Comment
import com.welbenex.vision.app.data.model.CreatePostRequest
import com.welbenex.vision.app.data.model.DailyGreetingPayload
import com.welbenex.vision.app.data.model.LifeProductListData
import com.welbenex.vision.app.data.model.Live
import com.welbenex.vision.app.data.model.LiveComment
import com.welbenex.vision.app.data.model.LoginRequest
import com.welbenex.vision.app.data.model.LoginResponse
import com.welbenex.vision.app.data.model.LotteryActivity
import com.welbenex.vision.app.data.model.LotteryRecord
import com.welbenex.vision.app.data.model.PaginatedResponse
import com.welbenex.vision.app.data.model.Post
import com.welbenex.vision.app.data.model.PostCommentRequest
import com.welbenex.vision.app.data.model.PostStatsMetricResponse
import com.welbenex.vision.app.data.model.PostStatsSummary
import com.welbenex.vision.app.data.model.RegisterRequest
import com.welbenex.vision.app.data.model.SeedPointsWalletResponse
import com.welbenex.vision.app.data.model.SeedProduct
import com.welbenex.vision.app.data.model.ShoppingApplicationRequest
import com.welbenex.vision.app.data.model.StoreSeedOrderRequest
import com.welbenex.vision.app.data.model.Tag
import com.welbenex.vision.app.data.model.TransferSeedPointsRequest
import com.welbenex.vision.app.data.model.TransferSeedPointsResponse
import com.welbenex.vision.app.data.model.UpdatePostRequest
import com.welbenex.vision.app.data.model.User
import com.welbenex.vision.app.network.getCollectionPosts as getCollectionPostsCall
import com.welbenex.vision.app.network.getCommentReplies as getCommentRepliesCall
import com.welbenex.vision.app.network.getFavorites as getFavoritesCall
import com.welbenex.vision.app.network.getFollowingFeed as getFollowingFeedCall
import com.welbenex.vision.app.network.getInFeedAd as getInFeedAdCall
import com.welbenex.vision.app.network.getLotteryActivity as getLotteryActivityCall
import com.welbenex.vision.app.network.getMyCollections as getMyCollectionsCall
import com.welbenex.vision.app.network.getMyComments as getMyCommentsCall
import com.welbenex.vision.app.network.getMyFollowings as getMyFollowingsCall
import com.welbenex.vision.app.network.getMyLikedPosts as getMyLikedPostsCall
import com.welbenex.vision.app.network.getMyLotteryPrizes as getMyLotteryPrizesCall
import com.welbenex.vision.app.network.getMyPostFootprints as getMyPostFootprintsCall
import com.welbenex.vision.app.network.getMySeedOrders as getMySeedOrdersCall
import com.welbenex.vision.app.network.getMyShoppingApplications as getMyShoppingApplicationsCall
import com.welbenex.vision.app.network.getNotifications as getNotificationsCall
import com.welbenex.vision.app.network.getSeedPointsWalletLogs as getSeedPointsWalletLogsCall
import com.welbenex.vision.app.network.getSeedProduct as getSeedProductCall
import com.welbenex.vision.app.network.getStsCredentials as getStsCredentialsCall
import com.welbenex.vision.app.network.getTags as getTagsCall
import com.welbenex.vision.app.network.getTopics as getTopicsCall
import com.welbenex.vision.app.network.getUser as getUserCall
import com.welbenex.vision.app.network.getUserCollections as getUserCollectionsCall
import com.welbenex.vision.app.network.getUserFollowers as getUserFollowersCall
import com.welbenex.vision.app.network.getUserFollowings as getUserFollowingsCall
import com.welbenex.vision.app.network.getUsersBatch as getUsersBatchCall
import com.welbenex.vision.app.network.getVisibilityUsers as getVisibilityUsersCall
import com.welbenex.vision.app.network.likeLive as likeLiveCall
import com.welbenex.vision.app.network.markNotificationAsRead as markNotificationAsReadCall
import com.welbenex.vision.app.network.recordLiveView as recordLiveViewCall
import com.welbenex.vision.app.network.reorderCollectionPosts as reorderCollectionPostsCall
import com.welbenex.vision.app.network.reorderCollections as reorderCollectionsCall
import com.welbenex.vision.app.network.reportBehavior as reportBehaviorCall
import com.welbenex.vision.app.network.reportComment as reportCommentCall
import com.welbenex.vision.app.network.reportPost as reportPostCall
import com.welbenex.vision.app.network.sendVerificationCode as sendVerificationCodeCall
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.withContext
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * 服务端 API。每个接口返回 Result：2xx 且 success=true 才成功，其余（含网络和解析异常）都是 failure，
 * 错误文案依次取 message → 字段错误以 ", " 连接 → 固定文案加状态码。
 * network 目录下已有请求实现的接口，这里只转交给它。
 */
class ApiService(val client: OkHttpClient) {

    /**
     * Shared by send, errorMessage and both jsonBody overloads. With ignoreUnknownKeys, extra
     * response fields are skipped instead of failing the decode. Because encodeDefaults is left at
     * its default (off), properties still equal to their default are left out of encoded request
     * bodies.
     */
    val json = Json { ignoreUnknownKeys = true }

    /**
     * Content type for every JSON request body built here, including emptyBody.
     */
    val jsonMediaType = "application/json; charset=utf-8".toMediaType()

    /**
     * Used for POST and PUT calls that carry no payload, because OkHttp's Request.Builder.method
     * rejects a null body for those methods. GET and DELETE pass null instead. The body is backed
     * by a byte array, not a stream, so this single instance can be reused by every call.
     */
    private val emptyBody = "".toRequestBody(jsonMediaType)

    // ==================== 认证相关 ====================

    suspend fun login(request: LoginRequest): Result<ApiResponse<LoginResponse>> =
        send(api(ApiConfig.API_V1_AUTH_LOGIN), "POST", jsonBody(LoginRequest.serializer(), request), LoginResponse.serializer(), "登录失败")

    /**
     * Decodes into the same LoginResponse type as login, so callers can handle a fresh
     * registration like a login.
     */
    suspend fun register(request: RegisterRequest): Result<ApiResponse<LoginResponse>> =
        send(api(ApiConfig.API_V1_AUTH_REGISTER), "POST", jsonBody(RegisterRequest.serializer(), request), LoginResponse.serializer(), "注册失败")

    /**
     * The result is a plain Boolean from checkPhoneBody, not an ApiResponse envelope.
     */
    suspend fun checkPhone(phone: String): Result<Boolean> = withContext(Dispatchers.IO) { checkPhoneBody(phone) }

    /**
     * The Call alias is needed because an unqualified sendVerificationCode(phone) inside this
     * class would resolve to this member and recurse. The same applies to every aliased delegation
     * below.
     */
    suspend fun sendVerificationCode(phone: String) = sendVerificationCodeCall(phone)

    /** token 为空时用当前登录态；传入其他账号的 token 时按侧账号请求发送 */
    suspend fun getCurrentUser(token: String? = null): Result<ApiResponse<User>> =
        send(api(ApiConfig.API_V1_AUTH_USER), "GET", null, User.serializer(), "获取用户信息失败", token)

    /**
     * Only the success flag matters; any data the server returns is discarded.
     */
    suspend fun changePassword(request: ChangePasswordRequest): Result<Unit> =
        executeSimpleAction(api(ApiConfig.API_V1_AUTH_CHANGE_PASSWORD), "POST", jsonBody(ChangePasswordRequest.serializer(), request), "修改密码失败")

    /**
     * Uses send rather than executeSimpleAction because only send can take a token, which lets a
     * side account be logged out without touching the current session. JsonElement accepts any
     * data shape, and map { } drops it.
     */
    suspend fun logout(token: String? = null): Result<Unit> =
        send(api(ApiConfig.API_V1_AUTH_LOGOUT), "POST", emptyBody, JsonElement.serializer(), "退出登录失败", token).map { }

    /**
     * Sends an empty POST; the outcome is reduced to success or failure.
     */
    suspend fun deactivateAccount(): Result<Unit> =
        executeSimpleAction(api(ApiConfig.API_V1_AUTH_DEACTIVATE), "POST", emptyBody, "注销账号失败")

    // ==================== App 设置 / 用户数据 ====================

    suspend fun getAppSettings(): Result<AppSettings> =
        send(api(ApiConfig.API_V1_APP_SETTINGS), "GET", null, AppSettings.serializer(), "获取设置失败")
            .map { it.data ?: AppSettings() }

    /**
     * As with getAppSettings, a successful response whose data is null still yields a
     * default-constructed object, so callers never receive null on success.
     */
    suspend fun getAndroidVersion(): Result<AndroidVersionInfo> =
        send(api(ApiConfig.API_V1_APP_ANDROID_VERSION), "GET", null, AndroidVersionInfo.serializer(), "检测更新失败")
            .map { it.data ?: AndroidVersionInfo() }

    /**
     * Runs updateUserMetadataAction on IO. UpdateUserMetadataBody below is the key/value shape for
     * this request.
     */
    suspend fun updateUserMetadata(key: String, value: String) = withContext(Dispatchers.IO) { updateUserMetadataAction(key, value) }

    /** 各调用方对参数的命名不同（actionType/behaviorType/eventType 等），这里都接受 */
    suspend fun reportBehavior(
        actionType: String = "",
        targetType: String? = null,
        targetId: Int? = null,
        extra: Map<String, String> = emptyMap(),
        value: Map<String, String> = extra,
        behaviorType: String = actionType,
        eventType: String = behaviorType,
        subjectType: String? = targetType,
        subjectId: Int? = targetId,
        metadata: Map<String, String> = value
    ) = reportBehaviorCall(eventType, subjectType ?: "", subjectId, metadata)

    /**
     * Every argument defaults to null and is forwarded unchanged to updateProfileAction.
     * UpdateProfileBody explains how null fields are treated.
     */
    suspend fun updateProfile(
        nickname: String? = null,
        bio: String? = null,
        gender: String? = null,
        birthday: String? = null,
        avatar: String? = null,
        cover: String? = null
    ): Result<ApiResponse<User>> = withContext(Dispatchers.IO) { updateProfileAction(nickname, bio, gender, birthday, avatar, cover) }

    // ==================== 帖子 ====================

    suspend fun getPosts(
        page: Int,
        perPage: Int = 20,
        tag: String? = null,
        userId: Int? = null,
        search: String? = null,
        pageSize: Int = perPage,
        authorId: Int? = userId
    ): Result<ApiResponse<PaginatedResponse<Post>>> = getPosts(this, page, pageSize, tag, authorId, search)

    /**
     * ids is placed into the query string verbatim, without URL encoding, so the caller must
     * supply it already in the server's expected form. The result reuses the paginated post type.
     */
    suspend fun getPostsByIds(ids: String): Result<ApiResponse<PaginatedResponse<Post>>> =
        send(api("${ApiConfig.API_V1_POSTS}?ids=$ids"), "GET", null, PaginatedResponse.serializer(Post.serializer()), "获取帖子失败")

    /**
     * The call with this as the first argument cannot match this two-parameter member, so it
     * resolves to the top-level getPost and needs no alias.
     */
    suspend fun getPost(postId: Int, preload: Boolean = false): Result<ApiResponse<Post>> = getPost(this, postId, preload)

    /**
     * pageSize is what gets sent; perPage only supplies its default. For example, getMyPosts(2,
     * tag = "a b") requests /api/v1/my/posts?page=2&per_page=20&tag=a+b, because URLEncoder turns
     * the space into "+".
     */
    suspend fun getMyPosts(
        page: Int,
        perPage: Int = 20,
        collectionId: Int? = null,
        tag: String? = null,
        search: String? = null,
        pageSize: Int = perPage
    ): Result<ApiResponse<PaginatedResponse<Post>>> =
        send(api("/api/v1/my/posts?page=$page&per_page=$pageSize" + filters(collectionId, tag, search)), "GET", null, PaginatedResponse.serializer(Post.serializer()), "获取我的作品失败")

    /**
     * tag is fixed at null, so this endpoint never receives a tag filter; only collection_id and q
     * can be added.
     */
    suspend fun getUserPosts(
        userId: Int,
        page: Int,
        perPage: Int = 20,
        collectionId: Int? = null,
        search: String? = null,
        pageSize: Int = perPage
    ): Result<ApiResponse<PaginatedResponse<Post>>> =
        send(api("/api/v1/users/$userId/posts?page=$page&per_page=$pageSize" + filters(collectionId, null, search)), "GET", null, PaginatedResponse.serializer(Post.serializer()), "获取用户作品失败")

    /**
     * The whole request object is encoded through its serializer, so nullable fields left at their
     * default are omitted.
     */
    suspend fun createPost(request: CreatePostRequest): Result<ApiResponse<Post>> =
        send(api(ApiConfig.API_V1_POSTS), "POST", jsonBody(CreatePostRequest.serializer(), request), Post.serializer(), "发布失败")

    /**
     * PUT to /posts/{id} with the encoded request. The response carries the updated post.
     */
    suspend fun updatePost(postId: Int, request: UpdatePostRequest): Result<ApiResponse<Post>> =
        send(api("${ApiConfig.API_V1_POSTS}/$postId"), "PUT", jsonBody(UpdatePostRequest.serializer(), request), Post.serializer(), "更新失败")

    /**
     * DELETE takes no body, so null is passed.
     */
    suspend fun deletePost(postId: Int): Result<Unit> =
        executeSimpleAction(api("${ApiConfig.API_V1_POSTS}/$postId"), "DELETE", null, "删除失败")

    /**
     * Like and unlike share the path /posts/{id}/like and differ only in method: POST with an
     * empty body to like, DELETE to unlike.
     */
    suspend fun likePost(postId: Int): Result<Unit> =
        executeSimpleAction(api("${ApiConfig.API_V1_POSTS}/$postId/like"), "POST", emptyBody, "点赞失败")

    suspend fun unlikePost(postId: Int): Result<Unit> =
        executeSimpleAction(api("${ApiConfig.API_V1_POSTS}/$postId/like"), "DELETE", null, "取消点赞失败")

    /**
     * Favoriting goes through favoritePostBody with null as its first argument, while
     * unfavoritePost below sends DELETE to /posts/{id}/favorite directly.
     */
    suspend fun favoritePost(postId: Int): Result<Unit> = favoritePostBody(null, postId)

    suspend fun unfavoritePost(postId: Int): Result<Unit> =
        executeSimpleAction(api("${ApiConfig.API_V1_POSTS}/$postId/favorite"), "DELETE", null, "取消收藏失败")

    /**
     * checkFavoriteBody runs on IO. Its result type is whatever that helper returns.
     */
    suspend fun checkFavorite(postId: Int) = withContext(Dispatchers.IO) { checkFavoriteBody(postId) }

    /** liked / favorited 为操作后的新状态 */
    suspend fun toggleLike(postId: Int, liked: Boolean): Result<Unit> = if (liked) likePost(postId) else unlikePost(postId)

    /**
     * Like toggleLike, favorited is the state to reach: true calls favoritePost. toggleCommentLike
     * and toggleFollow instead take the state before the action, so passing the same flag to both
     * kinds would do opposite things.
     */
    suspend fun toggleCollect(postId: Int, favorited: Boolean): Result<Unit> =
        if (favorited) favoritePost(postId) else unfavoritePost(postId)

    /**
     * The delegated function takes type, reason and id in that order; the reason is always passed
     * as an empty string from here.
     */
    suspend fun reportPost(postId: Int, reportType: String) = reportPostCall(reportType, "", postId)

    /**
     * Looks up the in-feed ad tied to this post id.
     */
    suspend fun getInFeedAd(postId: Int) = getInFeedAdCall(postId)

    /**
     * POST with an empty body; only the outcome is reported.
     */
    suspend fun reportInFeedAdClick(adId: Int): Result<Unit> =
        executeSimpleAction(api("/api/v1/in-feed-ads/$adId/click"), "POST", emptyBody, "上报失败")

    /**
     * Summary for one post. Per-metric detail pages come from getPostStatsMetric.
     */
    suspend fun getPostStats(postId: Int): Result<ApiResponse<PostStatsSummary>> =
        send(api("${ApiConfig.API_V1_POSTS}/$postId/stats"), "GET", null, PostStatsSummary.serializer(), "获取统计失败")

    /**
     * metric is inserted as a raw path segment, without encoding, so it must already be a valid
     * segment the server recognises.
     */
    suspend fun getPostStatsMetric(postId: Int, metric: String, page: Int, perPage: Int): Result<ApiResponse<PostStatsMetricResponse>> =
        send(api("${ApiConfig.API_V1_POSTS}/$postId/stats/$metric?page=$page&per_page=$perPage"), "GET", null, PostStatsMetricResponse.serializer(), "获取统计失败")

    // ==================== 标签 / 话题 ====================

    suspend fun getHotTags(): Result<ApiResponse<List<Tag>>> =
        send(api(ApiConfig.API_V1_TAGS_HOT), "GET", null, ListSerializer(Tag.serializer()), "获取热门标签失败")

    /**
     * keyword stays optional here, and null is forwarded as null.
     */
    suspend fun getTags(page: Int, perPage: Int, keyword: String? = null) = getTagsCall(page, perPage, keyword)

    /**
     * With no arguments this asks for page 1 with 20 items.
     */
    suspend fun getTopics(page: Int = 1, perPage: Int = 20) = getTopicsCall(page, perPage)

    // ==================== 评论 ====================

    suspend fun getPostComments(
        postId: Int,
        page: Int = 1,
        perPage: Int = 20,
        pageSize: Int = perPage
    ): Result<ApiResponse<PaginatedResponse<Comment>>> = getPostComments(this, postId, page, pageSize)

    /**
     * As in the other list calls, pageSize overrides perPage when both are given.
     */
    suspend fun getCommentReplies(commentId: Int, page: Int, perPage: Int = 20, pageSize: Int = perPage) =
        getCommentRepliesCall(commentId, page, pageSize)

    /**
     * The post id goes in the path; content, parent and reply target travel in PostCommentRequest.
     */
    suspend fun postComment(postId: Int, request: PostCommentRequest): Result<ApiResponse<Comment>> =
        send(api("${ApiConfig.API_V1_POSTS}/$postId/comments"), "POST", jsonBody(PostCommentRequest.serializer(), request), Comment.serializer(), "评论失败")

    /** replyToUser 只用于界面展示，不发送 */
    suspend fun addComment(
        postId: Int,
        content: String,
        parentId: Int? = null,
        replyToUserId: Int? = null,
        replyToUser: User? = null
    ): Result<ApiResponse<Comment>> = postComment(postId, PostCommentRequest(content, parentId, replyToUserId))

    /**
     * Comment actions use the top-level /api/v1/comments/{id} path, not a path nested under the
     * post.
     */
    suspend fun deleteComment(commentId: Int): Result<Unit> =
        executeSimpleAction(api("/api/v1/comments/$commentId"), "DELETE", null, "删除评论失败")

    /**
     * Same POST/DELETE pairing as post likes, on /comments/{id}/like.
     */
    suspend fun likeComment(commentId: Int): Result<Unit> =
        executeSimpleAction(api("/api/v1/comments/$commentId/like"), "POST", emptyBody, "点赞失败")

    /**
     * DELETE with no body undoes likeComment.
     */
    suspend fun unlikeComment(commentId: Int): Result<Unit> =
        executeSimpleAction(api("/api/v1/comments/$commentId/like"), "DELETE", null, "取消点赞失败")

    /** currentlyLiked 为操作前的状态 */
    suspend fun toggleCommentLike(commentId: Int, currentlyLiked: Boolean): Result<Unit> =
        if (currentlyLiked) unlikeComment(commentId) else likeComment(commentId)

    /**
     * checkCommentBody runs on IO.
     */
    suspend fun checkComment(commentId: Int) = withContext(Dispatchers.IO) { checkCommentBody(commentId) }

    /**
     * Mirrors reportPost: type first, empty reason, then the comment id.
     */
    suspend fun reportComment(commentId: Int, reportType: String) = reportCommentCall(reportType, "", commentId)

    /**
     * Lists the current user's own comments, page by page.
     */
    suspend fun getMyComments(page: Int, perPage: Int) = getMyCommentsCall(page, perPage)

    // ==================== 用户 / 关注 ====================

    suspend fun followUser(userId: Int): Result<Unit> =
        executeSimpleAction(api("/api/v1/users/$userId/follow"), "POST", emptyBody, "关注失败")

    /**
     * Follow and unfollow share /users/{id}/follow and differ only in method.
     */
    suspend fun unfollowUser(userId: Int): Result<Unit> =
        executeSimpleAction(api("/api/v1/users/$userId/follow"), "DELETE", null, "取消关注失败")

    /** wasFollowing 为操作前的状态 */
    suspend fun toggleFollow(userId: Int, wasFollowing: Boolean): Result<Unit> =
        if (wasFollowing) unfollowUser(userId) else followUser(userId)

    /**
     * Looks up a single user by id.
     */
    suspend fun getUser(userId: Int) = getUserCall(userId)

    /**
     * Unlike the Int ids used elsewhere in this class, batch ids are Long.
     */
    suspend fun getUsersBatch(ids: List<Long>) = getUsersBatchCall(ids)

    /**
     * Lists the followers of the given user.
     */
    suspend fun getUserFollowers(userId: Int, page: Int, perPage: Int) = getUserFollowersCall(userId, page, perPage)

    /**
     * Lists the accounts the given user follows.
     */
    suspend fun getUserFollowings(userId: Int, page: Int, perPage: Int) = getUserFollowingsCall(userId, page, perPage)

    /**
     * Lists the accounts the current user follows.
     */
    suspend fun getMyFollowings(page: Int, perPage: Int) = getMyFollowingsCall(page, perPage)

    /**
     * type, paging and optional query are forwarded unchanged.
     */
    suspend fun getVisibilityUsers(type: String, page: Int = 1, perPage: Int = 20, query: String? = null) =
        getVisibilityUsersCall(type, page, perPage, query)

    /**
     * pageSize wins over perPage, which only supplies its default.
     */
    suspend fun getMyLikedPosts(page: Int, perPage: Int = 20, pageSize: Int = perPage) = getMyLikedPostsCall(page, pageSize)

    /**
     * Lists the current user's favorites.
     */
    suspend fun getFavorites(page: Int, perPage: Int) = getFavoritesCall(page, perPage)

    /**
     * Lists posts from accounts the current user follows.
     */
    suspend fun getFollowingFeed(page: Int, perPage: Int) = getFollowingFeedCall(page, perPage)

    /**
     * Lists the current user's post footprints.
     */
    suspend fun getMyPostFootprints(page: Int, perPage: Int) = getMyPostFootprintsCall(page, perPage)

    /**
     * type is forwarded as given to the credentials call.
     */
    suspend fun getStsCredentials(type: String) = getStsCredentialsCall(type)

    // ==================== 合集 ====================

    suspend fun getMyCollections(page: Int, perPage: Int = 20, limit: Int = perPage, pageSize: Int = limit) =
        getMyCollectionsCall(page, pageSize)

    /**
     * Takes no paging arguments, unlike getMyCollections.
     */
    suspend fun getUserCollections(userId: Int) = getUserCollectionsCall(userId)

    /**
     * fetchCollection runs on IO.
     */
    suspend fun getCollection(collectionId: Int) = withContext(Dispatchers.IO) { fetchCollection(collectionId) }

    /**
     * collectionBody writes description and cover even when they are null, as explicit JSON nulls,
     * so the request always has all three keys.
     */
    suspend fun createCollection(title: String, description: String? = null, cover: String? = null): Result<ApiResponse<Collection>> =
        send(api("/api/v1/collections"), "POST", collectionBody(title, description, cover), Collection.serializer(), "创建失败")

    /**
     * Sends the same three-key body as createCollection, so a description or cover left out here
     * is sent as JSON null rather than omitted.
     */
    suspend fun updateCollection(collectionId: Int, title: String, description: String? = null, cover: String? = null): Result<ApiResponse<Collection>> =
        send(api("/api/v1/collections/$collectionId"), "PUT", collectionBody(title, description, cover), Collection.serializer(), "更新失败")

    /**
     * DELETE with no body removes the whole collection.
     */
    suspend fun deleteCollection(collectionId: Int): Result<Unit> =
        executeSimpleAction(api("/api/v1/collections/$collectionId"), "DELETE", null, "删除失败")

    /**
     * Body is {"post_id": postId}; the collection id goes in the path.
     */
    suspend fun addPostToCollection(collectionId: Int, postId: Int): Result<Unit> =
        executeSimpleAction(api("/api/v1/collections/$collectionId/posts"), "POST", jsonBody(buildJsonObject { put("post_id", postId) }), "添加失败")

    /**
     * Both ids go in the path, and DELETE carries no body.
     */
    suspend fun removePostFromCollection(collectionId: Int, postId: Int): Result<Unit> =
        executeSimpleAction(api("/api/v1/collections/$collectionId/posts/$postId"), "DELETE", null, "移除失败")

    /**
     * Pages through the posts in the given collection.
     */
    suspend fun getCollectionPosts(collectionId: Int, page: Int, perPage: Int) = getCollectionPostsCall(collectionId, page, perPage)

    /**
     * Builds the same request as getCollectionPosts; the two names lead to one call.
     */
    suspend fun getMyCollectionPosts(collectionId: Int, page: Int, perPage: Int) = getCollectionPostsCall(collectionId, page, perPage)

    /**
     * The pair list is forwarded unchanged.
     */
    suspend fun reorderCollections(items: List<Pair<Int, Int>>) = reorderCollectionsCall(items)

    /**
     * The delegated function takes the items first and the collection id second, the reverse of
     * this method's parameter order.
     */
    suspend fun reorderCollectionPosts(collectionId: Int, items: List<Pair<Int, Int>>) = reorderCollectionPostsCall(items, collectionId)

    // ==================== 通知 ====================

    suspend fun getNotifications(page: Int, perPage: Int, type: String? = null) = getNotificationsCall(page, perPage, type)

    /**
     * Marks a single notification read by its id.
     */
    suspend fun markNotificationAsRead(notificationId: Int) = markNotificationAsReadCall(notificationId)

    /**
     * PUT needs a body in OkHttp, hence emptyBody.
     */
    suspend fun markAllNotificationsAsRead(): Result<Unit> =
        executeSimpleAction(api("/api/v1/notifications/read-all"), "PUT", emptyBody, "全部已读失败")

    // ==================== AI 客服 ====================

    suspend fun getAiMessages(conversationId: String, limit: Int = 20) = withContext(Dispatchers.IO) { getAiMessagesBody(conversationId, limit) }

    /**
     * messageId is URL-encoded into the query. A successful response with null data becomes an
     * empty list, not null.
     */
    suspend fun getAiSuggestedQuestions(messageId: String): Result<List<String>> =
        send(api("${ApiConfig.API_V1_AI_SUGGESTED}?message_id=${URLEncoder.encode(messageId, "UTF-8")}"), "GET", null, ListSerializer(String.serializer()), "获取推荐问题失败")
            .map { it.data ?: emptyList() }

    /** 返回音频字节 */
    suspend fun getAiTextToAudio(messageId: String, text: String): Result<ByteArray> = withContext(Dispatchers.IO) {
        // Building the body, executing and reading bytes all stay inside this try, so any
        // exception becomes a failure instead of propagating.
        try {
            val body = jsonBody(buildJsonObject { put("message_id", messageId); put("text", text) })
            // Sent with client directly instead of send, because a successful body is raw audio,
            // not the JSON envelope.
            val response = client.newCall(Request.Builder().url(api(ApiConfig.API_V1_AI_TEXT_TO_AUDIO)).post(body).build()).execute()
            if (response.isSuccessful) {
                // A 2xx response with no body yields an empty array rather than a failure.
                Result.success(response.body?.bytes() ?: ByteArray(0))
            } else {
                // On failure the body is read as text so errorMessage can pick a server message,
                // e.g. "语音合成失败: 500" when the body has none.
                Result.failure(Exception(errorMessage(response.body?.string() ?: "", response.code, "语音合成失败")))
            }
        } catch (e: Exception) {
            // Wraps the caught exception unchanged.
            Result.failure(e)
        }
    }

    /** SSE 流式对话；conversationId 为空时开始新会话 */
    fun streamAiChat(message: String, conversationId: String?): Flow<AiSseEvent> = channelFlow {
        // put with a null String writes "conversation_id": null explicitly rather than leaving the
        // key out.
        val body = jsonBody(buildJsonObject { put("query", message); put("conversation_id", conversationId) })
        // The call is only built here; streamAiChatEvents receives it together with this service
        // and runs inside the channelFlow block. channelFlow is cold, so each collection builds
        // and sends a new request, and flowOn moves that work onto IO.
        val call = client.newCall(Request.Builder().url(api(ApiConfig.API_V1_AI_CHAT)).post(body).build())
        streamAiChatEvents(call, this@ApiService)
    }.flowOn(Dispatchers.IO)

    // ==================== 每日打卡 ====================

    suspend fun getDailyGreetingCurrent(id: Int? = null): Result<ApiResponse<DailyGreetingPayload>> =
        send(api(ApiConfig.API_V1_DAILY_GREETING_CURRENT + (id?.let { "?id=$it" } ?: "")), "GET", null, DailyGreetingPayload.serializer(), "获取打卡内容失败")

    // ==================== 直播 ====================

    suspend fun getLives(page: Int, perPage: Int, type: String? = null): Result<ApiResponse<PaginatedResponse<Live>>> =
        send(api("${ApiConfig.API_V1_LIVES}?page=$page&per_page=$perPage" + (type?.let { "&type=$it" } ?: "")), "GET", null, PaginatedResponse.serializer(Live.serializer()), "获取直播列表失败")

    /**
     * Likes the live by its id.
     */
    suspend fun likeLive(liveId: Int) = likeLiveCall(liveId)

    /**
     * Records one view for this live.
     */
    suspend fun recordLiveView(liveId: Int) = recordLiveViewCall(liveId)

    /**
     * Fetches one live by id from the lives path.
     */
    suspend fun getLiveDetail(liveId: Int): Result<ApiResponse<Live>> =
        send(api("${ApiConfig.API_V1_LIVES}/$liveId"), "GET", null, Live.serializer(), "获取直播失败")

    /**
     * Paging values go straight into the query string.
     */
    suspend fun getLiveComments(liveId: Int, page: Int, perPage: Int): Result<ApiResponse<PaginatedResponse<LiveComment>>> =
        send(api("${ApiConfig.API_V1_LIVES}/$liveId/comments?page=$page&per_page=$perPage"), "GET", null, PaginatedResponse.serializer(LiveComment.serializer()), "获取评论失败")

    /**
     * Body is {"content": content}.
     */
    suspend fun postLiveComment(liveId: Int, content: String): Result<ApiResponse<LiveComment>> =
        send(api("${ApiConfig.API_V1_LIVES}/$liveId/comments"), "POST", jsonBody(buildJsonObject { put("content", content) }), LiveComment.serializer(), "评论失败")

    // ==================== 草品 / 订单 / 购物申请 ====================

    suspend fun getSeedProducts(page: Int, pageSize: Int, search: String? = null, platformSource: Int? = null): Result<ApiResponse<PaginatedResponse<SeedProduct>>> =
        send(
            api("${ApiConfig.API_V1_SEED_PRODUCTS}?page=$page&per_page=$pageSize" + filters(null, null, search) + (platformSource?.let { "&platform_source=$it" } ?: "")),
            "GET", null, PaginatedResponse.serializer(SeedProduct.serializer()), "获取草品失败"
        )

    /**
     * Fetches one seed product by id.
     */
    suspend fun getSeedProduct(productId: Int) = getSeedProductCall(productId)

    /**
     * This list uses page_size, not the per_page used by the other paged endpoints.
     */
    suspend fun getLifeProducts(page: Int, pageSize: Int): Result<ApiResponse<LifeProductListData>> =
        send(api("${ApiConfig.API_V1_LIFE_PRODUCTS}?page=$page&page_size=$pageSize"), "GET", null, LifeProductListData.serializer(), "获取商品失败")

    /**
     * fetchLifeLoginTicket runs on IO.
     */
    suspend fun createLifeLoginTicket(productId: Int) = withContext(Dispatchers.IO) { fetchLifeLoginTicket(productId) }

    /**
     * Body is {"action": action}; action is passed through as given.
     */
    suspend fun recordSeedProductStat(productId: Int, action: String): Result<Unit> =
        executeSimpleAction(api("${ApiConfig.API_V1_SEED_PRODUCTS}/$productId/stats"), "POST", jsonBody(buildJsonObject { put("action", action) }), "上报失败")

    /**
     * Only success or failure is reported; no order data is read from the response.
     */
    suspend fun submitSeedOrder(request: StoreSeedOrderRequest): Result<Unit> =
        executeSimpleAction(api(ApiConfig.API_V1_SEED_ORDERS), "POST", jsonBody(StoreSeedOrderRequest.serializer(), request), "提交订单失败")

    /**
     * The request object is encoded through its serializer; response data is discarded.
     */
    suspend fun submitShoppingApplication(request: ShoppingApplicationRequest): Result<Unit> =
        executeSimpleAction(api(ApiConfig.API_V1_SHOPPING_APPLICATIONS), "POST", jsonBody(ShoppingApplicationRequest.serializer(), request), "提交申请失败")

    /**
     * role is passed through to choose which orders are listed.
     */
    suspend fun getMySeedOrders(page: Int, perPage: Int, role: String) = getMySeedOrdersCall(page, perPage, role)

    suspend fun getMyShoppingApplications(page: Int, perPage: Int) = getMyShoppingApplicationsCall(page, perPage)

    /**
     * Deletes by id under the shopping applications path.
     */
    suspend fun deleteShoppingApplication(id: Int): Result<Unit> =
        executeSimpleAction(api("${ApiConfig.API_V1_SHOPPING_APPLICATIONS}/$id"), "DELETE", null, "删除失败")

    // ==================== 草点 ====================

    suspend fun getSeedPointsWallet(): Result<ApiResponse<SeedPointsWalletResponse>> =
        send(api(ApiConfig.API_V1_SEED_POINTS_WALLET), "GET", null, SeedPointsWalletResponse.serializer(), "获取钱包失败")

    /**
     * Forwards to getSeedPointsWalletLogs with the same paging values.
     */
    suspend fun getSeedPointsLogs(page: Int, perPage: Int = 20) = getSeedPointsWalletLogsCall(page, perPage)

    /**
     * Unlike submitSeedOrder, this keeps the response data as TransferSeedPointsResponse.
     */
    suspend fun transferSeedPoints(request: TransferSeedPointsRequest): Result<ApiResponse<TransferSeedPointsResponse>> =
        send(api(ApiConfig.API_V1_SEED_POINTS_WALLET_TRANSFER), "POST", jsonBody(TransferSeedPointsRequest.serializer(), request), TransferSeedPointsResponse.serializer(), "划转失败")

    // ==================== 抽奖 ====================

    suspend fun getLotteryActivities(page: Int, perPage: Int): Result<ApiResponse<PaginatedResponse<LotteryActivity>>> =
        send(api("${ApiConfig.API_V1_LOTTERY_ACTIVITIES}?page=$page&per_page=$perPage"), "GET", null, PaginatedResponse.serializer(LotteryActivity.serializer()), "获取抽奖活动失败")

    /**
     * Fetches one lottery activity by id.
     */
    suspend fun getLotteryActivity(activityId: Int) = getLotteryActivityCall(activityId)

    /**
     * Lists the current user's lottery prizes, page by page.
     */
    suspend fun getMyLotteryPrizes(page: Int, perPage: Int) = getMyLotteryPrizesCall(page, perPage)

    /**
     * drawLotteryBody runs on IO.
     */
    suspend fun drawLottery(activityId: Int) = withContext(Dispatchers.IO) { drawLotteryBody(activityId) }

    /**
     * The address goes out as one string in shipping_address; the response carries the updated
     * record.
     */
    suspend fun updateLotteryShippingAddress(recordId: Int, shippingAddress: String): Result<ApiResponse<LotteryRecord>> =
        send(api("${ApiConfig.API_V1_LOTTERY_RECORDS}/$recordId"), "PUT", jsonBody(buildJsonObject { put("shipping_address", shippingAddress) }), LotteryRecord.serializer(), "保存地址失败")

    // ==================== 通用请求 ====================

    /** 只关心成败的请求：2xx 且 success=true 时成功，data 不读取 */
    suspend fun executeSimpleAction(url: String, method: String, body: RequestBody?, defaultErrorMessage: String): Result<Unit> =
        send(url, method, body, JsonElement.serializer(), defaultErrorMessage).map { }

    /**
     * 发送请求并解析统一响应。401 时失败为 UnauthorizedException；
     * token 非空时用该 token 代替当前登录态并带上侧账号标识。
     */
    private suspend fun <T> send(
        url: String,
        method: String,
        body: RequestBody?,
        serializer: KSerializer<T>,
        defaultErrorMessage: String,
        token: String? = null
    ): Result<ApiResponse<T>> = withContext(Dispatchers.IO) {
        // Everything from building the request to decoding sits in this try, so IO errors,
        // serialization errors and builder argument errors all end up as Result.failure.
        try {
            // OkHttp throws here if GET gets a body or POST/PUT gets none; the catch below turns
            // that into a failure.
            val builder = Request.Builder().url(url).method(method, body)
            // Only an explicit token adds headers here; with null, no Authorization header is
            // added by this method.
            if (token != null) {
                builder.header("Authorization", "Bearer $token").header(SideAccount.HEADER, SideAccount.VALUE)
            }
            val response = client.newCall(builder.build()).execute()
            // The body is read in full before the status check, so both branches can use the same
            // text.
            val responseBody = response.body?.string() ?: ""
            if (response.isSuccessful) {
                // A 2xx body that is not a valid envelope throws here and becomes a failure
                // through the catch.
                val apiResponse = json.decodeFromString(ApiResponse.serializer(serializer), responseBody)
                // A 2xx response with success=false still fails. With no usable message, the text
                // is e.g. "登录失败: 200".
                if (apiResponse.success) Result.success(apiResponse) else Result.failure(Exception(errorMessage(responseBody, response.code, defaultErrorMessage)))
            } else {
                // Same error text rules as the success=false branch, but with the real error
                // status.
                val message = errorMessage(responseBody, response.code, defaultErrorMessage)
                // Only 401 gets UnauthorizedException, so callers can tell an expired session
                // apart; 403 or 500 give a plain Exception.
                Result.failure(if (response.code == 401) UnauthorizedException(message) else Exception(message))
            }
        } catch (e: Exception) {
            // The caught exception is wrapped unchanged.
            Result.failure(e)
        }
    }

    // message → 全部字段错误以 ", " 连接 → 固定文案加状态码；空白的 message 跳过
    internal fun errorMessage(responseBody: String, code: Int, defaultErrorMessage: String): String {
        // An empty or non-JSON body decodes to null, which falls straight through to the
        // status-code text. For example, {"errors":{"phone":["taken"],"code":["wrong"]}} gives
        // "taken, wrong"; errors with only empty lists join to "" and also fall through.
        val error = try { json.decodeFromString(ErrorResponse.serializer(), responseBody) } catch (_: Exception) { null }
        return error?.message?.takeIf { it.isNotBlank() }
            ?: error?.errors?.values?.flatten()?.joinToString(", ")?.takeIf { it.isNotBlank() }
            ?: "$defaultErrorMessage: $code"
    }

    /**
     * Plain concatenation with no slash inserted, so every literal path in this class starts with
     * "/".
     */
    private fun api(path: String) = ApiConfig.BASE_URL + path

    /**
     * Encodes with the shared json, so nullable properties left at their default are omitted from
     * the body.
     */
    private fun <T> jsonBody(serializer: KSerializer<T>, value: T) = json.encodeToString(serializer, value).toRequestBody(jsonMediaType)

    /**
     * Unlike the serializer overload, explicit null values in the object stay in the text as null.
     */
    private fun jsonBody(obj: JsonObject) = obj.toString().toRequestBody(jsonMediaType)

    /**
     * All three keys are always present, with null for missing description or cover.
     */
    private fun collectionBody(title: String, description: String?, cover: String?) =
        jsonBody(buildJsonObject { put("title", title); put("description", description); put("cover", cover) })

    // 列表筛选参数，为空的不发送；标签和搜索词做 URL 编码
    private fun filters(collectionId: Int?, tag: String?, search: String?) =
        (collectionId?.let { "&collection_id=$it" } ?: "") +
            (tag?.let { "&tag=${URLEncoder.encode(it, "UTF-8")}" } ?: "") +
            (search?.takeIf { it.isNotBlank() }?.let { "&q=${URLEncoder.encode(it, "UTF-8")}" } ?: "")

    // ==================== 请求 / 响应体 ====================

    /** 错误响应体（message 与字段错误均可缺省） */
    @Serializable
    data class ErrorResponse(
        val message: String? = null,
        val errors: Map<String, List<String>>? = null
    )

    /**
     * Maps the server's like_count field to likeCount.
     */
    @Serializable
    data class LikeCountWrapper(@SerialName("like_count") val likeCount: Int)

    /**
     * subjectId has no default, so a null value is still encoded as an explicit null.
     */
    @Serializable
    data class ReportBehaviorBody(
        val action: String,
        @SerialName("subject_type") val subjectType: String,
        @SerialName("subject_id") val subjectId: Int?,
        val properties: Map<String, String>
    )

    /**
     * Both fields are required and are sent as report_type and report_reason.
     */
    @Serializable
    data class ReportContentBody(
        @SerialName("report_type") val reportType: String,
        @SerialName("report_reason") val reportReason: String
    )

    /** 未传的字段为 null，不会编码进请求体，服务端保持原值 */
    @Serializable
    data class UpdateProfileBody(
        val nickname: String? = null,
        val bio: String? = null,
        val gender: String? = null,
        val birthday: String? = null,
        val avatar: String? = null,
        val cover: String? = null
    )

    /**
     * Both fields are required; a single key/value pair goes in each body.
     */
    @Serializable
    data class UpdateUserMetadataBody(val key: String, val value: String)
}
