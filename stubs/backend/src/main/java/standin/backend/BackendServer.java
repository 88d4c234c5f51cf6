// Backend stand-in: the HTTPS server (JDK HttpsServer) for every placeholder host the app names, plus the
// object store the OSS SDK uploads to and the placeholder media files.
package standin.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public final class BackendServer {
    private static final String STARTED = "standin.backend.started";
    private static HttpsServer running;

    private BackendServer() {}

    /** The router with every endpoint of the stand-in, over the given state. */
    public static Router app(Store store) {
        Router r = new Router(store);
        AuthRoutes.register(r);
        PeopleRoutes.register(r);
        PostRoutes.register(r);
        CommentRoutes.register(r);
        CollectionRoutes.register(r);
        MiscRoutes.register(r);
        ServiceRoutes.register(r);
        return r;
    }

    /**
     * Starts the stand-in once per JVM (guarded by a system property, so class loaders that load this class
     * again, like Robolectric's sandboxes, don't start a second one). Port: -Dstandin.port (443). When the
     * port is already bound (a stand-in started by itself), it returns without starting.
     */
    public static void startOnce() {
        synchronized (System.getProperties()) {
            if (System.getProperty(STARTED) != null) return;
            int port = Integer.getInteger("standin.port", 443);
            try {
                start(port);
            } catch (BindException e) {
                System.out.println("[backend stand-in] port " + port + " in use: using the running stand-in");
            } catch (Exception e) {
                throw new IllegalStateException("backend stand-in failed to start", e);
            }
            System.setProperty(STARTED, "true");
        }
    }

    /** Starts a stand-in with fresh state on the port (0: any free port); returns the server. */
    public static synchronized HttpsServer start(int port) throws Exception {
        Store store = new Store();
        Router router = app(store);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 64);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        server.setExecutor(Executors.newCachedThreadPool(task -> {
            Thread t = new Thread(task, "backend-standin");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", ex -> serve(ex, store, router));
        server.start();
        running = server;
        store.log("listening on https://127.0.0.1:" + server.getAddress().getPort());
        return server;
    }

    public static synchronized void stop() {
        if (running != null) running.stop(0);
        running = null;
    }

    /** Standalone start: `java -cp ... standin.backend.BackendServer [port]`. */
    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("standin.port", 443));
        Thread.currentThread().join();
    }

    // ---- TLS ----

    /** The key store: -Dstandin.keystore, else server.p12 beside the trust store, else target/standin/ found upward. */
    static File keystore() {
        String p = System.getProperty("standin.keystore");
        if (p != null) return new File(p);
        String trust = System.getProperty("javax.net.ssl.trustStore");
        if (trust != null) {
            File f = new File(new File(trust).getAbsoluteFile().getParentFile(), "server.p12");
            if (f.isFile()) return f;
        }
        for (File d = new File("").getAbsoluteFile(); d != null; d = d.getParentFile()) {
            for (String rel : List.of("target/standin/server.p12", "stubs/backend/target/standin/server.p12")) {
                File f = new File(d, rel);
                if (f.isFile()) return f;
            }
        }
        throw new IllegalStateException("no stand-in key store: build stubs/backend first (mvn -pl stubs/backend package)");
    }

    private static SSLContext sslContext() throws Exception {
        char[] pass = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore())) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    // ---- one exchange ----

    private static void serve(HttpExchange ex, Store store, Router router) throws IOException {
        try (ex) {
            Map<String, String> headers = new HashMap<>();
            ex.getRequestHeaders().forEach((k, v) -> headers.put(k, v.isEmpty() ? "" : v.get(0)));
            byte[] body = ex.getRequestBody().readAllBytes();
            Req req = new Req(store, ex.getRequestMethod(), headers.get("Host"), ex.getRequestURI().getRawPath(),
                    ex.getRequestURI().getRawQuery(), headers, body);
            Reply reply;
            if (ObjectStore.isObjectHost(store, req.host)) {
                reply = ObjectStore.object(store, req);
            } else if (!req.path.startsWith("/api/") && !req.path.matches("/[^/]+/[^/]+\\.(m3u8|ts)")) {
                reply = ObjectStore.get(store, req);
            } else {
                reply = router.dispatch(req);
            }
            write(ex, req, reply);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void write(HttpExchange ex, Req req, Reply reply) throws Exception {
        ex.getResponseHeaders().set("Content-Type", reply.contentType);
        reply.headers.forEach((k, v) -> ex.getResponseHeaders().set(k, v));
        if (reply.stream != null) {
            ex.sendResponseHeaders(reply.status, 0);
            OutputStream out = ex.getResponseBody();
            try {
                reply.stream.write(new Reply.Sse(out));
            } catch (IOException closed) {
                // the client went away
            }
            return;
        }
        boolean empty = reply.body.length == 0 || req.method.equals("HEAD");
        if (req.method.equals("HEAD")) ex.getResponseHeaders().set("Content-Length", String.valueOf(reply.body.length));
        ex.sendResponseHeaders(reply.status, empty ? -1 : reply.body.length);
        if (!empty) ex.getResponseBody().write(reply.body);
    }
}
