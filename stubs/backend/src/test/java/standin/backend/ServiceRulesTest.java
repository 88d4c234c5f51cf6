// Backend stand-in: tests of the services' rules (wallet transfer, lottery draw and prizes, the AI chat stream, live streams).
package standin.backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Builds a fresh Store and router before each test and signs users in by issuing tokens directly,
 * adding a bare user for an id that is not seeded. The tests check wallet transfers (a refusal
 * leaves the balance unchanged, and a 200-point transfer logs -200 and +195), a draw refused for
 * lack of points, and owner-only shipping addresses. They also check that the streamed chat parts
 * join into the saved answer, and that a live playlist has no end tag and serves segments sized in
 * 188-byte packets.
 */
public class ServiceRulesTest {
    private Store s;
    private Router r;

    @Before
    public void setUp() {
        s = new Store();
        r = BackendServer.app(s);
    }

    private String login(int userId) {
        if (!s.users.containsKey(userId)) {
            Model.User u = new Model.User();
            u.id = userId;
            u.name = "u" + userId;
            s.users.put(userId, u);
        }
        return s.issueToken(userId);
    }

    private static JsonObject json(Reply reply) {
        return JsonParser.parseString(reply.text()).getAsJsonObject();
    }

    private String balance(String token) throws Exception {
        return json(r.call("GET", "/api/v1/seed-points-wallet", token, null))
                .getAsJsonObject("data").get("balance").getAsString();
    }

    @Test
    public void transferBeyondBalanceIsRefusedAndATransferMovesBothLogs() throws Exception {
        String t1 = login(1);
        String before = balance(t1);
        Reply refused = r.call("POST", "/api/v1/seed-points-wallet/transfer", t1, "{\"points\":\"100000\"}");
        assertEquals(422, refused.status);
        assertEquals(before, balance(t1));

        Reply ok = r.call("POST", "/api/v1/seed-points-wallet/transfer", t1, "{\"points_amount\":200,\"to_user_id\":2}");
        assertEquals(200, ok.status);
        JsonObject d = json(ok).getAsJsonObject("data");
        assertEquals("195.00000000", d.get("credit").getAsString());
        String top1 = json(r.call("GET", "/api/v1/seed-points-wallet/logs", t1, null))
                .getAsJsonObject("data").getAsJsonArray("data").get(0).getAsJsonObject().get("change").getAsString();
        String top2 = json(r.call("GET", "/api/v1/seed-points-wallet/logs", login(2), null))
                .getAsJsonObject("data").getAsJsonArray("data").get(0).getAsJsonObject().get("change").getAsString();
        assertEquals("-200.00000000", top1);
        assertEquals("+195.00000000", top2);
    }

    @Test
    public void drawWithoutEnoughPointsIsRefused() throws Exception {
        String t3 = login(3);
        Reply reply = r.call("POST", "/api/v1/lottery-activities/1/draw", t3, null);
        assertEquals(422, reply.status);
        assertEquals(false, json(reply).get("success").getAsBoolean());
        assertEquals("0.00000000", balance(t3));
    }

    @Test
    public void shippingAddressOnSomeoneElsesPrizeIsRefused() throws Exception {
        String body = "{\"shipping_address\":\"上海市某路 1 号\"}";
        assertEquals(403, r.call("PUT", "/api/v1/lottery-records/1", login(2), body).status);
        Reply own = r.call("PUT", "/api/v1/lottery-records/1", login(1), body);
        assertEquals(200, own.status);
        assertEquals("上海市某路 1 号", json(own).getAsJsonObject("data").get("shipping_address").getAsString());
    }

    @Test
    public void chatStreamEndsWithMessageEndAndTheConversationId() throws Exception {
        String t1 = login(1);
        Reply reply = r.call("POST", "/api/v1/ai/chat", t1, "{\"query\":\"积分怎么划转到商城？\"}");
        String[] events = reply.text().trim().split("\n\n");
        JsonObject last = JsonParser.parseString(events[events.length - 1].substring(6)).getAsJsonObject();
        assertEquals("message_end", last.get("event").getAsString());
        String convId = last.get("conversation_id").getAsString();
        StringBuilder answer = new StringBuilder();
        for (String e : events) {
            JsonObject o = JsonParser.parseString(e.substring(6)).getAsJsonObject();
            if (o.get("event").getAsString().equals("message")) answer.append(o.get("answer").getAsString());
        }
        JsonObject saved = json(r.call("GET", "/api/v1/ai/messages?conversation_id=" + convId + "&limit=20", t1, null))
                .getAsJsonObject("data").getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals(saved.get("answer").getAsString(), answer.toString());
        assertTrue(answer.toString().contains("手续费"));
    }

    @Test
    public void aRoomOnAirPlaysALivePlaylistOfTransportStreamSegments() throws Exception {
        String url = json(r.call("GET", "/api/v1/lives/1", null, null)).getAsJsonObject("data").get("play_url").getAsString();
        assertEquals("https://live.app.example/live/spring-market.m3u8", url);
        String playlist = r.call("GET", "/live/spring-market.m3u8", null, null).text();
        assertTrue(playlist.startsWith("#EXTM3U") && !playlist.contains("#EXT-X-ENDLIST"));
        String segment = playlist.lines().filter(l -> l.endsWith(".ts")).findFirst().orElseThrow();
        byte[] ts = r.call("GET", "/live/" + segment, null, null).body;
        assertEquals(0, ts.length % 188);
        assertEquals(0x47, ts[0]);
        assertEquals(0, (ts[1] & 0x1F) << 8 | ts[2] & 0xFF);
        assertEquals(0, ts[5]); // PAT
    }
}
