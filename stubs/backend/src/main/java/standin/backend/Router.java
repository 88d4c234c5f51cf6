// Backend stand-in: routes "METHOD /path/{param}" to handlers and turns their results and errors into replies.
package standin.backend;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class Router {
    /** A route's work: return a Reply or throw an ApiError. */
    public interface Handler {
        Reply handle(Req r) throws Exception;
    }

    private static final class Route {
        final String method;
        final String[] parts;
        final int literals;
        final Handler handler;

        Route(String method, String pattern, Handler handler) {
            this.method = method;
            this.parts = pattern.split("/");
            int n = 0;
            for (String p : parts) if (!p.startsWith("{")) n++;
            this.literals = n;
            this.handler = handler;
        }
    }

    private final List<Route> routes = new ArrayList<>();
    private final Store store;

    public Router(Store store) {
        this.store = store;
    }

    public Store store() {
        return store;
    }

    /** Registers a handler: add("GET", "/api/v1/posts/{id}", r -> ...). The store lock is held while it runs. */
    public Router add(String method, String pattern, Handler handler) {
        routes.add(new Route(method.toUpperCase(), pattern, handler));
        return this;
    }

    /** Finds the route for the request (the most literal match), fills its path params and runs it. */
    public Reply dispatch(Req req) {
        String[] parts = req.path.split("/");
        Route best = null;
        boolean pathKnown = false;
        for (Route rt : routes) {
            if (!matches(rt, parts)) continue;
            pathKnown = true;
            if (!rt.method.equals(req.method)) continue;
            if (best == null || rt.literals > best.literals) best = rt;
        }
        if (best == null) {
            return Reply.error(pathKnown ? new ApiError(405, "Method not allowed.") : ApiError.notFound("Not found."));
        }
        for (int i = 0; i < parts.length; i++) {
            String p = best.parts[i];
            if (p.startsWith("{")) req.params.put(p.substring(1, p.length() - 1), parts[i]);
        }
        try {
            synchronized (store) {
                return best.handler.handle(req);
            }
        } catch (ApiError e) {
            return Reply.error(e);
        } catch (Exception e) {
            e.printStackTrace();
            return Reply.error(new ApiError(500, "Server error: " + e));
        }
    }

    private static boolean matches(Route rt, String[] parts) {
        if (rt.parts.length != parts.length) return false;
        for (int i = 0; i < parts.length; i++) {
            String p = rt.parts[i];
            if (p.startsWith("{")) {
                if (parts[i].isEmpty()) return false;
            } else if (!p.equals(parts[i])) {
                return false;
            }
        }
        return true;
    }

    /** In-process call (tests): the reply, with an event stream already written into its body. */
    public Reply call(String method, String pathAndQuery, String token, String jsonBody) throws Exception {
        int q = pathAndQuery.indexOf('?');
        String path = q < 0 ? pathAndQuery : pathAndQuery.substring(0, q);
        String query = q < 0 ? null : pathAndQuery.substring(q + 1);
        java.util.Map<String, String> headers = new java.util.HashMap<>();
        if (token != null) headers.put("Authorization", "Bearer " + token);
        Req req = new Req(store, method, "live.app.example", path, query, headers,
                jsonBody == null ? null : jsonBody.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        Reply r = dispatch(req);
        if (r.stream != null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            r.stream.write(new Reply.Sse(out));
            r.body = out.toByteArray();
            r.stream = null;
        }
        return r;
    }
}
