// Backend stand-in: other users (profile, batch), followers and followings, follow and unfollow, visibility users.
package standin.backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

final class PeopleRoutes {
    private PeopleRoutes() {}

    static void register(Router r) {
        r.add("GET", "/api/v1/users/{id}", q -> {
            Model.User u = q.store.requireUser(q.paramInt("id"));
            return Reply.ok(Views.user(q.store, u, q.viewerId()));
        });

        r.add("GET", "/api/v1/users/batch", q -> {
            List<Object> out = new ArrayList<>();
            for (String id : q.queryList("ids")) {
                try {
                    Model.User u = q.store.users.get(Integer.parseInt(id));
                    if (u != null) out.add(Views.user(q.store, u, q.viewerId()));
                } catch (NumberFormatException ignored) {
                    // not an id
                }
            }
            return Reply.ok(out);
        });

        r.add("GET", "/api/v1/users/{id}/followers", q -> {
            Model.User u = q.store.requireUser(q.paramInt("id"));
            int v = q.viewerId();
            return Reply.page(q, q.store.followers(u.id), 20, x -> Views.user(q.store, x, v));
        });

        r.add("GET", "/api/v1/users/{id}/followings", q -> {
            Model.User u = q.store.requireUser(q.paramInt("id"));
            int v = q.viewerId();
            return Reply.page(q, q.store.followings(u.id), 20, x -> Views.user(q.store, x, v));
        });

        r.add("POST", "/api/v1/users/{id}/follow", q -> {
            Model.User me = q.user();
            Model.User u = q.store.requireUser(q.paramInt("id"));
            if (u.id == me.id) throw ApiError.invalid("user_id", "不能关注自己");
            if (!q.store.isFollowing(me.id, u.id)) {
                Model.Follow f = new Model.Follow();
                f.followerId = me.id;
                f.followeeId = u.id;
                f.at = Store.now();
                q.store.follows.add(f);
                q.store.notify(u.id, me.id, "follow", null, null, "关注了你");
            }
            return Reply.ok("关注成功", Views.user(q.store, u, me.id));
        });

        r.add("DELETE", "/api/v1/users/{id}/follow", q -> {
            Model.User me = q.user();
            Model.User u = q.store.requireUser(q.paramInt("id"));
            q.store.follows.removeIf(f -> f.followerId == me.id && f.followeeId == u.id);
            return Reply.ok("已取消关注", Views.user(q.store, u, me.id));
        });

        r.add("GET", "/api/v1/my/followings", q -> {
            Model.User me = q.user();
            return Reply.page(q, q.store.followings(me.id), 20, x -> Views.user(q.store, x, me.id));
        });

        // Users a post can be made visible to: my followers (default), followings or mutual follows, by name.
        r.add("GET", "/api/v1/my/visibility-users", q -> {
            Model.User me = q.user();
            String type = q.query("type") == null ? "followers" : q.query("type");
            List<Model.User> list;
            switch (type) {
                case "followers":
                    list = q.store.followers(me.id);
                    break;
                case "followings":
                case "following":
                    list = q.store.followings(me.id);
                    break;
                case "mutual":
                case "friends":
                    list = new ArrayList<>();
                    for (Model.User u : q.store.followings(me.id)) if (q.store.isFollowing(u.id, me.id)) list.add(u);
                    break;
                default:
                    throw ApiError.invalid("type", "type 只能是 followers、followings 或 mutual");
            }
            String kw = q.query("q") == null ? q.query("keyword") : q.query("q");
            if (kw != null) {
                String k = kw.toLowerCase(Locale.ROOT);
                list.removeIf(u -> !(u.name + " " + (u.nickname == null ? "" : u.nickname) + " " + u.id)
                        .toLowerCase(Locale.ROOT).contains(k));
            }
            return Reply.page(q, list, 20, x -> Views.user(q.store, x, me.id));
        });
    }
}
