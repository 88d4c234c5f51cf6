// Backend stand-in: how records are written out (the JSON keys the app's models read), as seen by a viewer.
package standin.backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Turns the store's records into JSON-ready maps keyed as the app reads them, working out every
 * count by scanning the store's collections on each call rather than keeping totals. post nests
 * its author, media, tags, topics and the collections holding it; comment nests up to three direct
 * replies, one level deep; notification shows its sender as seen by the notified user. Each
 * *_signed key repeats the unsigned value, deleted_at is always null, and is_following and
 * is_followed_by appear only for a signed-in viewer other than the user.
 */
public final class Views {
    private Views() {}

    /** A user as the viewer (0 for a guest) sees them; follow flags only for a signed-in other viewer. */
    public static Map<String, Object> user(Store s, Model.User u, int viewerId) {
        int followers = 0, followings = 0, mutual = 0, likesGot = 0, postCount = 0;
        for (Model.Follow f : s.follows) {
            if (f.followeeId == u.id) {
                followers++;
                if (s.isFollowing(u.id, f.followerId)) mutual++;
            }
            if (f.followerId == u.id) followings++;
        }
        for (Model.Post p : s.posts.values()) {
            if (p.userId != u.id) continue;
            if (s.canSee(p, viewerId)) postCount++;
            likesGot += Store.countActs(s.likes, p.id);
        }
        Map<String, Object> m = Json.obj(
                "id", u.id,
                "name", u.name,
                "nickname", u.nickname,
                "avatar", u.avatar,
                "avatar_signed", u.avatar,
                "cover", u.cover,
                "cover_signed", u.cover,
                "cover_video", u.coverVideo,
                "cover_video_signed", u.coverVideo,
                "bio", u.bio,
                "gender", u.gender,
                "birthday", u.birthday,
                "age", age(u.birthday),
                "is_verified", u.isVerified,
                "post_count", postCount,
                "follower_count", followers,
                "following_count", followings,
                "mutual_follow_count", mutual,
                "like_count", likesGot,
                "levelid", u.levelid);
        if (viewerId != 0 && viewerId != u.id) {
            m.put("is_following", s.isFollowing(viewerId, u.id));
            m.put("is_followed_by", s.isFollowing(u.id, viewerId));
        }
        return m;
    }

    private static Integer age(String birthday) {
        if (birthday == null || birthday.length() < 10) return null;
        try {
            return java.time.Period.between(java.time.LocalDate.parse(birthday.substring(0, 10)),
                    java.time.LocalDate.now()).getYears();
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static Map<String, Object> media(Model.Media m) {
        return Json.obj(
                "id", m.id,
                "type", m.type == null ? "image" : m.type,
                "url", m.url,
                "url_signed", m.url,
                "width", m.width,
                "height", m.height,
                "file_size", m.fileSize,
                "mime_type", m.mimeType,
                "thumbnail_url", m.thumbnailUrl,
                "thumbnail_url_signed", m.thumbnailUrl,
                "duration", m.duration);
    }

    public static Map<String, Object> tag(Store s, Model.Tag t) {
        int n = 0;
        for (Model.Post p : s.posts.values()) if (p.tags.contains(t.name)) n++;
        return Json.obj("id", t.id, "name", t.name, "use_count", n);
    }

    public static Map<String, Object> topic(Model.Topic t) {
        return Json.obj("id", t.id, "name", t.name);
    }

    /** The post's cover: its own cover_image, else its first image or video thumbnail. */
    public static String cover(Model.Post p) {
        if (p.coverImage != null) return p.coverImage;
        if (p.media.isEmpty()) return null;
        Model.Media m = p.media.get(0);
        return "video".equals(m.type) && m.thumbnailUrl != null ? m.thumbnailUrl : m.url;
    }

    public static Map<String, Object> post(Store s, Model.Post p, int viewerId) {
        List<Object> media = new ArrayList<>();
        for (Model.Media m : p.media) media.add(media(m));
        List<Object> tags = new ArrayList<>();
        for (String name : p.tags) {
            for (Model.Tag t : s.tags.values()) if (t.name.equals(name)) tags.add(tag(s, t));
        }
        List<Object> topics = new ArrayList<>();
        for (Integer id : p.topics) if (s.topics.containsKey(id)) topics.add(topic(s.topics.get(id)));
        List<Object> cols = new ArrayList<>();
        for (Model.Collection c : s.collections.values()) if (c.postIds.contains(p.id)) cols.add(collection(s, c));
        String cover = cover(p);
        return Json.obj(
                "id", p.id,
                "title", p.title,
                "content", p.content,
                "type", p.type,
                "cover_image", cover,
                "cover_image_signed", cover,
                "status", p.status,
                "user_status", p.userStatus,
                "location", p.location,
                "latitude", p.latitude,
                "longitude", p.longitude,
                "allow_comment", p.allowComment,
                "allow_download", p.allowDownload,
                "view_count", Store.countActs(s.views, p.id),
                "like_count", Store.countActs(s.likes, p.id),
                "comment_count", s.commentCount(p.id),
                "favorite_count", Store.countActs(s.favorites, p.id),
                "share_count", p.shareCount,
                "hot_score", s.hotScore(p),
                "published_at", p.publishedAt,
                "created_at", p.createdAt,
                "updated_at", p.updatedAt,
                "deleted_at", null,
                "user", user(s, s.users.get(p.userId), viewerId),
                "media", media,
                "tags", tags,
                "topics", topics,
                "collections", cols,
                "is_liked", Store.findAct(s.likes, viewerId, p.id) != null,
                "is_favorited", Store.findAct(s.favorites, viewerId, p.id) != null,
                "visibility_levels", p.visibilityLevels,
                "visibility_user_ids", p.visibilityUserIds);
    }

    /** A comment; top-level ones embed their first replies (withReplies). */
    public static Map<String, Object> comment(Store s, Model.Comment c, int viewerId, boolean withReplies) {
        List<Object> replies = new ArrayList<>();
        int replyCount = 0;
        for (Model.Comment r : s.comments.values()) {
            if (!Objects.equals(r.parentId, c.id)) continue;
            replyCount++;
            if (withReplies && replies.size() < 3) replies.add(comment(s, r, viewerId, false));
        }
        Model.User to = c.replyToUserId == null ? null : s.users.get(c.replyToUserId);
        Model.Post p = s.posts.get(c.postId);
        return Json.obj(
                "id", c.id,
                "content", c.content,
                "like_count", Store.countActs(s.commentLikes, c.id),
                "reply_count", replyCount,
                "parent_id", c.parentId,
                "created_at", c.createdAt,
                "user", user(s, s.users.get(c.userId), viewerId),
                "reply_to_user", to == null ? null : user(s, to, viewerId),
                "replies", replies,
                "is_liked", Store.findAct(s.commentLikes, viewerId, c.id) != null,
                "post", p == null ? null : Json.obj("id", p.id, "title", p.title, "type", p.type));
    }

    public static Map<String, Object> collection(Store s, Model.Collection c) {
        String cover = c.cover;
        for (int i = 0; cover == null && i < c.postIds.size(); i++) {
            Model.Post p = s.posts.get(c.postIds.get(i));
            if (p != null) cover = cover(p);
        }
        int n = 0;
        for (Integer id : c.postIds) if (s.posts.containsKey(id)) n++;
        return Json.obj(
                "id", c.id,
                "user_id", c.userId,
                "title", c.title,
                "description", c.description,
                "cover", cover,
                "cover_signed", cover,
                "post_count", n,
                "sort_order", c.sortOrder,
                "created_at", c.createdAt,
                "updated_at", c.updatedAt);
    }

    public static Map<String, Object> notification(Store s, Model.Notification n) {
        Model.User sender = s.users.get(n.senderId);
        Model.Post p = n.postId == null ? null : s.posts.get(n.postId);
        String thumb = p == null ? null : cover(p);
        return Json.obj(
                "id", n.id,
                "type", n.type,
                "content", n.content,
                "is_read", n.isRead,
                "created_at", n.createdAt,
                "sender", sender == null ? null : user(s, sender, n.userId),
                "data", Json.obj("post_id", n.postId, "comment_id", n.commentId),
                "post_thumbnail", thumb,
                "post_thumbnail_signed", thumb);
    }
}
