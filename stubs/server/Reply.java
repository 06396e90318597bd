/*
 * A stand-in's reply: status, content type and body (text, JSON or bytes; an empty one is sent as no body).
 * StubServer.serve writes it.
 */
import java.nio.charset.StandardCharsets;

final class Reply {
    final int status;
    final String type;
    final byte[] body;

    Reply(int status, String type, Object body) {
        this.status = status;
        this.type = type;
        this.body = body instanceof byte[] ? (byte[]) body : body.toString().getBytes(StandardCharsets.UTF_8);
    }

    static Reply json(int status, Object json) {
        return new Reply(status, "application/json; charset=utf-8", json);
    }

    /** The error form most stand-ins answer: {"error": key}. */
    static Reply error(int status, String key) {
        return json(status, "{\"error\":\"" + key + "\"}");
    }
}
