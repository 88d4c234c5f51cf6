/*
 * Fixed sample data built once when the object is first accessed: a list of bloggers, a feed of
 * posts whose authors are derived from those bloggers, a signed-in user, and that user's own
 * notes. Property initializers run in declaration order, so bloggers must stay above feedPosts and
 * currentUser above profileNotes, or those lists would read uninitialized values. Feed authors are
 * turned into User objects through createUserFromBlogger; profile notes all point at the same
 * currentUser instance.
 */
package com.welbenex.vision.app.util

import com.welbenex.vision.app.data.model.Blogger
import com.welbenex.vision.app.data.model.Post
import com.welbenex.vision.app.data.model.PostMedia
import com.welbenex.vision.app.data.model.User

/**
 * 模拟数据
 * 图片使用网络占位图
 */
object MockData {
    /**
     * Avatar URL template whose %d fills the seed, so each number yields a stable, distinct image;
     * bloggers use 1 to 7 and currentUser uses 10.
     */
    private const val PLACEHOLDER_AVATAR = "https://picsum.photos/seed/avatar%d/200/200"
    private const val PLACEHOLDER_IMAGE = "https://picsum.photos/seed/img/%d/400/300"

    /**
     * Feed posts pick authors by list index, so reordering or removing entries here changes who
     * wrote each post, and an index past the end throws during initialization.
     */
    val bloggers: List<Blogger> = listOf(
        Blogger(id = "b1", nickname = "博主昵称1", avatarUrl = String.format(PLACEHOLDER_AVATAR, 1)),
        Blogger(id = "b2", nickname = "博主昵称2", avatarUrl = String.format(PLACEHOLDER_AVATAR, 2)),
        Blogger(id = "b3", nickname = "博主昵称3", avatarUrl = String.format(PLACEHOLDER_AVATAR, 3)),
        Blogger(id = "b4", nickname = "博主昵称4", avatarUrl = String.format(PLACEHOLDER_AVATAR, 4)),
        Blogger(id = "b5", nickname = "博主昵称5", avatarUrl = String.format(PLACEHOLDER_AVATAR, 5)),
        Blogger(id = "b6", nickname = "海口椰子大户", avatarUrl = String.format(PLACEHOLDER_AVATAR, 6)),
        Blogger(id = "b7", nickname = "旅游达人", avatarUrl = String.format(PLACEHOLDER_AVATAR, 7))
    )

    /**
     * Each post passes the blogger at index i together with user id i + 1, for example bloggers[5]
     * with id 6, so a blogger's user id matches its position. Each post carries one image media
     * entry whose id and post id equal the post's own id, and whose URL repeats the post's cover
     * URL.
     */
    val feedPosts: List<Post> = listOf(
        Post(1, "海甸岛的5元文昌椰青, 支持配送到家哦", "在海甸岛发现这家超级实惠的椰青店，文昌椰青只要5元一个，比外面便宜好多！", "image", "https://picsum.photos/seed/beach/400/500", status = "published", visibility = "public", likeCount = 94, createdAt = "2026-01-26T10:00:00+08:00", updatedAt = "2026-01-26T10:00:00+08:00", user = createUserFromBlogger(bloggers[5], 6), media = listOf(PostMedia(1, 1, "image", "https://picsum.photos/seed/beach/400/500"))),
        Post(2, "绝美!三亚落日餐厅推荐", "在这里看落日真的太美了！三亚海棠湾的这家餐厅，位置绝佳。", "image", "https://picsum.photos/seed/rail/400/600", status = "published", visibility = "public", likeCount = 856, createdAt = "2026-01-25T15:00:00+08:00", updatedAt = "2026-01-25T15:00:00+08:00", user = createUserFromBlogger(bloggers[6], 7), media = listOf(PostMedia(2, 2, "image", "https://picsum.photos/seed/rail/400/600"))),
        Post(3, "雾景森林徒步攻略", "这条森林徒步路线真的太棒了！清晨的雾气让整个森林都笼罩在仙境之中。", "image", "https://picsum.photos/seed/forest/400/450", status = "published", visibility = "public", likeCount = 234, createdAt = "2026-01-24T09:00:00+08:00", updatedAt = "2026-01-24T09:00:00+08:00", user = createUserFromBlogger(bloggers[0], 1), media = listOf(PostMedia(3, 3, "image", "https://picsum.photos/seed/forest/400/450"))),
        Post(4, "新手也能做的减脂餐,", "分享一些简单易做的减脂餐，营养均衡热量还低！", "image", "https://picsum.photos/seed/arch/400/550", status = "published", visibility = "public", likeCount = 1203, createdAt = "2026-01-23T14:00:00+08:00", updatedAt = "2026-01-23T14:00:00+08:00", user = createUserFromBlogger(bloggers[1], 2), media = listOf(PostMedia(4, 4, "image", "https://picsum.photos/seed/arch/400/550"))),
        Post(5, "海口周末好去处", "周末不知道去哪玩？推荐几个海口本地人才知道的小众景点！", "image", "https://picsum.photos/seed/sunset/400/480", status = "published", visibility = "public", likeCount = 567, createdAt = "2026-01-22T11:00:00+08:00", updatedAt = "2026-01-22T11:00:00+08:00", user = createUserFromBlogger(bloggers[2], 3), media = listOf(PostMedia(5, 5, "image", "https://picsum.photos/seed/sunset/400/480"))),
        Post(6, "海南特色美食合集", "来海南必吃的特色美食！清补凉、抱罗粉、文昌鸡、椰子饭、海南粉...", "image", "https://picsum.photos/seed/food/400/420", status = "published", visibility = "public", likeCount = 1892, createdAt = "2026-01-21T16:00:00+08:00", updatedAt = "2026-01-21T16:00:00+08:00", user = createUserFromBlogger(bloggers[5], 6), media = listOf(PostMedia(6, 6, "image", "https://picsum.photos/seed/food/400/420")))
    )

    /**
     * The same avatar URL fills both avatarUrl and profileAvatar; shengao, address and joinDate
     * are left null, so screens reading them must handle null.
     */
    val currentUser = User(
        id = 1,
        username = "Alex",
        nickname = "Alex",
        avatarUrl = String.format(PLACEHOLDER_AVATAR, 10),
        profileAvatar = String.format(PLACEHOLDER_AVATAR, 10),
        bio = "见面就是缘分",
        shengao = null,
        vip = true,
        fans = 45,
        follow = 21,
        liked = 64,
        goodsLikeCount = 123,
        address = null,
        joinDate = null
    )

    /**
     * Ids start at 101, above the feed ids 1 to 6, so the two lists never share an id; every note
     * uses currentUser as its author.
     */
    val profileNotes: List<Post> = listOf(
        Post(101, "记录我的省考备考经验", "记录我的省考备考经验，希望能帮助到大家。", "image", "https://picsum.photos/seed/laptop/400/300", status = "published", visibility = "public", likeCount = 45, createdAt = "2026-01-20T10:00:00+08:00", updatedAt = "2026-01-20T10:00:00+08:00", user = currentUser, media = listOf(PostMedia(101, 101, "image", "https://picsum.photos/seed/laptop/400/300"))),
        Post(102, "海岛旅行vlog", "分享我的海岛旅行vlog，记录美好的时光。", "image", "https://picsum.photos/seed/study/400/350", status = "published", visibility = "public", likeCount = 128, createdAt = "2026-01-19T14:00:00+08:00", updatedAt = "2026-01-19T14:00:00+08:00", user = currentUser, media = listOf(PostMedia(102, 102, "image", "https://picsum.photos/seed/study/400/350"))),
        Post(103, "新设备开箱", "新设备开箱，分享使用体验。", "image", "https://picsum.photos/seed/tech/400/280", status = "published", visibility = "public", likeCount = 89, createdAt = "2026-01-18T16:00:00+08:00", updatedAt = "2026-01-18T16:00:00+08:00", user = currentUser, media = listOf(PostMedia(103, 103, "image", "https://picsum.photos/seed/tech/400/280")))
    )

    /**
     * Copies the blogger's nickname into both username and nickname and its avatar into both
     * avatar fields. Counters are zero, vip is false and the optional fields are null, since
     * Blogger supplies no such data.
     */
    private fun createUserFromBlogger(blogger: Blogger, userId: Int) = User(
        id = userId,
        username = blogger.nickname,
        nickname = blogger.nickname,
        avatarUrl = blogger.avatarUrl,
        profileAvatar = blogger.avatarUrl,
        bio = null,
        shengao = null,
        vip = false,
        fans = 0,
        follow = 0,
        liked = 0,
        goodsLikeCount = 0,
        address = null,
        joinDate = null
    )
}
