/*
 * Defines navigation route patterns, in which braces mark arguments and a query part holds
 * optional ones, and pairs most of them with builder functions that fill those arguments in. A
 * builder has to produce the same path segments and query keys as its pattern, or the built string
 * will not match it. Values are spliced in as given, except userName, initialPostIds and tagName,
 * which are encoded.
 */
package com.welbenex.vision.app.navigation

import android.net.Uri
import java.net.URLEncoder
import java.nio.charset.StandardCharsets

/**
 * 路由常量及带参数路由的拼装。
 */
object Routes {
    /** 隐私协议门禁 */
    const val PRIVACY_GATE = "privacy_gate"

    /** 未登录：登录 */
    const val LOGIN = "login"

    /**
     * 未登录：注册
     */
    const val REGISTER = "register"

    /** 首页 */
    const val HOME = "home"

    /** 添加 */
    const val ADD = "add"

    /** H5 页面，pageType 区分页面类型 */
    const val WEB_PAGE = "web_page/{pageType}"

    /**
     * pageType is inserted unencoded. A value containing '/' adds a path segment, and the result
     * no longer fits the single {pageType} segment of WEB_PAGE.
     */
    fun webPageRoute(pageType: String) = "web_page/$pageType"

    /**
     * 打开外链；路由本身不带 URL 参数。
     */
    const val OPEN_WEB_URL = "open_web_url"

    /**
     * 创建图文(image)/视频(video)。
     */
    const val CREATE_POST = "create_post/{type}"

    fun createPostRoute(type: String) = "create_post/$type"

    /** 发现 */
    const val DISCOVER = "discover"

    /** 扫码 */
    const val SCAN = "scan"

    /** AI 对话 */
    const val AI_CHAT = "ai_chat"

    /** 个人中心 */
    const val PROFILE = "profile"

    /** 设置 */
    const val SETTINGS = "settings"

    /** 用户搜索；userId、userName 默认为空，userName 经 URL 编码。 */
    const val SEARCH = "search?userId={userId}&userName={userName}"

    /** 切换账号 */
    const val ACCOUNT_SWITCH = "account_switch"

    /** 添加账号：登录 */
    const val ADD_ACCOUNT_LOGIN = "add_account_login"

    /** 添加账号：注册 */
    const val ADD_ACCOUNT_REGISTER = "add_account_register"

    /** 消息中心 */
    const val NOTIFICATIONS = "notifications"

    /** 我的帖子足迹 */
    const val MY_POST_FOOTPRINTS = "my_post_footprints"

    /** 海报播种中心 */
    const val SEED_PRODUCTS = "seed_products"

    /** 海报播种 - 申请 */
    const val SEED_PRODUCT_APPLY = "seed_product_apply"

    /** 海报播种 - 服务说明 */
    const val SEED_PRODUCT_HELP_DOC = "seed_product_help_doc"

    /** 海报播种 - 我的申请 */
    const val SEED_PRODUCT_MY_APPLICATIONS = "seed_product_my_applications"

    /** 海报播种 - 我的订单 */
    const val SEED_PRODUCT_MY_ORDERS = "seed_product_my_orders"

    /** 海报播种 - 积分钱包 */
    const val SEED_PRODUCT_POINTS_WALLET = "seed_product_points_wallet"

    /** 海报播种 - 摇奖游戏 */
    const val SEED_PRODUCT_SHAKE_LOTTO = "seed_product_shake_lotto"

    /** 海报播种 - 我的奖品 */
    const val SEED_PRODUCT_MY_LOTTERY_PRIZES = "seed_product_my_lottery_prizes"

    /** 海报播种 - 商品详情 */
    const val SEED_PRODUCT_DETAIL = "seed_product_detail/{productId}"

    fun seedProductDetailRoute(productId: Int) = "seed_product_detail/$productId"

    /** 修改密码 */
    const val CHANGE_PASSWORD = "change_password"

    /**
     * Only userName is encoded. With Uri.encode, "A&B" becomes "A%26B", so the '&' cannot split
     * the query. userId goes in raw. With both defaults the result is "search?userId=&userName=".
     */
    fun searchRoute(userId: String = "", userName: String = ""): String =
        "search?userId=$userId&userName=${Uri.encode(userName)}"

    /**
     * 今日贺辞详情/编辑页；greetingId 默认 0。
     */
    const val DAILY_GREETING = "daily_greeting?greetingId={greetingId}"

    /**
     * The query key is always written, even for the default: dailyGreetingRoute() gives
     * "daily_greeting?greetingId=0".
     */
    fun dailyGreetingRoute(greetingId: Int = 0) = "daily_greeting?greetingId=$greetingId"

    // MARK: - 某用户 / 二级页面

    /**
     * 用户个人页；collectionId 默认 0。
     */
    const val USER_PROFILE = "user_profile/{userId}?collectionId={collectionId}"
    /**
     * userProfileRoute("42") gives "user_profile/42?collectionId=0". The query part is always
     * present.
     */
    fun userProfileRoute(userId: String, collectionId: Int = 0) = "user_profile/$userId?collectionId=$collectionId"

    /**
     * 用户关注 / 粉丝列表；initialTab 默认 0。
     */
    const val USER_FOLLOW_LIST = "user_follow_list/{userId}?initialTab={initialTab}"
    fun userFollowListRoute(userId: String, initialTab: Int = 0) = "user_follow_list/$userId?initialTab=$initialTab"

    /** 图文(image)/视频(video)编辑页；type 默认 image */
    const val EDIT_POST = "edit_post/{postId}?type={type}"
    fun editPostRoute(postId: String, type: String = "image") = "edit_post/$postId?type=$type"

    /** 图文/视频详情 */
    const val POST_DETAIL = "post_detail/{postId}"
    fun postDetailRoute(postId: String) = "post_detail/$postId"

    /**
     * 帖子统计；metric 默认 "views"。
     */
    const val POST_STATS = "post_stats/{postId}?metric={metric}"
    /**
     * postStatsRoute("7") gives "post_stats/7?metric=views".
     */
    fun postStatsRoute(postId: String, metric: String = "views") = "post_stats/$postId?metric=$metric"

    /** 编辑个人信息；openBio 默认 false */
    const val PROFILE_EDIT = "profile_edit?openBio={openBio}"
    /**
     * The Boolean prints as "true" or "false", the text the openBio argument is read from.
     */
    fun profileEditRoute(openBio: Boolean = false) = "profile_edit?openBio=$openBio"

    /** 个人二维码 */
    const val PROFILE_QR = "profile_qr/{userId}"
    fun profileQrRoute(userId: String) = "profile_qr/$userId"

    /** 栏目管理 */
    const val COLLECTION_MANAGEMENT = "collection_management"

    /**
     * 栏目详情。
     */
    const val COLLECTION_DETAIL = "collection_management/{collectionId}"
    /**
     * This uses the same first segment as COLLECTION_MANAGEMENT. Only the extra {collectionId}
     * segment separates the detail route from the management list.
     */
    fun collectionDetailRoute(collectionId: Int) = "collection_management/$collectionId"

    /**
     * 直播详情。
     */
    const val LIVE_DETAIL = "live_detail/{liveId}"
    fun liveDetailRoute(liveId: Int) = "live_detail/$liveId"

    /** 视频详情；可选参数仅在有值时拼入查询串。 */
    const val VIDEO_DETAIL = "video_detail/{postId}"

    /**
     * 直播列表。
     */
    const val LIVE_LIST = "live_list"
    /**
     * Only non-default values go into the query, so the reader of VIDEO_DETAIL must supply its own
     * defaults for any missing key. Example: videoDetailRoute("5", initialIndex = 2, tagId = "")
     * gives "video_detail/5?initialIndex=2&tagId=".
     */
    fun videoDetailRoute(postId: String, initialPostIds: String? = null, initialIndex: Int = 0, from: String? = null, tagId: String? = null, tagName: String? = null, userId: String? = null): String {
        val base = "video_detail/$postId"
        val extras = mutableListOf<String>()
        if (!initialPostIds.isNullOrEmpty()) {
            // 值经 URL 编码，避免其中的 `&` 等字符破坏查询串
            extras.add("initialPostIds=${java.net.URLEncoder.encode(initialPostIds, StandardCharsets.UTF_8.name())}")
        }
        // An index of 0 is left out, so the receiving side must treat a missing initialIndex as 0.
        if (initialIndex != 0) extras.add("initialIndex=$initialIndex")
        // from is appended unencoded. Any '&' or '=' in it would alter the query.
        if (!from.isNullOrEmpty()) extras.add("from=$from")
        // tagId is tested only for null, so an empty string still adds "tagId=". from and tagName
        // differ: they are skipped when empty.
        if (tagId != null) extras.add("tagId=$tagId")
        // URLEncoder uses form encoding, which turns a space into '+'. Uri.encode in searchRoute
        // gives "%20" instead.
        if (!tagName.isNullOrEmpty()) extras.add("tagName=${java.net.URLEncoder.encode(tagName, StandardCharsets.UTF_8.name())}")
        if (userId != null) extras.add("userId=$userId")
        // With no extras the result is just the base path, for example "video_detail/5", with no
        // trailing '?'.
        return if (extras.isEmpty()) base else "$base?${extras.joinToString("&")}"
    }
}
