// Backend stand-in: JSON helpers (Gson) for replies, request bodies and the seed file.
package standin.backend;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Json {
    private Json() {}

    /** Writes replies; nulls are kept so keys like cdn_domain are present. */
    public static final Gson OUT = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    /** Reads seed entries and request bodies into classes with camelCase fields from snake_case keys. */
    public static final Gson IN = new GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();

    /** An ordered map from alternating keys and values: obj("id", 1, "name", "a"). */
    public static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    public static String write(Object o) {
        return OUT.toJson(o);
    }

    public static <T> T read(JsonElement e, Class<T> type) {
        return IN.fromJson(e, type);
    }
}
