// Backend stand-in: live rooms (list, detail, likes, views, comments) and the daily greeting, whose video is a
// post put into the post store so its likes, favourites and comments go through the post endpoints.
package standin.backend;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class LiveRoutes {
    private LiveRoutes() {}

    static final class Live {
        int id;
        String title;
        String description;
        String cover;
        String logo;
        Integer userId;
        String scheduledStartAt;
        Integer liveDomainId;
        String appName;
        String streamName;
        String playUrl;
        Map<String, String> playUrls;
        String status;
        Integer sortOrder;
        int likeCount;
        int viewCount;
        String createdAt;
        String updatedAt;
    }

    static final class LiveComment {
        int id;
        int liveId;
        int userId;
        String content;
        String createdAt;
    }

    static final class Ad {
        int id;
        String type;
        String title;
        String cover;
        String videoUrl;
        String linkUrl;
    }

    static final class Greeting {
        int id;
        String type;
        String checkinDate;
        String title;
        String subtitle;
        String cover;
        String preBgm;
        String postBgm;
        JsonObject videoPost;
        List<Model.Comment> featuredComments = new ArrayList<>();
        Ad patchAd;
        Ad endAd;
        transient int postId;
    }

    static void register(Router r) {
        Store st = r.store();
        Map<Integer, Live> lives = new LinkedHashMap<>();
        for (Live l : st.seedList("lives", Live.class)) lives.put(l.id, l);
        List<LiveComment> comments = st.seedList("live_comments", LiveComment.class);
        st.seen("lives", lives.keySet());
        for (LiveComment c : comments) st.seen("live_comments", List.of(c.id));

        List<Greeting> greetings = st.seedList("daily_greetings", Greeting.class);
        for (Greeting g : greetings) {
            Model.Post p = Json.read(g.videoPost, Model.Post.class);
            p.id = st.nextId("posts");
            if (p.createdAt == null) p.createdAt = g.checkinDate + "T00:00:00.000000Z";
            if (p.updatedAt == null) p.updatedAt = p.createdAt;
            if (p.publishedAt == null) p.publishedAt = p.createdAt;
            st.posts.put(p.id, p);
            g.postId = p.id;
            for (Model.Comment c : g.featuredComments) {
                c.id = st.nextId("comments");
                c.postId = p.id;
                if (c.createdAt == null) c.createdAt = p.createdAt;
                st.comments.put(c.id, c);
            }
        }

        r.add("GET", "/api/v1/lives", q -> {
            Store s = q.store;
            List<Live> list = new ArrayList<>(lives.values());
            if ("sort_order".equals(q.query("type"))) {
                list.sort(Comparator.comparing((Live l) -> l.sortOrder == null ? Integer.MAX_VALUE : l.sortOrder)
                        .thenComparing(l -> -l.id));
            } else {
                list.sort(Comparator.comparing((Live l) -> hotScore(l, comments)).reversed());
            }
            return Reply.page(q, list, 20, l -> view(s, l, comments, q.viewerId()));
        });

        r.add("GET", "/api/v1/lives/{id}", q -> Reply.ok(view(q.store, live(q, lives), comments, q.viewerId())));

        r.add("POST", "/api/v1/lives/{id}/like", q -> {
            q.user();
            Live l = live(q, lives);
            l.likeCount++;
            return Reply.ok(Json.obj("like_count", l.likeCount));
        });

        r.add("POST", "/api/v1/lives/{id}/view", q -> {
            Live l = live(q, lives);
            l.viewCount++;
            return Reply.ok(Json.obj("view_count", l.viewCount));
        });

        // The live server: /<app_name>/<stream_name>.m3u8 and its segments, for a room on air only.
        LiveStream stream = new LiveStream("standin/static/media/video1.mp4");
        r.add("GET", "/{app}/{file}", q -> {
            String app = q.param("app"), file = q.param("file");
            for (Live l : lives.values()) {
                if (!"live".equals(l.status) || !app.equals(l.appName) || l.streamName == null) continue;
                if (file.equals(l.streamName + ".m3u8")) {
                    return Reply.bytes(200, "application/vnd.apple.mpegurl",
                            stream.playlist(l.streamName).getBytes(StandardCharsets.UTF_8)).header("Cache-Control", "no-cache");
                }
                String prefix = l.streamName + "-";
                if (file.startsWith(prefix) && file.endsWith(".ts")) {
                    String n = file.substring(prefix.length(), file.length() - 3);
                    if (n.matches("\\d{1,15}") && Long.parseLong(n) < stream.finished()) {
                        return Reply.bytes(200, "video/mp2t", stream.segment(Long.parseLong(n)));
                    }
                }
            }
            throw ApiError.notFound("Not found.");
        });

        r.add("GET", "/api/v1/lives/{id}/comments", q -> {
            Live l = live(q, lives);
            List<LiveComment> list = new ArrayList<>();
            for (LiveComment c : comments) if (c.liveId == l.id) list.add(c);
            return Reply.page(q, list, 50, c -> comment(q.store, c, q.viewerId()));
        });

        r.add("POST", "/api/v1/lives/{id}/comments", q -> {
            Model.User me = q.user();
            Live l = live(q, lives);
            LiveComment c = new LiveComment();
            c.id = q.store.nextId("live_comments");
            c.liveId = l.id;
            c.userId = me.id;
            c.content = q.required("content", "请输入评论内容").trim();
            c.createdAt = Store.now();
            comments.add(c);
            return Reply.created("评论成功", comment(q.store, c, me.id));
        });

        // The greeting asked for by id, else the latest one dated today or earlier (China time); none: data null.
        r.add("GET", "/api/v1/daily-greetings/current", q -> {
            Integer id = q.query("id") == null ? null : q.queryInt("id", -1);
            String today = LocalDate.now(ZoneId.of("Asia/Shanghai")).toString();
            Greeting pick = null;
            for (Greeting g : greetings) {
                if (id != null ? g.id == id
                        : g.checkinDate.compareTo(today) <= 0
                        && (pick == null || g.checkinDate.compareTo(pick.checkinDate) > 0)) pick = g;
            }
            if (pick == null && id != null) throw ApiError.notFound("打卡内容不存在");
            return Reply.ok(pick == null ? null : greeting(q.store, pick, q.viewerId()));
        });
    }

    private static Live live(Req q, Map<Integer, Live> lives) {
        Live l = lives.get(q.paramInt("id"));
        if (l == null) throw ApiError.notFound("直播不存在");
        return l;
    }

    private static int commentCount(Live l, List<LiveComment> comments) {
        int n = 0;
        for (LiveComment c : comments) if (c.liveId == l.id) n++;
        return n;
    }

    private static double hotScore(Live l, List<LiveComment> comments) {
        return l.likeCount + l.viewCount * 2 + commentCount(l, comments) * 5;
    }

    private static Map<String, Object> view(Store s, Live l, List<LiveComment> comments, int viewerId) {
        Model.User u = l.userId == null ? null : s.users.get(l.userId);
        return Json.obj(
                "id", l.id,
                "title", l.title,
                "description", l.description,
                "cover", l.cover,
                "cover_signed", l.cover,
                "logo", l.logo,
                "logo_signed", l.logo,
                "user_id", l.userId,
                "user", u == null ? null : Views.user(s, u, viewerId),
                "scheduled_start_at", l.scheduledStartAt,
                "live_domain_id", l.liveDomainId,
                "app_name", l.appName,
                "stream_name", l.streamName,
                "play_url", l.playUrl,
                "play_urls", l.playUrls,
                "like_count", l.likeCount,
                "comment_count", commentCount(l, comments),
                "view_count", l.viewCount,
                "status", l.status,
                "sort_order", l.sortOrder,
                "hot_score", hotScore(l, comments),
                "created_at", l.createdAt,
                "updated_at", l.updatedAt,
                "is_following", u == null || viewerId == 0 ? null : s.isFollowing(viewerId, u.id));
    }

    private static Map<String, Object> comment(Store s, LiveComment c, int viewerId) {
        Model.User u = s.users.get(c.userId);
        return Json.obj("id", c.id, "live_id", c.liveId, "user_id", c.userId, "content", c.content,
                "status", "approved", "created_at", c.createdAt, "user", u == null ? null : Views.user(s, u, viewerId));
    }

    private static Map<String, Object> ad(Ad a) {
        return a == null ? null : Json.obj("id", a.id, "type", a.type, "title", a.title, "cover", a.cover,
                "cover_signed", a.cover, "video_url", a.videoUrl, "video_url_signed", a.videoUrl, "link_url", a.linkUrl);
    }

    private static Map<String, Object> greeting(Store s, Greeting g, int viewerId) {
        Model.Post p = s.posts.get(g.postId);
        List<Object> featured = new ArrayList<>();
        for (Model.Comment c : g.featuredComments) {
            if (s.comments.containsKey(c.id)) featured.add(Views.comment(s, c, viewerId, false));
        }
        return Json.obj(
                "id", g.id,
                "type", g.type,
                "checkin_date", g.checkinDate,
                "title", g.title,
                "subtitle", g.subtitle,
                "cover", g.cover,
                "cover_signed", g.cover,
                "pre_bgm", g.preBgm,
                "pre_bgm_signed", g.preBgm,
                "post_bgm", g.postBgm,
                "post_bgm_signed", g.postBgm,
                "video_post", p == null ? null : Views.post(s, p, viewerId),
                "featured_comments", featured,
                "patch_daily_greeting_ad", ad(g.patchAd),
                "end_daily_greeting_ad", ad(g.endAd));
    }
}
