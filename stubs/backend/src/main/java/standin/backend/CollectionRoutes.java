// Backend stand-in: collections (mine, create, rename, delete, reorder; one collection, its posts, add, remove,
// reorder) and a user's collections.
package standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class CollectionRoutes {
    private CollectionRoutes() {}

    static void register(Router r) {
        r.add("GET", "/api/v1/collections", q -> {
            Model.User me = q.user();
            return Reply.page(q, of(q.store, me.id), 20, c -> Views.collection(q.store, c));
        });

        r.add("GET", "/api/v1/users/{id}/collections", q -> {
            Model.User u = q.store.requireUser(q.paramInt("id"));
            List<Object> out = new ArrayList<>();
            for (Model.Collection c : of(q.store, u.id)) out.add(Views.collection(q.store, c));
            return Reply.ok(out);
        });

        r.add("POST", "/api/v1/collections", q -> {
            Store s = q.store;
            Model.User me = q.user();
            Model.Collection c = new Model.Collection();
            c.userId = me.id;
            fields(q, c);
            int max = 0;
            for (Model.Collection x : of(s, me.id)) max = Math.max(max, x.sortOrder);
            c.sortOrder = max + 1;
            c.createdAt = Store.now();
            c.updatedAt = c.createdAt;
            c.id = s.nextId("collections");
            s.collections.put(c.id, c);
            return Reply.created("合集已创建", Views.collection(s, c));
        });

        r.add("PUT", "/api/v1/collections/reorder", q -> {
            Model.User me = q.user();
            JsonArray items = items(q);
            Map<Integer, Integer> order = new HashMap<>();
            for (JsonElement e : items) {
                JsonObject o = e.getAsJsonObject();
                Model.Collection c = q.store.collections.get(o.get("collection_id").getAsInt());
                if (c == null) throw ApiError.notFound("合集不存在");
                if (c.userId != me.id) throw ApiError.forbidden("只能排序自己的合集");
                order.put(c.id, o.get("sort_order").getAsInt());
            }
            order.forEach((id, so) -> q.store.collections.get(id).sortOrder = so);
            return Reply.ok("排序已保存", null);
        });

        r.add("GET", "/api/v1/collections/{id}", q -> Reply.ok(Views.collection(q.store, find(q))));

        r.add("PUT", "/api/v1/collections/{id}", q -> {
            Model.Collection c = own(q);
            fields(q, c);
            c.updatedAt = Store.now();
            return Reply.ok("合集已更新", Views.collection(q.store, c));
        });

        r.add("DELETE", "/api/v1/collections/{id}", q -> {
            Model.Collection c = own(q);
            q.store.collections.remove(c.id);
            return Reply.ok("合集已删除", null);
        });

        r.add("GET", "/api/v1/collections/{id}/posts", q -> {
            Store s = q.store;
            Model.Collection c = find(q);
            int v = q.viewerId();
            List<Model.Post> list = new ArrayList<>();
            for (Integer id : c.postIds) {
                Model.Post p = s.posts.get(id);
                if (p != null && s.canSee(p, v)) list.add(p);
            }
            return Reply.page(q, list, 20, p -> Views.post(s, p, v));
        });

        Router.Handler addPost = q -> {
            Model.Collection c = own(q);
            List<Integer> ids = new ArrayList<>();
            if (q.param("postId") != null) ids.add(q.paramInt("postId"));
            else if (q.integer("post_id") != null) ids.add(q.integer("post_id"));
            else if (q.intList("post_ids") != null) ids.addAll(q.intList("post_ids"));
            if (ids.isEmpty()) throw ApiError.invalid("post_id", "请选择作品");
            for (Integer id : ids) {
                Model.Post p = q.store.requirePost(id);
                if (p.userId != c.userId) throw ApiError.forbidden("只能添加自己的作品");
            }
            for (Integer id : ids) if (!c.postIds.contains(id)) c.postIds.add(id);
            c.updatedAt = Store.now();
            return Reply.ok("已加入合集", Views.collection(q.store, c));
        };
        r.add("POST", "/api/v1/collections/{id}/posts", addPost);
        r.add("POST", "/api/v1/collections/{id}/posts/{postId}", addPost);

        r.add("DELETE", "/api/v1/collections/{id}/posts/{postId}", q -> {
            Model.Collection c = own(q);
            int postId = q.paramInt("postId");
            if (!c.postIds.remove(Integer.valueOf(postId))) throw ApiError.notFound("作品不在该合集中");
            c.updatedAt = Store.now();
            return Reply.ok("已移出合集", Views.collection(q.store, c));
        });

        r.add("PUT", "/api/v1/collections/{id}/posts/reorder", q -> {
            Model.Collection c = own(q);
            Map<Integer, Integer> order = new HashMap<>();
            for (JsonElement e : items(q)) {
                JsonObject o = e.getAsJsonObject();
                int postId = o.get("post_id").getAsInt();
                if (!c.postIds.contains(postId)) throw ApiError.invalid("items", "作品 " + postId + " 不在该合集中");
                order.put(postId, o.get("sort_order").getAsInt());
            }
            // Listed posts take their sort_order; the others keep their place after them.
            List<Integer> ids = new ArrayList<>(c.postIds);
            ids.sort(Comparator.comparingInt(id -> order.getOrDefault(id, Integer.MAX_VALUE)));
            c.postIds = ids;
            return Reply.ok("排序已保存", null);
        });
    }

    /** The user's collections by sort_order, then id. */
    static List<Model.Collection> of(Store s, int userId) {
        List<Model.Collection> out = new ArrayList<>();
        for (Model.Collection c : s.collections.values()) if (c.userId == userId) out.add(c);
        out.sort(Comparator.comparingInt((Model.Collection c) -> c.sortOrder).thenComparingInt(c -> c.id));
        return out;
    }

    private static Model.Collection find(Req q) {
        Model.Collection c = q.store.collections.get(q.paramInt("id"));
        if (c == null) throw ApiError.notFound("合集不存在");
        return c;
    }

    private static Model.Collection own(Req q) {
        Model.User me = q.user();
        Model.Collection c = find(q);
        if (c.userId != me.id) throw ApiError.forbidden("只能修改自己的合集");
        return c;
    }

    private static JsonArray items(Req q) {
        JsonArray items = q.array("items");
        if (items == null) throw ApiError.invalid("items", "items 不能为空");
        return items;
    }

    private static void fields(Req q, Model.Collection c) {
        String title = q.required("title", "请输入合集名称").trim();
        if (title.length() > 30) throw ApiError.invalid("title", "合集名称不能超过 30 个字");
        for (Model.Collection x : of(q.store, c.userId)) {
            if (x != c && x.title.equals(title)) throw ApiError.invalid("title", "已有同名合集");
        }
        c.title = title;
        if (q.has("description")) c.description = q.str("description");
        if (q.has("cover")) c.cover = q.str("cover");
    }
}
