// Backend stand-in: the whole in-memory state, started from standin/seed.json (and standin/seed2.json if present).
package standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Store {
    public static final DateTimeFormatter TS =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSSSS'Z'").withZone(ZoneOffset.UTC);

    public final SecureRandom random = new SecureRandom();
    /** The raw seed files merged by top-level key (the services of seed2.json read their own sections with seed(key)). */
    private final JsonObject seed = new JsonObject();
    private final Map<String, Integer> lastIds = new HashMap<>();

    public final Map<Integer, Model.User> users = new LinkedHashMap<>();
    public final Map<String, Integer> tokens = new HashMap<>();
    /** phone -> the one code sent to it and not used yet. */
    public final Map<String, String> smsCodes = new HashMap<>();
    public final Map<Integer, Model.Post> posts = new LinkedHashMap<>();
    public final Map<Integer, Model.Comment> comments = new LinkedHashMap<>();
    public final List<Model.Act> commentLikes = new ArrayList<>();
    public final List<Model.Act> likes = new ArrayList<>();
    public final List<Model.Act> favorites = new ArrayList<>();
    public final List<Model.Act> views = new ArrayList<>();
    public final List<Model.Follow> follows = new ArrayList<>();
    public final Map<Integer, Model.Collection> collections = new LinkedHashMap<>();
    public final List<Model.Notification> notifications = new ArrayList<>();
    public final Map<Integer, Model.Tag> tags = new LinkedHashMap<>();
    public final Map<Integer, Model.Topic> topics = new LinkedHashMap<>();
    public final Map<Integer, Map<String, Model.MetaItem>> metadata = new HashMap<>();
    public final List<Model.Record> records = new ArrayList<>();
    /** Object store: key (no leading slash) -> bytes, and its content type. */
    public final Map<String, byte[]> objects = new HashMap<>();
    public final Map<String, String> objectTypes = new HashMap<>();
    /** Stand-in settings: seed "settings" (post_sort, android_version, oss). */
    public JsonObject settings = new JsonObject();

    public Store() {
        load("standin/seed.json");
        load("standin/seed2.json");
        fill();
    }

    private void load(String resource) {
        try (InputStream in = Store.class.getClassLoader().getResourceAsStream(resource)) {
            if (in == null) return;
            JsonObject o = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                    .getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : o.entrySet()) seed.add(e.getKey(), e.getValue());
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + resource, e);
        }
    }

    /** A seed section by top-level key (from seed.json or seed2.json), or null. */
    public JsonElement seed(String key) {
        return seed.get(key);
    }

    /** A seed section read as a list of the given record class (empty when absent). */
    public <T> List<T> seedList(String key, Class<T> type) {
        List<T> out = new ArrayList<>();
        JsonElement e = seed.get(key);
        if (e != null && e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) out.add(Json.read(x, type));
        return out;
    }

    private void fill() {
        for (Model.User u : seedList("users", Model.User.class)) users.put(u.id, u);
        for (Model.Post p : seedList("posts", Model.Post.class)) posts.put(p.id, p);
        for (Model.Comment c : seedList("comments", Model.Comment.class)) comments.put(c.id, c);
        for (Model.Collection c : seedList("collections", Model.Collection.class)) collections.put(c.id, c);
        for (Model.Tag t : seedList("tags", Model.Tag.class)) tags.put(t.id, t);
        for (Model.Topic t : seedList("topics", Model.Topic.class)) topics.put(t.id, t);
        likes.addAll(seedList("likes", Model.Act.class));
        favorites.addAll(seedList("favorites", Model.Act.class));
        views.addAll(seedList("views", Model.Act.class));
        commentLikes.addAll(seedList("comment_likes", Model.Act.class));
        follows.addAll(seedList("follows", Model.Follow.class));
        notifications.addAll(seedList("notifications", Model.Notification.class));
        JsonElement s = seed.get("settings");
        if (s != null && s.isJsonObject()) settings = s.getAsJsonObject();
        seen("users", users.keySet());
        seen("posts", posts.keySet());
        seen("comments", comments.keySet());
        seen("collections", collections.keySet());
        seen("tags", tags.keySet());
        seen("topics", topics.keySet());
        for (Model.Notification n : notifications) seen("notifications", List.of(n.id));
        for (Model.Post p : posts.values()) for (Model.Media m : p.media) if (m.id != null) seen("media", List.of(m.id));
    }

    /** Makes nextId(table) start after the given ids (for records that a service loads from its seed). */
    public void seen(String table, Iterable<Integer> ids) {
        for (Integer id : ids) if (id != null) lastIds.merge(table, id, Math::max);
    }

    /** The next id of a table (1, 2, ... after the highest seeded one). */
    public int nextId(String table) {
        return lastIds.merge(table, 1, Integer::sum);
    }

    // ---- time ----

    public static String now() {
        return TS.format(Instant.now());
    }

    public static Instant parse(String ts) {
        try {
            return Instant.parse(ts);
        } catch (RuntimeException e) {
            return Instant.EPOCH;
        }
    }

    public void log(String line) {
        System.out.println("[backend stand-in] " + line);
        System.out.flush();
    }

    // ---- users and tokens ----

    public Model.User userByToken(String token) {
        if (token == null) return null;
        Integer id = tokens.get(token);
        return id == null ? null : users.get(id);
    }

    public Model.User userByPhone(String phone) {
        for (Model.User u : users.values()) if (Objects.equals(u.phone, phone)) return u;
        return null;
    }

    /** A new random token for the user. */
    public String issueToken(int userId) {
        byte[] b = new byte[24];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder(userId + "|");
        for (byte x : b) sb.append(String.format("%02x", x));
        tokens.put(sb.toString(), userId);
        return sb.toString();
    }

    public Model.User requireUser(int id) {
        Model.User u = users.get(id);
        if (u == null) throw ApiError.notFound("用户不存在");
        return u;
    }

    // ---- follows ----

    public boolean isFollowing(int follower, int followee) {
        for (Model.Follow f : follows) if (f.followerId == follower && f.followeeId == followee) return true;
        return false;
    }

    /** Users that userId follows, latest first. */
    public List<Model.User> followings(int userId) {
        List<Model.User> out = new ArrayList<>();
        for (int i = follows.size() - 1; i >= 0; i--) {
            Model.Follow f = follows.get(i);
            if (f.followerId == userId && users.containsKey(f.followeeId)) out.add(users.get(f.followeeId));
        }
        return out;
    }

    /** Users that follow userId, latest first. */
    public List<Model.User> followers(int userId) {
        List<Model.User> out = new ArrayList<>();
        for (int i = follows.size() - 1; i >= 0; i--) {
            Model.Follow f = follows.get(i);
            if (f.followeeId == userId && users.containsKey(f.followerId)) out.add(users.get(f.followerId));
        }
        return out;
    }

    // ---- acts on posts ----

    public static Model.Act findAct(List<Model.Act> acts, int userId, int postId) {
        for (Model.Act a : acts) if (a.userId == userId && a.postId == postId) return a;
        return null;
    }

    public static int countActs(List<Model.Act> acts, int postId) {
        int n = 0;
        for (Model.Act a : acts) if (a.postId == postId) n++;
        return n;
    }

    // ---- posts ----

    public Model.Post requirePost(int id) {
        Model.Post p = posts.get(id);
        if (p == null) throw ApiError.notFound("作品不存在");
        return p;
    }

    /** Whether the viewer (0 for a guest) may see the post, by its user_status. */
    public boolean canSee(Model.Post p, int viewerId) {
        if (p.userId == viewerId) return true;
        if (!"published".equals(p.status)) return false;
        switch (p.userStatus == null ? "public" : p.userStatus) {
            case "private":
                return false;
            case "users":
                return viewerId != 0 && p.visibilityUserIds != null && p.visibilityUserIds.contains((long) viewerId);
            case "level": {
                Model.User v = users.get(viewerId);
                return v != null && p.visibilityLevels != null && p.visibilityLevels.contains(v.levelid);
            }
            default:
                return true;
        }
    }

    public int commentCount(int postId) {
        int n = 0;
        for (Model.Comment c : comments.values()) if (c.postId == postId) n++;
        return n;
    }

    /** Likes, comments, favourites and views counted into one score. */
    public double hotScore(Model.Post p) {
        return countActs(likes, p.id) * 3 + commentCount(p.id) * 5 + countActs(favorites, p.id) * 4
                + countActs(views, p.id) + p.shareCount * 2;
    }

    /** Posts the user wrote that the viewer may see, latest first. */
    public List<Model.Post> postsOf(int userId, int viewerId) {
        List<Model.Post> out = new ArrayList<>();
        for (Model.Post p : posts.values()) if (p.userId == userId && canSee(p, viewerId)) out.add(p);
        out.sort((a, b) -> b.createdAt.compareTo(a.createdAt));
        return out;
    }

    /** Removes the post and everything that points at it (comments, likes, favourites, views, collection entries). */
    public void deletePost(int postId) {
        posts.remove(postId);
        List<Integer> gone = new ArrayList<>();
        for (Model.Comment c : comments.values()) if (c.postId == postId) gone.add(c.id);
        for (Integer id : gone) deleteComment(id);
        likes.removeIf(a -> a.postId == postId);
        favorites.removeIf(a -> a.postId == postId);
        views.removeIf(a -> a.postId == postId);
        for (Model.Collection c : collections.values()) c.postIds.remove(Integer.valueOf(postId));
    }

    // ---- comments ----

    public Model.Comment requireComment(int id) {
        Model.Comment c = comments.get(id);
        if (c == null) throw ApiError.notFound("评论不存在");
        return c;
    }

    /** Removes the comment, its replies and their likes. */
    public void deleteComment(int id) {
        comments.remove(id);
        commentLikes.removeIf(a -> a.postId == id);
        List<Integer> replies = new ArrayList<>();
        for (Model.Comment c : comments.values()) if (Objects.equals(c.parentId, id)) replies.add(c.id);
        for (Integer r : replies) deleteComment(r);
    }

    // ---- notifications ----

    /** Records a notification for the recipient unless the sender is the recipient. */
    public void notify(int recipientId, int senderId, String type, Integer postId, Integer commentId, String content) {
        if (recipientId == senderId || !users.containsKey(recipientId)) return;
        Model.Notification n = new Model.Notification();
        n.id = nextId("notifications");
        n.userId = recipientId;
        n.senderId = senderId;
        n.type = type;
        n.postId = postId;
        n.commentId = commentId;
        n.content = content;
        n.createdAt = now();
        notifications.add(n);
    }

    // ---- records ----

    public void record(int userId, String kind, JsonObject body) {
        Model.Record r = new Model.Record();
        r.userId = userId;
        r.kind = kind;
        r.body = body.deepCopy();
        r.at = now();
        records.add(r);
        log("recorded " + kind + " by user " + userId + ": " + body);
    }

    // ---- settings ----

    public String setting(String key, String def) {
        JsonElement e = settings.get(key);
        return e == null || e.isJsonNull() ? def : e.getAsString();
    }

    public JsonObject settingObject(String key) {
        JsonElement e = settings.get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    public JsonArray seedArray(String key) {
        JsonElement e = seed.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }
}
