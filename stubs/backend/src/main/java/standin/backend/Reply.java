// Backend stand-in: what a handler answers: an enveloped JSON reply, a page, raw bytes or an event stream.
package standin.backend;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public class Reply {
    public int status = 200;
    public String contentType = "application/json; charset=utf-8";
    public byte[] body = new byte[0];
    public final Map<String, String> headers = new LinkedHashMap<>();
    /** Set for a server-sent-event reply: written after the headers, outside the store lock. */
    public SseWriter stream;

    /** Writes the events of a stream. */
    public interface SseWriter {
        void write(Sse sse) throws Exception;
    }

    /** A server-sent-event stream: each send is one `data: {json}` line and a blank line, flushed. */
    public static class Sse {
        private final OutputStream out;

        public Sse(OutputStream out) {
            this.out = out;
        }

        public void send(Object data) throws IOException {
            out.write(("data: " + Json.write(data) + "\n\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
        }

        /** A raw line, e.g. "event: ping" or ": comment". */
        public void line(String line) throws IOException {
            out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
        }
    }

    // ---- envelope ----

    /** {success:true, message:"OK", data, errors:null} with status 200. */
    public static Reply ok(Object data) {
        return ok("OK", data);
    }

    public static Reply ok(String message, Object data) {
        return envelope(200, true, message, data, null);
    }

    /** The same with status 201. */
    public static Reply created(String message, Object data) {
        return envelope(201, true, message, data, null);
    }

    public static Reply envelope(int status, boolean success, String message, Object data,
                                 Map<String, List<String>> errors) {
        Map<String, Object> m = Json.obj("success", success, "message", message == null ? "" : message,
                "data", data, "errors", errors);
        return json(status, m);
    }

    public static Reply error(ApiError e) {
        return envelope(e.status, false, e.getMessage(), null, e.errors);
    }

    /** Any JSON value as the whole body (no envelope). */
    public static Reply json(int status, Object whole) {
        Reply r = new Reply();
        r.status = status;
        r.body = Json.write(whole).getBytes(StandardCharsets.UTF_8);
        return r;
    }

    // ---- pages ----

    /** One page of items (Laravel style): data = {data: [...], meta: {current_page, last_page, per_page, total}}. */
    public static Map<String, Object> pageOf(List<?> all, int page, int perPage) {
        return pageOf(all, page, perPage, x -> x);
    }

    public static <T> Map<String, Object> pageOf(List<T> all, int page, int perPage, Function<T, Object> view) {
        int total = all.size();
        int last = Math.max(1, (total + perPage - 1) / perPage);
        int from = Math.min(total, (page - 1) * perPage);
        int to = Math.min(total, from + perPage);
        List<Object> items = new ArrayList<>();
        for (T t : all.subList(from, to)) items.add(view.apply(t));
        return Json.obj("data", items,
                "meta", Json.obj("current_page", page, "last_page", last, "per_page", perPage, "total", total));
    }

    /** An enveloped page using the request's page and per_page (default perPage). */
    public static <T> Reply page(Req r, List<T> all, int defPerPage, Function<T, Object> view) {
        return ok(pageOf(all, r.page(), r.perPage(defPerPage), view));
    }

    public static Reply page(Req r, List<?> all, int defPerPage) {
        return ok(pageOf(all, r.page(), r.perPage(defPerPage)));
    }

    // ---- raw ----

    public static Reply bytes(int status, String contentType, byte[] body) {
        Reply r = new Reply();
        r.status = status;
        r.contentType = contentType;
        r.body = body;
        return r;
    }

    /** A text/event-stream reply; the writer runs after the headers are sent, without the store lock. */
    public static Reply sse(SseWriter writer) {
        Reply r = new Reply();
        r.contentType = "text/event-stream; charset=utf-8";
        r.headers.put("Cache-Control", "no-cache");
        r.stream = writer;
        return r;
    }

    public Reply header(String name, String value) {
        headers.put(name, value);
        return this;
    }

    public String text() {
        return new String(body, StandardCharsets.UTF_8);
    }
}
