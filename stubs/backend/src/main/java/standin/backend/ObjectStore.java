// Backend stand-in: the object store behind the OSS host (PutObject from the Aliyun OSS SDK, then GET of the
// object) and the placeholder media files under standin/static/ served on the other hosts (CDN, media).
package standin.backend;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.Locale;

public final class ObjectStore {
    private ObjectStore() {}

    public static String bucket(Store s) {
        return s.setting("oss_bucket", "vision-media");
    }

    public static String endpoint(Store s) {
        return s.setting("oss_endpoint", "oss.app.example");
    }

    /** The OSS endpoint host itself (the SDK's CNAME-style requests) or <bucket>.<endpoint>. */
    static boolean isObjectHost(Store s, String host) {
        String ep = endpoint(s);
        return host.equals(ep) || host.endsWith("." + ep);
    }

    /** PUT/POST stores the bytes under the key (signature not checked); GET/HEAD serves them back. */
    static Reply object(Store s, Req r) throws Exception {
        String key = r.path.startsWith("/") ? r.path.substring(1) : r.path;
        key = java.net.URLDecoder.decode(key.replace("+", "%2B"), java.nio.charset.StandardCharsets.UTF_8);
        String bucketPrefix = bucket(s) + "/";
        // Every bucket shares one key space here: the bucket name is dropped only on the endpoint
        // host, and a key stored through one bucket's host is the same object through any other.
        // OSS keeps each bucket's keys apart and answers NoSuchBucket for a bucket that does not
        // exist.
        if (r.host.equals(endpoint(s)) && key.startsWith(bucketPrefix)) key = key.substring(bucketPrefix.length());
        synchronized (s) {
            if (r.method.equals("PUT") || r.method.equals("POST")) {
                if (key.isEmpty()) return Reply.bytes(400, "application/xml", new byte[0]);
                s.objects.put(key, r.rawBody);
                String type = r.header("Content-Type");
                boolean named = type != null && !type.startsWith("application/x-www-form-urlencoded")
                        && !type.startsWith("application/octet-stream");
                s.objectTypes.put(key, named ? type : contentType(key));
                String etag = HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(r.rawBody))
                        .toUpperCase(Locale.ROOT);
                s.log("object stored: " + key + " (" + r.rawBody.length + " bytes)");
                return Reply.bytes(200, "application/xml", new byte[0])
                        .header("ETag", "\"" + etag + "\"")
                        .header("x-oss-request-id", Integer.toHexString(s.random.nextInt()));
            }
            if (r.method.equals("DELETE")) {
                s.objects.remove(key);
                return Reply.bytes(204, "application/xml", new byte[0]);
            }
            byte[] b = s.objects.get(key);
            // The missing-key error body carries only the Code element. OSS also sends Message,
            // RequestId and HostId in it.
            if (b == null) return Reply.bytes(404, "application/xml",
                    "<Error><Code>NoSuchKey</Code></Error>".getBytes(java.nio.charset.StandardCharsets.UTF_8));
            return Reply.bytes(200, s.objectTypes.get(key), b);
        }
    }

    /** GET of a non-API path: an uploaded object with that key, else the file standin/static/<path>. */
    static Reply get(Store s, Req r) throws IOException {
        if (!r.method.equals("GET") && !r.method.equals("HEAD")) return Reply.error(ApiError.notFound("Not found."));
        String key = r.path.replaceFirst("^/+", "");
        synchronized (s) {
            byte[] b = s.objects.get(key);
            if (b != null) return Reply.bytes(200, s.objectTypes.get(key), b);
        }
        if (key.contains("..")) return Reply.error(ApiError.notFound("Not found."));
        try (InputStream in = ObjectStore.class.getClassLoader().getResourceAsStream("standin/static/" + key)) {
            if (in == null || key.isEmpty() || key.endsWith("/")) return Reply.error(ApiError.notFound("Not found."));
            return Reply.bytes(200, contentType(key), in.readAllBytes());
        }
    }

    static String contentType(String name) {
        String n = name.toLowerCase(Locale.ROOT);
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".gif")) return "image/gif";
        if (n.endsWith(".webp")) return "image/webp";
        if (n.endsWith(".mp4")) return "video/mp4";
        if (n.endsWith(".mov")) return "video/quicktime";
        if (n.endsWith(".pdf")) return "application/pdf";
        if (n.endsWith(".wav")) return "audio/wav";
        if (n.endsWith(".mp3")) return "audio/mpeg";
        if (n.endsWith(".apk")) return "application/vnd.android.package-archive";
        if (n.endsWith(".html")) return "text/html; charset=utf-8";
        return "application/octet-stream";
    }
}
