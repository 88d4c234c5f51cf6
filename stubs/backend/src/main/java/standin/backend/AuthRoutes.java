// Backend stand-in: accounts (check phone, SMS code, register, login, current user, password, logout, deactivate)
// and the signed-in user's profile, metadata and behaviour reports.
package standin.backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

final class AuthRoutes {
    private AuthRoutes() {}

    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

    static void register(Router r) {
        r.add("POST", "/api/v1/auth/check-phone", q -> {
            String phone = q.required("phone", "请输入手机号");
            boolean exists = q.store.userByPhone(phone) != null;
            // Read as a bare CheckPhoneResponse {status, exists} by the app; the envelope keys ride along.
            return Reply.json(200, Json.obj("success", true, "message", exists ? "该手机号已注册" : "该手机号可以注册",
                    "status", true, "exists", exists, "data", Json.obj("exists", exists)));
        });

        r.add("POST", "/api/v1/auth/send-verification-code", q -> {
            String phone = phone(q);
            String code = String.format("%06d", q.store.random.nextInt(1_000_000));
            q.store.smsCodes.put(phone, code);
            q.store.log("SMS code for " + phone + ": " + code);
            return Reply.ok("验证码已发送", null);
        });

        r.add("POST", "/api/v1/auth/register", q -> {
            Store s = q.store;
            String phone = phone(q);
            if (s.userByPhone(phone) != null) throw ApiError.invalid("phone", "该手机号已注册");
            String nickname = q.required("nickname", "请输入昵称").trim();
            String password = password(q, 6);
            String code = q.required("code", "请输入验证码");
            useCode(s, phone, code);
            Model.User u = new Model.User();
            u.id = s.nextId("users");
            u.name = nickname;
            u.nickname = nickname;
            u.phone = phone;
            u.password = password;
            u.pid = q.integer("pid");
            u.createdAt = Store.now();
            s.users.put(u.id, u);
            s.log("registered user " + u.id + " (" + phone + (u.pid == null ? "" : ", inviter " + u.pid) + ")");
            return Reply.created("注册成功", Json.obj("user", Views.user(s, u, u.id), "token", s.issueToken(u.id)));
        });

        r.add("POST", "/api/v1/auth/login", q -> {
            Store s = q.store;
            Integer userId = q.integer("user_id");
            String phone = q.str("phone");
            Model.User u = userId != null ? s.users.get(userId) : phone == null ? null : s.userByPhone(phone);
            if (userId == null && (phone == null || phone.isBlank())) throw ApiError.invalid("phone", "请输入手机号");
            String code = q.str("code");
            if (code != null && q.str("password") == null) {
                if (u == null) throw ApiError.invalid("phone", "该手机号未注册");
                useCode(s, u.phone, code);
            } else {
                String password = q.required("password", "请输入密码");
                if (u == null || !password.equals(u.password)) throw ApiError.invalid("password", "账号或密码错误");
            }
            return Reply.ok("登录成功", Json.obj("user", Views.user(s, u, u.id), "token", s.issueToken(u.id)));
        });

        r.add("GET", "/api/v1/auth/user", q -> {
            Model.User u = q.user();
            return Reply.ok(Views.user(q.store, u, u.id));
        });

        Router.Handler changePassword = q -> {
            Model.User u = q.user();
            String old = q.str("old_password", "current_password");
            if (old != null && !old.equals(u.password)) throw ApiError.invalid("old_password", "原密码错误");
            u.password = password(q, 8);
            return Reply.ok("密码已修改", null);
        };
        r.add("POST", "/api/v1/auth/change-password", changePassword);
        r.add("PUT", "/api/v1/auth/change-password", changePassword);

        r.add("POST", "/api/v1/auth/logout", q -> {
            q.user();
            q.store.tokens.remove(q.token());
            return Reply.ok("已退出登录", null);
        });

        Router.Handler deactivate = q -> {
            Model.User u = q.user();
            deleteUser(q.store, u.id);
            return Reply.ok("账号已注销", null);
        };
        r.add("POST", "/api/v1/auth/deactivate", deactivate);
        r.add("DELETE", "/api/v1/auth/deactivate", deactivate);

        r.add("PUT", "/api/v1/user", q -> {
            Model.User u = q.user();
            String nickname = q.str("nickname");
            if (nickname != null) {
                if (nickname.isBlank()) throw ApiError.invalid("nickname", "昵称不能为空");
                if (nickname.length() > 20) throw ApiError.invalid("nickname", "昵称不能超过 20 个字");
                u.nickname = nickname.trim();
            }
            String birthday = q.str("birthday");
            if (birthday != null) {
                try {
                    java.time.LocalDate.parse(birthday.length() >= 10 ? birthday.substring(0, 10) : birthday);
                } catch (RuntimeException e) {
                    throw ApiError.invalid("birthday", "生日格式不正确");
                }
                u.birthday = birthday;
            }
            if (q.str("bio") != null) u.bio = q.str("bio");
            if (q.str("gender") != null) u.gender = q.str("gender");
            if (q.str("avatar") != null) u.avatar = q.str("avatar");
            if (q.str("cover") != null) u.cover = q.str("cover");
            return Reply.ok("资料已更新", Views.user(q.store, u, u.id));
        });

        r.add("GET", "/api/v1/user/metadata", q -> {
            Model.User u = q.user();
            return Reply.ok(new ArrayList<>(q.store.metadata.getOrDefault(u.id, Map.of()).values()));
        });

        r.add("PUT", "/api/v1/user/metadata", q -> {
            Model.User u = q.user();
            String key = q.required("key", "key 不能为空");
            String value = q.str("value");
            if (value == null) throw ApiError.invalid("value", "value 不能为空");
            Map<String, Model.MetaItem> items = q.store.metadata.computeIfAbsent(u.id, k -> new java.util.LinkedHashMap<>());
            Model.MetaItem item = items.get(key);
            if (item == null) {
                item = new Model.MetaItem();
                item.id = q.store.nextId("metadata");
                item.key = key;
                items.put(key, item);
            }
            item.value = value;
            item.updatedAt = Store.now();
            return Reply.ok(Json.obj("id", item.id, "key", item.key, "value", item.value, "updated_at", item.updatedAt));
        });

        r.add("POST", "/api/v1/user/behavior", q -> {
            String action = q.str("action", "action_type", "behavior_type", "event_type", "type");
            if (action == null || action.isBlank()) throw ApiError.invalid("action", "action 不能为空");
            q.store.record(q.viewerId(), "behavior", q.body());
            return Reply.ok("已记录", null);
        });
    }

    private static String phone(Req q) {
        String phone = q.required("phone", "请输入手机号").trim();
        if (!PHONE.matcher(phone).matches()) throw ApiError.invalid("phone", "手机号格式不正确");
        return phone;
    }

    private static String password(Req q, int min) {
        String password = q.required("password", "请输入密码");
        if (password.length() < min) throw ApiError.invalid("password", "密码至少 " + min + " 位");
        String confirmation = q.str("password_confirmation");
        if (confirmation != null && !confirmation.equals(password)) {
            throw ApiError.invalid("password_confirmation", "两次输入的密码不一致");
        }
        return password;
    }

    /** Accepts the code sent to this phone once; any other code (or a second use) is refused. */
    private static void useCode(Store s, String phone, String code) {
        String sent = s.smsCodes.get(phone);
        if (sent == null || !sent.equals(code.trim())) throw ApiError.invalid("code", "验证码错误或已过期");
        s.smsCodes.remove(phone);
    }

    /** Removes the user, their sessions and everything they made or did. */
    static void deleteUser(Store s, int id) {
        s.tokens.values().removeIf(v -> v == id);
        List<Integer> posts = new ArrayList<>();
        for (Model.Post p : s.posts.values()) if (p.userId == id) posts.add(p.id);
        for (Integer p : posts) s.deletePost(p);
        List<Integer> comments = new ArrayList<>();
        for (Model.Comment c : s.comments.values()) if (c.userId == id) comments.add(c.id);
        for (Integer c : comments) if (s.comments.containsKey(c)) s.deleteComment(c);
        s.likes.removeIf(a -> a.userId == id);
        s.favorites.removeIf(a -> a.userId == id);
        s.views.removeIf(a -> a.userId == id);
        s.commentLikes.removeIf(a -> a.userId == id);
        s.follows.removeIf(f -> f.followerId == id || f.followeeId == id);
        s.collections.values().removeIf(c -> c.userId == id);
        s.notifications.removeIf(n -> n.userId == id || n.senderId == id);
        s.metadata.remove(id);
        s.users.remove(id);
        s.log("deactivated user " + id);
    }
}
