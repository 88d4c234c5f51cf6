// Backend stand-in: notifications, tags and hot tags, topics, app settings, android version and upload credentials.
package standin.backend;

import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class MiscRoutes {
    private MiscRoutes() {}

    static void register(Router r) {
        r.add("GET", "/api/v1/notifications", q -> {
            Model.User me = q.user();
            String type = q.query("type");
            List<Model.Notification> list = new ArrayList<>();
            for (int i = q.store.notifications.size() - 1; i >= 0; i--) {
                Model.Notification n = q.store.notifications.get(i);
                if (n.userId == me.id && (type == null || type.equals(n.type))) list.add(n);
            }
            return Reply.page(q, list, 20, n -> Views.notification(q.store, n));
        });

        r.add("PUT", "/api/v1/notifications/{id}/read", q -> {
            Model.User me = q.user();
            int id = q.paramInt("id");
            Model.Notification n = q.store.notifications.stream().filter(x -> x.id == id).findFirst()
                    .orElseThrow(() -> ApiError.notFound("通知不存在"));
            if (n.userId != me.id) throw ApiError.forbidden("无权操作该通知");
            n.isRead = true;
            return Reply.ok("已读", Views.notification(q.store, n));
        });

        Router.Handler readAll = q -> {
            Model.User me = q.user();
            int n = 0;
            for (Model.Notification x : q.store.notifications) {
                if (x.userId == me.id && !x.isRead) {
                    x.isRead = true;
                    n++;
                }
            }
            return Reply.ok("全部已读", Json.obj("updated", n));
        };
        r.add("PUT", "/api/v1/notifications/read-all", readAll);
        r.add("POST", "/api/v1/notifications/read-all", readAll);

        r.add("GET", "/api/v1/tags", q -> {
            String kw = q.query("keyword") == null ? q.query("q") : q.query("keyword");
            List<Model.Tag> list = new ArrayList<>();
            for (Model.Tag t : q.store.tags.values()) {
                if (kw == null || t.name.toLowerCase(Locale.ROOT).contains(kw.toLowerCase(Locale.ROOT))) list.add(t);
            }
            return Reply.page(q, list, 20, t -> Views.tag(q.store, t));
        });

        // Tags by how many posts use them (unused ones left out), at most 20.
        r.add("GET", "/api/v1/tags/hot", q -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Model.Tag t : q.store.tags.values()) {
                Map<String, Object> v = Views.tag(q.store, t);
                if ((int) v.get("use_count") > 0) list.add(v);
            }
            list.sort((a, b) -> (int) b.get("use_count") - (int) a.get("use_count"));
            return Reply.ok(list.size() > 20 ? list.subList(0, 20) : list);
        });

        r.add("GET", "/api/v1/topics", q -> {
            List<Model.Topic> list = new ArrayList<>(q.store.topics.values());
            return Reply.page(q, list, 20, Views::topic);
        });

        r.add("GET", "/api/v1/app/settings", q -> Reply.ok(Json.obj("system", Json.obj(
                "post", Json.obj("sort", q.store.setting("post_sort", "hot_score")),
                "android", q.store.settingObject("android")))));

        // The latest app version is the stand-in's setting "android_version" (-Dstandin.android.versionCode overrides).
        r.add("GET", "/api/v1/app/android-version", q -> {
            JsonObject v = q.store.settingObject("android_version").deepCopy();
            String code = System.getProperty("standin.android.versionCode");
            if (code != null) v.addProperty("version_code", Integer.parseInt(code));
            return Reply.ok(v);
        });

        r.add("GET", "/api/v1/upload/sts-credentials", q -> {
            Store s = q.store;
            Model.User me = q.user();
            String type = q.query("type") == null ? "images" : q.query("type");
            if (!type.equals("images") && !type.equals("videos")) throw ApiError.invalid("type", "type 只能是 images 或 videos");
            String day = LocalDate.now(ZoneOffset.UTC).toString().replace("-", "");
            // The key id, secret and token are random hex from the store's generator, and the
            // region is a made-up name. Unlike credentials issued by a security token service,
            // they authorize no upload. The expiration one hour ahead is only reported, and
            // nothing here checks it.
            return Reply.ok(Json.obj(
                    "access_key_id", "STS.standin" + hex(s, 8),
                    "access_key_secret", hex(s, 16),
                    "security_token", hex(s, 32),
                    "expiration", Instant.now().plusSeconds(3600).truncatedTo(java.time.temporal.ChronoUnit.SECONDS).toString(),
                    "bucket", ObjectStore.bucket(s),
                    "endpoint", ObjectStore.endpoint(s),
                    "region", "oss-standin",
                    "dir", type + "/" + day + "/" + me.id + "/",
                    "cdn_domain", null));
        });
    }

    private static String hex(Store s, int bytes) {
        byte[] b = new byte[bytes];
        s.random.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }
}
