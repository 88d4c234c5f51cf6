/*
 * Builds WeChat link-card shares and copyable links for five kinds of content: posts, user
 * profiles, live rooms, seed products and greetings. Each kind has a URL builder that appends the
 * sharing user's id as the mid query parameter. A private builder wraps that URL in a UMWeb with a
 * title, a description and an optional thumbnail, and public entry points hand the card to Umeng's
 * ShareAction for WeChat friends (WEIXIN) or Moments (WEIXIN_CIRCLE). Copy methods call the same
 * URL builder, so a copied link matches the shared card, and the object keeps no mutable state.
 */
package com.welbenex.vision.app.share

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import com.welbenex.vision.app.data.model.Live
import com.welbenex.vision.app.data.model.Post
import com.welbenex.vision.app.data.model.SeedProduct
import com.welbenex.vision.app.data.model.User
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb

/**
 * 微信好友 / 微信朋友圈分享工具。
 *
 * 分享内容统一为“链接卡片”。
 */
object UmengWeChatShare {

    /**
     * Greeting description used for friends when the subtitle is blank. It is also the Moments
     * fallback if the quote pool yields nothing.
     */
    private const val GREETING_DEFAULT_DESCRIPTION = "点击查看今日打卡内容"
    private const val LIVE_DEFAULT_DESCRIPTION = "点击查看直播"
    private const val LIVE_DEFAULT_TITLE = ""
    private const val SEED_PRODUCT_DEFAULT_DESCRIPTION = "点击查看好物详情"
    /**
     * Ten quotes, one picked at random for each Moments greeting share that has no subtitle, so
     * two shares of the same greeting can carry different text.
     */
    private val MOMENTS_POSITIVE_QUOTES = listOf(
        "今天也要把笑容留给自己",
        "每一步都算数，慢慢来也很棒",
        "向阳而生，终会光芒万丈",
        "把平凡日子过成闪亮星光",
        "你努力的样子真的很迷人",
        "先完成，再完美，继续前进",
        "愿你眼里有光，心中有梦",
        "保持热爱，奔赴下一场山海",
        "再坚持一下，好运正在路上",
        "你比想象中更有力量"
    )
    /**
     * 分享给微信好友。
     */
    fun sharePostToWeChat(activity: Activity, post: Post, currentUserId: Int?) {
        // A new card is built on every call. The friends and Moments variants differ only in the
        // platform passed to setPlatform.
        val umWeb = buildWebShare(activity, post, currentUserId)

        // No callback is set, so the caller gets no notice of success, error or cancel.
        ShareAction(activity)
            .setPlatform(SHARE_MEDIA.WEIXIN)
            .withMedia(umWeb)
            .share()
    }

    /**
     * 分享到朋友圈。
     */
    fun sharePostToWeChatMoments(activity: Activity, post: Post, currentUserId: Int?) {
        val umWeb = buildWebShare(activity, post, currentUserId)

        ShareAction(activity)
            .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
            .withMedia(umWeb)
            .share()
    }

    fun getPostShareUrl(post: Post, currentUserId: Int?): String {
        val base = ""
        // A null currentUserId gives an empty mid. For example, post 42 shared by user 7 ends in
        // /share/post?id=42&mid=7, while an anonymous share ends in &mid=.
        val mid = currentUserId?.toString().orEmpty()
        return "$base/share/post?id=${post.id}&mid=$mid"
    }

    fun copyPostShareLink(context: Context, post: Post, currentUserId: Int?) {
        val url = getPostShareUrl(post, currentUserId)
        // The clip label only tags the entry. The clip text is the same URL that buildWebShare
        // puts in the card.
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("post_share", url))
    }

    private fun buildWebShare(activity: Activity, post: Post, currentUserId: Int?): UMWeb {
        val shareUrl = getPostShareUrl(post, currentUserId)
        val umWeb = UMWeb(shareUrl)
        // Null or blank titles become empty. A blank description falls back to the generic text.
        umWeb.title = post.title?.takeIf { it.isNotBlank() } ?: ""
        umWeb.description = post.description.takeIf { it.isNotBlank() } ?: "点击查看详情"

        // The thumbnail uses imageUrl first, then the first entry of images. If both are blank or
        // images is empty, the result is empty and the card is shared without an image.
        val thumbUrl = post.imageUrl.takeIf { it.isNotBlank() }
            ?: post.images.firstOrNull()
            .orEmpty()

        if (thumbUrl.isNotBlank()) {
            umWeb.setThumb(UMImage(activity, thumbUrl))
        }
        return umWeb
    }

    // ---------- 用户主页分享 ----------

    fun shareProfileToWeChat(activity: Activity, user: User, currentUserId: Int?) {
        val umWeb = buildProfileWebShare(activity, user, currentUserId)
        ShareAction(activity).setPlatform(SHARE_MEDIA.WEIXIN).withMedia(umWeb).share()
    }

    fun shareProfileToWeChatMoments(activity: Activity, user: User, currentUserId: Int?) {
        val umWeb = buildProfileWebShare(activity, user, currentUserId)
        ShareAction(activity).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).withMedia(umWeb).share()
    }

    fun getProfileShareUrl(profileUserId: Int, currentUserId: Int?): String {
        val base = "https://profiles.app.example/u/"
        // The mid rule matches the post URL. For example, profile 15 with a null current user ends
        // in 15?mid=.
        val mid = currentUserId?.toString().orEmpty()
        return "$base$profileUserId?mid=$mid"
    }

    fun copyProfileShareLink(context: Context, profileUserId: Int, currentUserId: Int?) {
        val url = getProfileShareUrl(profileUserId, currentUserId)
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("profile_share", url))
    }

    private fun buildProfileWebShare(activity: Activity, user: User, currentUserId: Int?): UMWeb {
        val shareUrl = getProfileShareUrl(user.id, currentUserId)
        // The title takes the nickname, then the name, then an empty string, skipping null or
        // blank values at each step.
        val nickName = user.nickname?.takeIf { it.isNotBlank() }
            ?: user.name.takeIf { it.isNotBlank() } ?: ""
        val title = "$nickName"

        val umWeb = UMWeb(shareUrl)
        umWeb.title = title
        umWeb.description = user.bio?.takeIf { it.isNotBlank() } ?: "点击查看详情"

        // Only null falls through to the next choice. A blank but non-null avatarSigned is not
        // replaced by avatar, so no thumbnail is set in that case.
        val avatarUrl = user.avatarSigned ?: user.avatar ?: ""
        if (avatarUrl.isNotBlank()) {
            umWeb.setThumb(UMImage(activity, avatarUrl))
        }
        return umWeb
    }

    // ---------- 直播间分享 ----------

    fun getLiveShareUrl(liveId: Int, currentUserId: Int?): String {
        val base = ""
        val mid = currentUserId?.toString().orEmpty()
        return "$base/share/live?id=$liveId&mid=$mid"
    }

    /**
     * Unlike greetings, live shares report no result to the caller.
     */
    fun shareLiveToWeChat(activity: Activity, live: Live, currentUserId: Int?) {
        val umWeb = buildLiveWebShare(activity, live, currentUserId)
        ShareAction(activity).setPlatform(SHARE_MEDIA.WEIXIN).withMedia(umWeb).share()
    }

    fun shareLiveToWeChatMoments(activity: Activity, live: Live, currentUserId: Int?) {
        val umWeb = buildLiveWebShare(activity, live, currentUserId)
        ShareAction(activity).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).withMedia(umWeb).share()
    }

    fun copyLiveShareLink(context: Context, liveId: Int, currentUserId: Int?) {
        val url = getLiveShareUrl(liveId, currentUserId)
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("live_share", url))
    }

    private fun buildLiveWebShare(activity: Activity, live: Live, currentUserId: Int?): UMWeb {
        val shareUrl = getLiveShareUrl(live.id, currentUserId)
        val umWeb = UMWeb(shareUrl)
        umWeb.title = live.title?.takeIf { it.isNotBlank() } ?: LIVE_DEFAULT_TITLE
        umWeb.description = live.description?.takeIf { it.isNotBlank() } ?: LIVE_DEFAULT_DESCRIPTION

        // Follows the avatar rule: coverSigned wins whenever it is non-null, even if it is blank.
        val coverUrl = live.coverSigned ?: live.cover ?: ""
        if (coverUrl.isNotBlank()) {
            umWeb.setThumb(UMImage(activity, coverUrl))
        }
        return umWeb
    }

    // ---------- 种草好物分享 ----------

    fun getSeedProductShareUrl(productId: Int, currentUserId: Int?): String {
        val base = ""
        val mid = currentUserId?.toString().orEmpty()
        return "$base/share/seed-product?id=$productId&mid=$mid"
    }

    fun shareSeedProductToWeChat(activity: Activity, product: SeedProduct, currentUserId: Int?) {
        val umWeb = buildSeedProductWebShare(activity, product, currentUserId)
        ShareAction(activity).setPlatform(SHARE_MEDIA.WEIXIN).withMedia(umWeb).share()
    }

    fun shareSeedProductToWeChatMoments(activity: Activity, product: SeedProduct, currentUserId: Int?) {
        val umWeb = buildSeedProductWebShare(activity, product, currentUserId)
        ShareAction(activity).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).withMedia(umWeb).share()
    }

    fun copySeedProductShareLink(context: Context, productId: Int, currentUserId: Int?) {
        val url = getSeedProductShareUrl(productId, currentUserId)
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("seed_product_share", url))
    }

    private fun buildSeedProductWebShare(activity: Activity, product: SeedProduct, currentUserId: Int?): UMWeb {
        val shareUrl = getSeedProductShareUrl(product.id, currentUserId)
        val umWeb = UMWeb(shareUrl)
        umWeb.title = product.title.takeIf { it.isNotBlank() } ?: ""
        // The description is always the fixed default and takes nothing from the product.
        umWeb.description = SEED_PRODUCT_DEFAULT_DESCRIPTION

        // picSigned is preferred over pic, and only a null value falls through.
        val picUrl = product.picSigned ?: product.pic ?: ""
        if (picUrl.isNotBlank()) {
            umWeb.setThumb(UMImage(activity, picUrl))
        }
        return umWeb
    }

    // ---------- 问候分享 ----------

    fun getGreetingShareUrl(greetingId: Int, currentUserId: Int?): String {
        val base = ""
        val mid = currentUserId?.toString().orEmpty()
        // Greeting links use /greetings/<id> rather than the /share/ path used by the other kinds.
        // The mid rule is the same.
        return "$base/greetings/$greetingId?mid=$mid"
    }

    fun shareGreetingToWeChat(
        activity: Activity,
        greetingId: Int,
        title: String?,
        subtitle: String?,
        thumbnailUrl: String?,
        currentUserId: Int?,
        onSuccess: (() -> Unit)? = null
    ) {
        // Passing false selects the subtitle-or-default description. The Moments variant passes
        // true to get the random-quote fallback.
        val umWeb = buildGreetingWebShare(activity, greetingId, title, subtitle, thumbnailUrl, currentUserId, false)
        shareGreeting(activity, SHARE_MEDIA.WEIXIN, umWeb, onSuccess)
    }

    fun shareGreetingToWeChatMoments(
        activity: Activity,
        greetingId: Int,
        title: String?,
        subtitle: String?,
        thumbnailUrl: String?,
        currentUserId: Int?,
        onSuccess: (() -> Unit)? = null
    ) {
        val umWeb = buildGreetingWebShare(activity, greetingId, title, subtitle, thumbnailUrl, currentUserId, true)
        shareGreeting(activity, SHARE_MEDIA.WEIXIN_CIRCLE, umWeb, onSuccess)
    }

    /**
     * Shared by both greeting entry points. It is the only share path in the object that registers
     * a listener.
     */
    private fun shareGreeting(
        activity: Activity,
        platform: SHARE_MEDIA,
        umWeb: UMWeb,
        onSuccess: (() -> Unit)?
    ) {
        ShareAction(activity)
            .setPlatform(platform)
            .withMedia(umWeb)
            .setCallback(object : UMShareListener {
                override fun onStart(platform: SHARE_MEDIA?) {}
                // onSuccess runs only from onResult. onStart, onError and onCancel do nothing, so
                // a caller cannot tell a failure or cancel from no reply.
                override fun onResult(platform: SHARE_MEDIA?) { onSuccess?.invoke() }
                override fun onError(platform: SHARE_MEDIA?, t: Throwable?) {}
                override fun onCancel(platform: SHARE_MEDIA?) {}
            })
            .share()
    }

    fun copyGreetingShareLink(context: Context, greetingId: Int, currentUserId: Int?) {
        val url = getGreetingShareUrl(greetingId, currentUserId)
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("greeting_share", url))
    }

    private fun buildGreetingWebShare(
        activity: Activity,
        greetingId: Int,
        title: String?,
        subtitle: String?,
        thumbnailUrl: String?,
        currentUserId: Int?,
        isMoments: Boolean
    ): UMWeb {
        val shareUrl = getGreetingShareUrl(greetingId, currentUserId)
        val umWeb = UMWeb(shareUrl)
        umWeb.title = title?.takeIf { it.isNotBlank() } ?: ""
        // Friends and Moments differ only in how a missing subtitle is filled: a random quote for
        // Moments, the fixed default for friends.
        umWeb.description = if (isMoments) {
            resolveMomentsGreetingDescription(subtitle)
        } else {
            subtitle?.takeIf { it.isNotBlank() } ?: GREETING_DEFAULT_DESCRIPTION
        }
        // A single isNullOrBlank check covers both a null and a blank thumbnail URL, since the
        // parameter is nullable here.
        if (!thumbnailUrl.isNullOrBlank()) {
            umWeb.setThumb(UMImage(activity, thumbnailUrl))
        }
        return umWeb
    }

    // 朋友圈未提供副标题时，随机选用一句正能量文案
    private fun resolveMomentsGreetingDescription(subtitle: String?): String {
        // A non-blank subtitle is returned at once, so a random quote is drawn only when the
        // subtitle is null or blank.
        subtitle?.takeIf { it.isNotBlank() }?.let { return it }
        // randomOrNull returns null only for an empty list. With ten quotes, the default is
        // reached only if the pool is emptied.
        return MOMENTS_POSITIVE_QUOTES.randomOrNull() ?: GREETING_DEFAULT_DESCRIPTION
    }
}
