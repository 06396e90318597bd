/*
 * Stand-in for the places the SDK uploads to; each stores what it gets under target/uploads/ and answers as the
 * service would:
 *   POST https://s3.amazonaws.com/<bucket>             S3's HTML-form upload (the bucket of the upload_url in
 *                                                     stubs/data/sdk/conf/crowdsourcing.conf): the form fields key, acl,
 *                                                     AWSAccessKeyId, policy, signature must be present, then the file;
 *                                                     stored as s3/<key>; 204. A missing field: 403.
 *   POST https://kinesis.<region>.amazonaws.com/       Kinesis PutRecords (x-amz-target Kinesis_20131202.PutRecords,
 *                                                     SigV4 Authorization with Credential, SignedHeaders and Signature,
 *                                                     x-amz-date): each record's data, base64-decoded, is appended as a
 *                                                     line to kinesis/<stream>.log. A missing signature field: 403.
 *   POST https://maps.service.example/api/v1/crowd/fingerprints   a retail's fingerprint, body {"retail": ...}:
 *                                                     stored as fingerprints/<retail id>-<n>.json; 201.
 *   POST https://ads.service.example/api/v3/user_data  the user data, protobuf (1 platform, 2 app id, 3 advertising
 *                                                     id): stored as user_data/<app id>.json; 201.
 * The Kinesis page is the https server's root context, so it answers other hosts' unknown paths with 404.
 */
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.WireFormat;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

public class UploadServer {
    private final File dir = new File("target/uploads");
    private int fingerprints;

    public void register(HttpServer server) {
        try {
            JSONObject s3 = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/data/sdk/conf/crowdsourcing.conf")),
                    StandardCharsets.UTF_8)).getJSONObject("s3");
            server.createContext(URI.create(s3.getString("upload_url")).getPath(), serve(this::s3));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        server.createContext("/", serve(ex -> "graph.facebook.com".equals(ex.getRequestHeaders().getFirst("Host"))
                ? StubServer.facebookPicture(ex) : kinesis(ex)));
        server.createContext("/api/v1/crowd/fingerprints", serve(this::fingerprint));
        server.createContext("/api/v3/user_data", serve(this::userData));
    }

    /** A request the page cannot read gets 400. */
    private static HttpHandler serve(StubServer.Responder page) {
        return StubServer.serve(page, e -> reply(400, "{\"error\":\"" + e.getMessage() + "\"}"));
    }

    private Reply s3(HttpExchange exchange) throws Exception {
        byte[] body = exchange.getRequestBody().readAllBytes();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
        Map<String, byte[]> parts = multipart(body, boundary);
        // S3 also checks the signature against the policy, the policy's conditions and its expiry;
        // here each field only has to be present and non-empty, so any values pass.
        for (String field : new String[] {"key", "acl", "AWSAccessKeyId", "policy", "signature", "file"}) {
            if (!parts.containsKey(field) || (!field.equals("file") && parts.get(field).length == 0)) {
                return reply(403, "<Error><Code>AccessDenied</Code><Message>missing " + field + "</Message></Error>");
            }
        }
        File file = new File(dir, "s3/" + new String(parts.get("key"), StandardCharsets.US_ASCII));
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), parts.get("file"));
        return reply(204, "");
    }

    /** The parts of a multipart/form-data body by name (each value without its trailing CRLF). */
    static Map<String, byte[]> multipart(byte[] body, String boundary) {
        Map<String, byte[]> parts = new HashMap<>();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int at = text.indexOf(boundary);
        while (at >= 0) {
            int next = text.indexOf(boundary, at + boundary.length());
            if (next < 0) {
                break;
            }
            String part = text.substring(at + boundary.length() + 2, next - 2);
            int headersEnd = part.indexOf("\r\n\r\n");
            String headers = part.substring(0, headersEnd);
            int name = headers.indexOf("name=\"") + 6;
            parts.put(headers.substring(name, headers.indexOf('"', name)),
                    part.substring(headersEnd + 4).getBytes(StandardCharsets.ISO_8859_1));
            at = next;
        }
        return parts;
    }

    private Reply kinesis(HttpExchange exchange) throws Exception {
        String host = exchange.getRequestHeaders().getFirst("Host");
        if (host == null || !host.startsWith("kinesis.") || !exchange.getRequestURI().getPath().equals("/")) {
            return reply(404, "{\"error\":\"not found\"}");
        }
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        // Only the shape of the SigV4 header, the presence of x-amz-date and the target are
        // checked; unlike Kinesis, the signature, credential and date are never verified.
        if (authorization == null || !authorization.startsWith("AWS4-HMAC-SHA256 Credential=")
                || !authorization.contains("SignedHeaders=") || !authorization.contains("Signature=")
                || exchange.getRequestHeaders().getFirst("X-amz-date") == null
                || !"Kinesis_20131202.PutRecords".equals(exchange.getRequestHeaders().getFirst("X-amz-target"))) {
            return reply(403, "{\"__type\":\"MissingAuthenticationTokenException\"}");
        }
        JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        JSONArray records = request.getJSONArray("Records");
        StringBuilder lines = new StringBuilder();
        JSONArray results = new JSONArray();
        for (int i = 0; i < records.length(); i++) {
            lines.append(new String(Base64.getDecoder().decode(records.getJSONObject(i).getString("Data")), StandardCharsets.UTF_8)).append('\n');
            // Kinesis picks each record's shard from its partition key and gives it a sequence
            // number on that shard; here every record lands on one fixed shard with a nanoTime
            // value, and no record ever fails.
            results.put(new JSONObject().put("SequenceNumber", String.valueOf(System.nanoTime())).put("ShardId", "shardId-000000000000"));
        }
        // Any stream name is accepted and its log created on first use, whereas Kinesis rejects a
        // stream that does not exist.
        File file = new File(dir, "kinesis/" + request.getString("StreamName") + ".log");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), lines.toString().getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        // Kinesis labels this reply application/x-amz-json-1.1, while reply() gives it
        // application/json.
        return reply(200, new JSONObject().put("FailedRecordCount", 0).put("Records", results).toString());
    }

    private synchronized Reply fingerprint(HttpExchange exchange) throws Exception {
        JSONObject retail = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("retail");
        File file = new File(dir, "fingerprints/" + retail.optString("retail_id", "retail") + "-" + (++fingerprints) + ".json");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), retail.toString(1).getBytes(StandardCharsets.UTF_8));
        return reply(201, "{}");
    }

    private Reply userData(HttpExchange exchange) throws Exception {
        JSONObject user = new JSONObject();
        CodedInputStream in = CodedInputStream.newInstance(exchange.getRequestBody().readAllBytes());
        for (int tag; (tag = in.readTag()) != 0; ) {
            switch (WireFormat.getTagFieldNumber(tag)) {
                case 1: user.put("platform", in.readEnum()); break;
                case 2: user.put("app_id", in.readString()); break;
                case 3: user.put("advertising_id", in.readString()); break;
                default: in.skipField(tag);
            }
        }
        File file = new File(dir, "user_data/" + user.optString("app_id", "unknown") + ".json");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), user.toString().getBytes(StandardCharsets.UTF_8));
        return reply(201, "{}");
    }

    private static Reply reply(int status, String out) {
        return new Reply(status, out.startsWith("<") ? "application/xml" : "application/json", out);
    }
}
