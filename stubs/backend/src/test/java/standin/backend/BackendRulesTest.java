// Backend stand-in: tests of the rules the app's jobs rest on (in-process calls, no network).
package standin.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.junit.Test;

/**
 * Drives the router in-process against a fresh seeded Store for each test instance, and checks
 * status codes and JSON replies. The tests cover the wrong-password message, an SMS code that
 * registers its phone and is then refused for login, a deleted post leaving every list and
 * footprint, owner-only deletion, and a like notification. call asserts the expected status,
 * showing the reply text on a mismatch, before it parses the reply.
 */
public class BackendRulesTest {
    private final Store store = new Store();
    private final Router app = BackendServer.app(store);

    private JsonObject call(int status, String method, String path, String token, String body) throws Exception {
        Reply r = app.call(method, path, token, body);
        assertEquals(r.text(), status, r.status);
        return JsonParser.parseString(r.text()).getAsJsonObject();
    }

    private String login(String phone) throws Exception {
        return call(200, "POST", "/api/v1/auth/login", null,
                "{\"phone\":\"" + phone + "\",\"password\":\"Vision123!\"}").getAsJsonObject("data").get("token").getAsString();
    }

    private boolean listHasPost(String path, String token, int postId) throws Exception {
        for (JsonElement e : call(200, "GET", path, token, null).getAsJsonObject("data").getAsJsonArray("data")) {
            JsonObject o = e.getAsJsonObject();
            JsonObject post = o.has("post") ? o.getAsJsonObject("post") : o;
            if (post.get("id").getAsInt() == postId) return true;
        }
        return false;
    }

    @Test
    public void wrongPasswordIsRefusedWithItsMessage() throws Exception {
        JsonObject r = call(422, "POST", "/api/v1/auth/login", null, "{\"phone\":\"13800000001\",\"password\":\"nope\"}");
        assertFalse(r.get("success").getAsBoolean());
        assertEquals("账号或密码错误", r.get("message").getAsString());
    }

    @Test
    public void smsCodeWorksOnceForItsPhone() throws Exception {
        call(200, "POST", "/api/v1/auth/send-verification-code", null, "{\"phone\":\"13900000009\"}");
        String code = store.smsCodes.get("13900000009");
        String body = "{\"phone\":\"13900000009\",\"code\":\"" + code + "\",\"nickname\":\"新人\","
                + "\"password\":\"abc123\",\"password_confirmation\":\"abc123\"}";
        JsonObject reg = call(201, "POST", "/api/v1/auth/register", null, body);
        assertEquals("新人", reg.getAsJsonObject("data").getAsJsonObject("user").get("name").getAsString());
        JsonObject again = call(422, "POST", "/api/v1/auth/login", null,
                "{\"phone\":\"13900000009\",\"code\":\"" + code + "\"}");
        assertTrue(again.getAsJsonObject("errors").has("code"));
    }

    @Test
    public void deletedPostLeavesEveryList() throws Exception {
        String owner = login("13800000001");
        String other = login("13800000002");
        call(200, "GET", "/api/v1/posts/1", other, null);
        assertTrue(listHasPost("/api/v1/my/post-footprints", other, 1));
        call(200, "DELETE", "/api/v1/posts/1", owner, null);
        call(404, "GET", "/api/v1/posts/1", other, null);
        for (String path : new String[] {"/api/v1/posts?per_page=50", "/api/v1/users/1/posts", "/api/v1/collections/1/posts",
                "/api/v1/feed/following", "/api/v1/likes", "/api/v1/my/post-footprints", "/api/v1/posts?tag=旅行"}) {
            assertFalse(path, listHasPost(path, other, 1));
        }
        assertFalse(listHasPost("/api/v1/my/posts", owner, 1));
        JsonArray comments = call(200, "GET", "/api/v1/posts/2/comments", other, null)
                .getAsJsonObject("data").getAsJsonArray("data");
        assertEquals(1, comments.size());
    }

    @Test
    public void onlyTheOwnerMayDeleteAPost() throws Exception {
        JsonObject r = call(403, "DELETE", "/api/v1/posts/1", login("13800000002"), null);
        assertEquals("无权删除该作品", r.get("message").getAsString());
        call(401, "DELETE", "/api/v1/posts/1", null, null);
        call(200, "GET", "/api/v1/posts/1", null, null);
    }

    @Test
    public void likeByAnotherUserMakesANotification() throws Exception {
        String author = login("13800000002");
        call(200, "POST", "/api/v1/posts/2/like", author, null);
        call(200, "POST", "/api/v1/posts/2/like", login("13800000003"), null);
        JsonArray list = call(200, "GET", "/api/v1/notifications", author, null).getAsJsonObject("data").getAsJsonArray("data");
        assertEquals(1, list.size());
        JsonObject n = list.get(0).getAsJsonObject();
        assertEquals("like", n.get("type").getAsString());
        assertEquals(3, n.getAsJsonObject("sender").get("id").getAsInt());
        assertEquals(2, n.getAsJsonObject("data").get("post_id").getAsInt());
    }
}
