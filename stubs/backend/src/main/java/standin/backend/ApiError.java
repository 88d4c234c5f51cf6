// Backend stand-in: an error reply (HTTP status, message, optional field errors) thrown by handlers.
package standin.backend;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ApiError extends RuntimeException {
    public final int status;
    public final Map<String, List<String>> errors;

    public ApiError(int status, String message) {
        this(status, message, null);
    }

    public ApiError(int status, String message, Map<String, List<String>> errors) {
        super(message);
        this.status = status;
        this.errors = errors;
    }

    public static ApiError unauthorized() {
        return new ApiError(401, "Unauthenticated.");
    }

    public static ApiError forbidden(String message) {
        return new ApiError(403, message);
    }

    public static ApiError notFound(String message) {
        return new ApiError(404, message);
    }

    public static ApiError badRequest(String message) {
        return new ApiError(400, message);
    }

    /** 422 with one field error; the message is the field's message. */
    public static ApiError invalid(String field, String message) {
        Map<String, List<String>> errors = new LinkedHashMap<>();
        errors.put(field, List.of(message));
        return new ApiError(422, message, errors);
    }
}
