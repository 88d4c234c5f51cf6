// Backend stand-in: the AI customer-service chat. No AI service can be had, so answers come from the
// knowledge entries of seed2.json ("ai_knowledge") matched against the question and the conversation so far;
// each conversation keeps its history and the answer streams in pieces as server-sent events.
package standin.backend;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

final class AiRoutes {
    private AiRoutes() {}

    static final class Entry {
        String question;
        List<String> keywords = new ArrayList<>();
        String answer;
    }

    static final class Message {
        String id;
        String conversationId;
        String query;
        String answer;
        long createdAt;
    }

    static final class Conversation {
        String id;
        int userId;
        String name;
        long createdAt;
        long updatedAt;
        final List<Message> messages = new ArrayList<>();
    }

    static void register(Router r) {
        List<Entry> knowledge = r.store().seedList("ai_knowledge", Entry.class);
        Map<String, Conversation> conversations = new LinkedHashMap<>();
        Map<String, Message> messages = new LinkedHashMap<>();

        r.add("POST", "/api/v1/ai/chat", q -> {
            int me = q.user().id;
            String query = q.str("query", "message");
            if (query == null || query.isBlank()) {
                return Reply.sse(sse -> {
                    sse.send(Json.obj("event", "connected"));
                    sse.send(Json.obj("event", "error", "message", "请输入问题"));
                });
            }
            // An id this user doesn't have (e.g. from before a restart) starts a new conversation.
            Conversation c = conversations.get(q.str("conversation_id"));
            long now = System.currentTimeMillis() / 1000;
            if (c == null || c.userId != me) {
                c = new Conversation();
                c.id = UUID.randomUUID().toString();
                c.userId = me;
                c.name = query.length() > 20 ? query.substring(0, 20) : query;
                c.createdAt = now;
                conversations.put(c.id, c);
            }
            Message m = new Message();
            m.id = UUID.randomUUID().toString();
            m.conversationId = c.id;
            m.query = query.trim();
            m.answer = answer(knowledge, c, m.query);
            m.createdAt = now;
            c.messages.add(m);
            c.updatedAt = now;
            messages.put(m.id, m);
            String convId = c.id;
            return Reply.sse(sse -> {
                sse.send(Json.obj("event", "connected", "conversation_id", convId));
                for (int i = 0; i < m.answer.length(); i += 4) {
                    String piece = m.answer.substring(i, Math.min(m.answer.length(), i + 4));
                    sse.send(Json.obj("event", "message", "answer", piece, "conversation_id", convId,
                            "message_id", m.id));
                    Thread.sleep(15);
                }
                sse.send(Json.obj("event", "message_end", "conversation_id", convId, "message_id", m.id));
            });
        });

        r.add("GET", "/api/v1/ai/messages", q -> {
            Conversation c = own(q, conversations.get(q.query("conversation_id")));
            int limit = q.queryInt("limit", 20);
            List<Object> data = new ArrayList<>();
            int from = Math.max(0, c.messages.size() - limit);
            for (Message m : c.messages.subList(from, c.messages.size())) {
                data.add(Json.obj("id", m.id, "conversation_id", m.conversationId, "query", m.query,
                        "answer", m.answer, "created_at", m.createdAt));
            }
            return Reply.ok(Json.obj("data", data, "limit", limit, "has_more", from > 0));
        });

        r.add("GET", "/api/v1/ai/conversations", q -> {
            int me = q.user().id;
            int limit = q.queryInt("limit", 20);
            List<Conversation> mine = new ArrayList<>();
            for (Conversation c : conversations.values()) if (c.userId == me) mine.add(c);
            mine.sort((a, b) -> Long.compare(b.updatedAt, a.updatedAt));
            List<Object> data = new ArrayList<>();
            for (Conversation c : mine.subList(0, Math.min(limit, mine.size()))) {
                data.add(Json.obj("id", c.id, "name", c.name, "created_at", c.createdAt, "updated_at", c.updatedAt));
            }
            return Reply.ok(Json.obj("data", data, "limit", limit, "has_more", mine.size() > limit));
        });

        // Up to three known questions not yet asked in the message's conversation.
        r.add("GET", "/api/v1/ai/suggested", q -> {
            Message m = messages.get(q.query("message_id"));
            if (m == null) throw ApiError.notFound("消息不存在");
            Conversation c = own(q, conversations.get(m.conversationId));
            List<String> out = new ArrayList<>();
            for (Entry e : knowledge) {
                boolean asked = false;
                for (Message x : c.messages) asked |= x.query.equals(e.question) || x.answer.endsWith(e.answer);
                if (!asked && out.size() < 3) out.add(e.question);
            }
            return Reply.ok(out);
        });

        r.add("POST", "/api/v1/ai/text-to-audio", q -> {
            q.user();
            return Reply.bytes(200, "audio/wav", wav(q.required("text", "请提供要朗读的文字")));
        });
    }

    private static Conversation own(Req q, Conversation c) {
        if (c == null || c.userId != q.user().id) throw ApiError.notFound("会话不存在");
        return c;
    }

    /**
     * The entry whose keywords the question names most; a question naming none (a follow-up like "然后呢")
     * is matched with the conversation's earlier questions, latest first.
     */
    static String answer(List<Entry> knowledge, Conversation c, String query) {
        Entry hit = match(knowledge, query);
        String prefix = "";
        for (int i = c.messages.size() - 1; hit == null && i >= 0; i--) {
            hit = match(knowledge, c.messages.get(i).query);
            prefix = "接着您前面问的「" + c.messages.get(i).query + "」：";
        }
        if (hit != null) return prefix + hit.answer;
        List<String> known = new ArrayList<>();
        for (Entry e : knowledge.subList(0, Math.min(3, knowledge.size()))) known.add(e.question);
        return "关于「" + query + "」，我暂时没有找到相关说明。您可以换个问法，或者问我：" + String.join("；", known) + "。";
    }

    private static Entry match(List<Entry> knowledge, String text) {
        String t = text.toLowerCase(Locale.ROOT);
        Entry best = null;
        int bestScore = 0;
        for (Entry e : knowledge) {
            int score = 0;
            for (String k : e.keywords) if (t.contains(k.toLowerCase(Locale.ROOT))) score++;
            if (score > bestScore) {
                best = e;
                bestScore = score;
            }
        }
        return best;
    }

    /** 8 kHz 8-bit mono PCM: a 0.1 s tone per character (pitch from the character), silence for spaces and punctuation. */
    static byte[] wav(String text) {
        int rate = 8000, perChar = rate / 10;
        ByteArrayOutputStream pcm = new ByteArrayOutputStream();
        for (int cp : text.codePoints().toArray()) {
            boolean voiced = Character.isLetterOrDigit(cp);
            double freq = 220 + (cp % 24) * 20;
            for (int i = 0; i < perChar; i++) {
                double fade = Math.min(1.0, Math.min(i, perChar - i) / 80.0);
                pcm.write(voiced ? (int) (128 + 60 * fade * Math.sin(2 * Math.PI * freq * i / rate)) : 128);
            }
        }
        byte[] data = pcm.toByteArray();
        ByteBuffer b = ByteBuffer.allocate(44 + data.length).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + data.length).put("WAVE".getBytes());
        b.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate)
                .putShort((short) 1).putShort((short) 8);
        b.put("data".getBytes()).putInt(data.length).put(data);
        return b.array();
    }
}
