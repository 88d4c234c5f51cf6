// Backend stand-in: posts (lists, detail, create, update, delete), likes, favourites, footprints, stats,
// the in-feed ad and post reports.
package standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class PostRoutes {
    private PostRoutes() {}

    private static final Set<String> STATUSES = Set.of("public", "private", "level", "users");

    static void register(Router r) {
        r.add("GET", "/api/v1/posts", q -> {
            Store s = q.store;
            int v = q.viewerId();
            List<String> ids = q.queryList("ids");
            List<Model.Post> list = new ArrayList<>();
            if (!ids.isEmpty()) {
                for (String id : ids) {
                    Model.Post p = s.posts.get(parseInt(id));
                    if (p != null && s.canSee(p, v)) list.add(p);
                }
                return Reply.page(q, list, Math.max(ids.size(), 1), p -> Views.post(s, p, v));
            }
            String tag = q.query("tag");
            Integer userId = q.query("user_id") == null ? null : parseInt(q.query("user_id"));
            for (Model.Post p : s.posts.values()) {
                if (!s.canSee(p, v)) continue;
                if (tag != null && !p.tags.contains(tag)) continue;
                if (userId != null && p.userId != userId) continue;
                list.add(p);
            }
            list = search(list, keyword(q));
            sort(s, list, q.query("sort"));
            return Reply.page(q, list, 20, p -> Views.post(s, p, v));
        });

        r.add("GET", "/api/v1/posts/{id}", q -> {
            Store s = q.store;
            Model.Post p = visiblePost(q);
            int v = q.viewerId();
            if (!"1".equals(q.query("preload")) && v != p.userId) {
                s.views.add(new Model.Act(v, p.id, Store.now()));
            }
            return Reply.ok(Views.post(s, p, v));
        });

        r.add("POST", "/api/v1/posts", q -> {
            Store s = q.store;
            Model.User me = q.user();
            Model.Post p = new Model.Post();
            p.userId = me.id;
            p.type = q.str("type") == null ? "image" : q.str("type");
            if (!p.type.equals("image") && !p.type.equals("video")) throw ApiError.invalid("type", "type 只能是 image 或 video");
            p.media = media(s, q.array("media"));
            if (p.media.isEmpty()) throw ApiError.invalid("media", "请至少上传一张图片或一个视频");
            if (p.type.equals("video") && p.media.stream().noneMatch(m -> "video".equals(m.type))) {
                throw ApiError.invalid("media", "视频作品需要一个视频");
            }
            p.userStatus = "public";
            apply(q, me, p);
            String now = Store.now();
            p.createdAt = now;
            p.updatedAt = now;
            p.publishedAt = now;
            p.id = s.nextId("posts");
            s.posts.put(p.id, p);
            List<Integer> cols = q.intList("collection_ids");
            if (cols != null) setCollections(s, me, p, cols);
            s.log("post " + p.id + " created by user " + me.id);
            return Reply.created("发布成功", Views.post(s, p, me.id));
        });

        r.add("PUT", "/api/v1/posts/{id}", q -> {
            Store s = q.store;
            Model.User me = q.user();
            Model.Post p = s.requirePost(q.paramInt("id"));
            if (p.userId != me.id) throw ApiError.forbidden("无权编辑该作品");
            if (q.array("media") != null) {
                List<Model.Media> media = media(s, q.array("media"));
                if (media.isEmpty()) throw ApiError.invalid("media", "请至少上传一张图片或一个视频");
                p.media = media;
            }
            apply(q, me, p);
            List<Integer> cols = q.intList("collection_ids");
            if (cols != null) setCollections(s, me, p, cols);
            p.updatedAt = Store.now();
            return Reply.ok("保存成功", Views.post(s, p, me.id));
        });

        r.add("DELETE", "/api/v1/posts/{id}", q -> {
            Model.User me = q.user();
            Model.Post p = q.store.requirePost(q.paramInt("id"));
            if (p.userId != me.id) throw ApiError.forbidden("无权删除该作品");
            q.store.deletePost(p.id);
            q.store.log("post " + p.id + " deleted by user " + me.id);
            return Reply.ok("删除成功", null);
        });

        r.add("POST", "/api/v1/posts/{id}/like", q -> {
            Model.User me = q.user();
            Model.Post p = visiblePost(q);
            if (Store.findAct(q.store.likes, me.id, p.id) == null) {
                q.store.likes.add(new Model.Act(me.id, p.id, Store.now()));
                q.store.notify(p.userId, me.id, "like", p.id, null, "赞了你的作品");
            }
            return Reply.ok("点赞成功", counts(q.store, p, me.id));
        });

        r.add("DELETE", "/api/v1/posts/{id}/like", q -> {
            Model.User me = q.user();
            Model.Post p = q.store.requirePost(q.paramInt("id"));
            q.store.likes.removeIf(a -> a.userId == me.id && a.postId == p.id);
            return Reply.ok("已取消点赞", counts(q.store, p, me.id));
        });

        r.add("POST", "/api/v1/posts/{id}/favorite", q -> {
            Model.User me = q.user();
            Model.Post p = visiblePost(q);
            if (Store.findAct(q.store.favorites, me.id, p.id) == null) {
                q.store.favorites.add(new Model.Act(me.id, p.id, Store.now()));
                q.store.notify(p.userId, me.id, "favorite", p.id, null, "收藏了你的作品");
            }
            return Reply.ok("收藏成功", counts(q.store, p, me.id));
        });

        r.add("DELETE", "/api/v1/posts/{id}/favorite", q -> {
            Model.User me = q.user();
            int id = q.paramInt("id");
            q.store.favorites.removeIf(a -> a.userId == me.id && a.postId == id);
            return Reply.ok("已取消收藏", null);
        });

        r.add("GET", "/api/v1/posts/{id}/favorite/check", q -> {
            Model.User me = q.user();
            Model.Post p = q.store.posts.get(q.paramInt("id"));
            boolean visible = p != null && q.store.canSee(p, me.id);
            return Reply.ok(Json.obj(
                    "favorite_exists", p != null && Store.findAct(q.store.favorites, me.id, p.id) != null,
                    "post_exists", visible,
                    "post_status", visible ? p.status : null));
        });

        r.add("GET", "/api/v1/favorites", q -> myActs(q, q.store.favorites));
        r.add("GET", "/api/v1/likes", q -> myActs(q, q.store.likes));

        r.add("GET", "/api/v1/my/posts", q -> {
            Model.User me = q.user();
            return userPosts(q, me.id);
        });

        r.add("GET", "/api/v1/users/{id}/posts", q -> userPosts(q, q.store.requireUser(q.paramInt("id")).id));

        r.add("GET", "/api/v1/feed/following", q -> {
            Store s = q.store;
            Model.User me = q.user();
            List<Model.Post> list = new ArrayList<>();
            for (Model.Post p : s.posts.values()) {
                if (s.isFollowing(me.id, p.userId) && s.canSee(p, me.id)) list.add(p);
            }
            sort(s, list, null);
            return Reply.page(q, list, 20, p -> Views.post(s, p, me.id));
        });

        // My views of other users' posts: the latest view of each post, newest first.
        r.add("GET", "/api/v1/my/post-footprints", q -> {
            Store s = q.store;
            Model.User me = q.user();
            Map<Integer, String> latest = new LinkedHashMap<>();
            for (int i = s.views.size() - 1; i >= 0; i--) {
                Model.Act a = s.views.get(i);
                if (a.userId != me.id || latest.containsKey(a.postId)) continue;
                Model.Post p = s.posts.get(a.postId);
                if (p != null && p.userId != me.id && s.canSee(p, me.id)) latest.put(a.postId, a.at);
            }
            List<Map.Entry<Integer, String>> items = new ArrayList<>(latest.entrySet());
            items.sort((a, b) -> b.getValue().compareTo(a.getValue()));
            return Reply.page(q, items, 20, e -> Json.obj("viewed_at", e.getValue(),
                    "post", Views.post(s, s.posts.get(e.getKey()), me.id)));
        });

        r.add("GET", "/api/v1/posts/{id}/stats", q -> {
            Model.Post p = ownPost(q);
            String metric = q.query("metric");
            if (metric != null) return metricReply(q, p, metric);
            Map<String, Object> out = new LinkedHashMap<>();
            for (String m : List.of("views", "likes", "favorites", "comments")) out.put(m, summary(times(q.store, p, m)));
            return Reply.ok(out);
        });

        r.add("GET", "/api/v1/posts/{id}/stats/{metric}", q -> metricReply(q, ownPost(q), q.param("metric")));

        r.add("GET", "/api/v1/posts/{id}/in-feed-ad", q -> {
            Store s = q.store;
            Model.Post p = visiblePost(q);
            JsonArray ads = s.seedArray("in_feed_ads");
            if (ads.isEmpty()) return Reply.ok(Json.obj("ad", null, "target_post", null));
            JsonObject ad = ads.get(p.id % ads.size()).getAsJsonObject();
            Model.Post target = null;
            if ("post".equals(str(ad, "cta_type"))) target = s.posts.get(parseInt(str(ad, "cta_target")));
            int v = q.viewerId();
            return Reply.ok(Json.obj("ad", ad,
                    "target_post", target == null || !s.canSee(target, v) ? null : Views.post(s, target, v)));
        });

        r.add("POST", "/api/v1/in-feed-ads/{id}/click", q -> {
            int id = q.paramInt("id");
            boolean known = false;
            for (JsonElement e : q.store.seedArray("in_feed_ads")) known |= e.getAsJsonObject().get("id").getAsInt() == id;
            if (!known) throw ApiError.notFound("广告不存在");
            JsonObject body = new JsonObject();
            body.addProperty("ad_id", id);
            q.store.record(q.viewerId(), "in_feed_ad_click", body);
            return Reply.ok("已记录", null);
        });

        r.add("POST", "/api/v1/posts/{id}/report", q -> {
            Model.User me = q.user();
            Model.Post p = q.store.requirePost(q.paramInt("id"));
            report(q, me, "post_report", "post_id", p.id);
            return Reply.ok("举报已提交", null);
        });
    }

    // ---- helpers ----

    static int parseInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static String keyword(Req q) {
        String k = q.query("q");
        if (k == null) k = q.query("search");
        if (k == null) k = q.query("keyword");
        return k;
    }

    /** Records a report body {report_type, report_reason} on a post or comment. */
    static void report(Req q, Model.User me, String kind, String idKey, int id) {
        String type = q.str("report_type", "reportType", "type");
        if (type == null || type.isBlank()) throw ApiError.invalid("report_type", "请选择举报类型");
        JsonObject body = q.body().deepCopy();
        body.addProperty(idKey, id);
        q.store.record(me.id, kind, body);
    }

    /** The post named by {id} if the viewer may see it: 404 when missing, 403 when not visible. */
    static Model.Post visiblePost(Req q) {
        Model.Post p = q.store.requirePost(q.paramInt("id"));
        if (!q.store.canSee(p, q.viewerId())) {
            if (q.viewer() == null && !"private".equals(p.userStatus)) throw ApiError.unauthorized();
            throw ApiError.forbidden("无权查看该作品");
        }
        return p;
    }

    private static Model.Post ownPost(Req q) {
        Model.User me = q.user();
        Model.Post p = q.store.requirePost(q.paramInt("id"));
        if (p.userId != me.id) throw ApiError.forbidden("只能查看自己作品的数据");
        return p;
    }

    private static Map<String, Object> counts(Store s, Model.Post p, int v) {
        return Json.obj("like_count", Store.countActs(s.likes, p.id), "favorite_count", Store.countActs(s.favorites, p.id),
                "is_liked", Store.findAct(s.likes, v, p.id) != null, "is_favorited", Store.findAct(s.favorites, v, p.id) != null);
    }

    static List<Model.Post> search(List<Model.Post> list, String keyword) {
        if (keyword == null) return list;
        String k = keyword.toLowerCase(Locale.ROOT);
        List<Model.Post> out = new ArrayList<>();
        for (Model.Post p : list) {
            String text = (p.title == null ? "" : p.title) + " " + (p.content == null ? "" : p.content) + " "
                    + String.join(" ", p.tags);
            if (text.toLowerCase(Locale.ROOT).contains(k)) out.add(p);
        }
        return out;
    }

    /** hot_score (highest first) or published_at (newest first, the default). */
    static void sort(Store s, List<Model.Post> list, String sort) {
        Comparator<Model.Post> newest = Comparator.comparing((Model.Post p) -> p.publishedAt == null ? p.createdAt : p.publishedAt)
                .reversed();
        if ("hot_score".equals(sort) || "hot".equals(sort)) {
            list.sort(Comparator.comparingDouble((Model.Post p) -> -s.hotScore(p)).thenComparing(newest));
        } else {
            list.sort(newest.thenComparing(p -> -p.id));
        }
    }

    private static Reply myActs(Req q, List<Model.Act> acts) {
        Store s = q.store;
        Model.User me = q.user();
        List<Model.Post> list = new ArrayList<>();
        for (int i = acts.size() - 1; i >= 0; i--) {
            Model.Act a = acts.get(i);
            Model.Post p = s.posts.get(a.postId);
            if (a.userId == me.id && p != null && s.canSee(p, me.id)) list.add(p);
        }
        return Reply.page(q, list, 20, p -> Views.post(s, p, me.id));
    }

    /** A user's posts the viewer may see, optionally within one collection (in its order), by tag and by keyword. */
    private static Reply userPosts(Req q, int userId) {
        Store s = q.store;
        int v = q.viewerId();
        List<Model.Post> list;
        String col = q.query("collection_id");
        if (col != null) {
            Model.Collection c = s.collections.get(parseInt(col));
            if (c == null || c.userId != userId) throw ApiError.notFound("合集不存在");
            list = new ArrayList<>();
            for (Integer id : c.postIds) {
                Model.Post p = s.posts.get(id);
                if (p != null && s.canSee(p, v)) list.add(p);
            }
        } else {
            list = s.postsOf(userId, v);
        }
        String tag = q.query("tag");
        if (tag != null) list.removeIf(p -> !p.tags.contains(tag));
        list = search(list, keyword(q));
        return Reply.page(q, list, 20, p -> Views.post(s, p, v));
    }

    /** Media items from the body: {type, url, width, height, file_size|size, mime_type, thumbnail_url, duration}. */
    private static List<Model.Media> media(Store s, JsonArray arr) {
        List<Model.Media> out = new ArrayList<>();
        if (arr == null) return out;
        for (JsonElement e : arr) {
            if (!e.isJsonObject()) continue;
            JsonObject o = e.getAsJsonObject();
            Model.Media m = new Model.Media();
            m.url = str(o, "url");
            if (m.url == null || m.url.isBlank()) throw ApiError.invalid("media", "媒体地址不能为空");
            m.id = s.nextId("media");
            m.type = str(o, "type") == null ? "image" : str(o, "type");
            m.width = intOf(str(o, "width"));
            m.height = intOf(str(o, "height"));
            String size = str(o, "file_size") != null ? str(o, "file_size") : str(o, "size");
            m.fileSize = size == null ? null : (long) Double.parseDouble(size);
            m.mimeType = str(o, "mime_type") != null ? str(o, "mime_type") : str(o, "mimeType");
            m.thumbnailUrl = str(o, "thumbnail_url") != null ? str(o, "thumbnail_url") : str(o, "thumbnailUrl");
            m.duration = str(o, "duration") == null ? null : Double.parseDouble(str(o, "duration"));
            out.add(m);
        }
        return out;
    }

    private static Integer intOf(String s) {
        return s == null ? null : (int) Double.parseDouble(s);
    }

    /** The fields of CreatePostRequest / UpdatePostRequest that are present in the body. */
    private static void apply(Req q, Model.User me, Model.Post p) {
        Store s = q.store;
        if (q.has("title")) p.title = q.str("title");
        if (q.has("content")) p.content = q.str("content");
        if (p.title != null && p.title.length() > 100) throw ApiError.invalid("title", "标题不能超过 100 个字");
        if (q.has("cover_image")) p.coverImage = q.str("cover_image");
        if (q.str("user_status") != null) {
            if (!STATUSES.contains(q.str("user_status"))) throw ApiError.invalid("user_status", "可见范围不正确");
            p.userStatus = q.str("user_status");
        }
        if (q.has("visibility_levels")) p.visibilityLevels = q.intList("visibility_levels");
        if (q.has("visibility_user_ids")) {
            List<Integer> ids = q.intList("visibility_user_ids");
            p.visibilityUserIds = null;
            if (ids != null) {
                p.visibilityUserIds = new ArrayList<>();
                for (Integer id : ids) {
                    if (!s.users.containsKey(id)) throw ApiError.invalid("visibility_user_ids", "用户 " + id + " 不存在");
                    p.visibilityUserIds.add((long) id);
                }
            }
        }
        if ("users".equals(p.userStatus) && (p.visibilityUserIds == null || p.visibilityUserIds.isEmpty())) {
            throw ApiError.invalid("visibility_user_ids", "请选择可见的用户");
        }
        if ("level".equals(p.userStatus) && (p.visibilityLevels == null || p.visibilityLevels.isEmpty())) {
            throw ApiError.invalid("visibility_levels", "请选择可见的等级");
        }
        if (q.has("location")) p.location = q.str("location");
        if (q.has("latitude")) p.latitude = q.number("latitude");
        if (q.has("longitude")) p.longitude = q.number("longitude");
        if (q.bool("allow_comment") != null) p.allowComment = q.bool("allow_comment");
        if (q.bool("allow_download") != null) p.allowDownload = q.bool("allow_download");
        List<String> tags = q.strList("tags");
        if (tags != null) {
            List<String> names = new ArrayList<>();
            for (String t : tags) {
                String name = t.trim().replaceFirst("^#", "");
                if (name.isEmpty() || names.contains(name)) continue;
                names.add(name);
                if (s.tags.values().stream().noneMatch(x -> x.name.equals(name))) {
                    Model.Tag tag = new Model.Tag();
                    tag.id = s.nextId("tags");
                    tag.name = name;
                    s.tags.put(tag.id, tag);
                }
            }
            p.tags = names;
        }
        List<Integer> topics = q.intList("topics");
        if (topics != null) {
            for (Integer id : topics) if (!s.topics.containsKey(id)) throw ApiError.invalid("topics", "话题 " + id + " 不存在");
            p.topics = new ArrayList<>(new java.util.LinkedHashSet<>(topics));
        }
    }

    /** Puts the post in exactly the given collections of its owner. */
    private static void setCollections(Store s, Model.User me, Model.Post p, List<Integer> ids) {
        for (Integer id : ids) {
            Model.Collection c = s.collections.get(id);
            if (c == null) throw ApiError.invalid("collection_ids", "合集 " + id + " 不存在");
            if (c.userId != me.id) throw ApiError.forbidden("不能把作品放进别人的合集");
        }
        Set<Integer> want = new HashSet<>(ids);
        for (Model.Collection c : s.collections.values()) {
            if (c.userId != me.id) continue;
            boolean has = c.postIds.contains(p.id);
            if (want.contains(c.id) && !has) c.postIds.add(p.id);
            if (!want.contains(c.id) && has) c.postIds.remove(Integer.valueOf(p.id));
        }
    }

    /** Times of one metric's events on the post (views by others, likes, favourites, comments). */
    private static List<Instant> times(Store s, Model.Post p, String metric) {
        List<Instant> out = new ArrayList<>();
        switch (metric) {
            case "views": for (Model.Act a : s.views) if (a.postId == p.id) out.add(Store.parse(a.at)); break;
            case "likes": for (Model.Act a : s.likes) if (a.postId == p.id) out.add(Store.parse(a.at)); break;
            case "favorites": for (Model.Act a : s.favorites) if (a.postId == p.id) out.add(Store.parse(a.at)); break;
            case "comments": for (Model.Comment c : s.comments.values()) if (c.postId == p.id) out.add(Store.parse(c.createdAt)); break;
            default: throw ApiError.invalid("metric", "metric 只能是 views、likes、favorites 或 comments");
        }
        return out;
    }

    private static Map<String, Object> summary(List<Instant> times) {
        Instant now = Instant.now();
        Instant today = java.time.LocalDate.now(java.time.ZoneOffset.UTC).atStartOfDay(java.time.ZoneOffset.UTC).toInstant();
        int t = 0, w = 0, m = 0;
        for (Instant i : times) {
            if (!i.isBefore(today)) t++;
            if (i.isAfter(now.minus(Duration.ofDays(7)))) w++;
            if (i.isAfter(now.minus(Duration.ofDays(30)))) m++;
        }
        return Json.obj("today", t, "week", w, "month", m, "all", times.size());
    }

    /** {summary, items: page of {id, created_at, content, user}} for one metric, newest first. */
    private static Reply metricReply(Req q, Model.Post p, String metric) {
        Store s = q.store;
        int v = q.viewerId();
        List<Map<String, Object>> items = new ArrayList<>();
        if ("comments".equals(metric)) {
            for (Model.Comment c : s.comments.values()) {
                if (c.postId == p.id) {
                    items.add(Json.obj("id", (long) c.id, "created_at", c.createdAt, "content", c.content,
                            "user", Views.user(s, s.users.get(c.userId), v)));
                }
            }
        } else {
            List<Model.Act> acts = "views".equals(metric) ? s.views : "likes".equals(metric) ? s.likes
                    : "favorites".equals(metric) ? s.favorites : null;
            if (acts == null) times(s, p, metric);
            for (int i = 0; i < acts.size(); i++) {
                Model.Act a = acts.get(i);
                if (a.postId != p.id) continue;
                Model.User u = s.users.get(a.userId);
                items.add(Json.obj("id", (long) i + 1, "created_at", a.at, "content", null,
                        "user", u == null ? null : Views.user(s, u, v)));
            }
        }
        items.sort((a, b) -> ((String) b.get("created_at")).compareTo((String) a.get("created_at")));
        return Reply.ok(Json.obj("summary", summary(times(s, p, metric)),
                "items", Reply.pageOf(items, q.page(), q.perPage(20))));
    }
}
