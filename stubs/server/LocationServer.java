/*
 * Stand-in for the positioning service (https://location.service.example/v2):
 *   POST /location/locate  body: a protobuf UserLocation (the access points of a Wi-Fi scan, the device's fix, the
 *                          app id). Locates the scan against its own table of access-point positions per retail
 *                          (stubs/data/location/access_points.json): the retail whose access points are heard most,
 *                          the floor of the strongest of them, x/y as their centroid weighted by the distance the
 *                          signal level gives (log-distance path loss). Answers the result in the keys AdTargeting
 *                          reads; a scan with no known access point gets the service's error
 *                          {"error":"location.unable_to_locate"}, a body without an app id 401.
 * The UserLocation is decoded here field by field (numbers as in UserLocation.writeTo), not with the SDK's classes.
 */
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.WireFormat;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class LocationServer {
    private final JSONArray retails;

    public LocationServer() {
        try {
            retails = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/data/location/access_points.json")),
                    StandardCharsets.UTF_8)).getJSONArray("retails");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public void register(HttpServer server) {
        server.createContext("/v2/location/locate", StubServer.serve(this::locate, e -> Reply.error(400, "location.request_invalid")));
    }

    /** What the service reads from a UserLocation. */
    static final class Scan {
        String appId;
        Double latitude;
        Double longitude;
        long indoorTimestamp;
        long outdoorTimestamp;
        final Map<String, Integer> levels = new LinkedHashMap<>();
    }

    private Reply locate(HttpExchange exchange) throws Exception {
        Scan scan = decode(exchange.getRequestBody().readAllBytes());
        if (scan.appId == null || scan.appId.isEmpty()) {
            return Reply.error(401, "location.unauthorized");
        }
        JSONObject result = locate(scan);
        return result == null ? Reply.error(404, "location.unable_to_locate") : Reply.json(200, result);
    }

    static Scan decode(byte[] body) throws IOException {
        Scan scan = new Scan();
        CodedInputStream in = CodedInputStream.newInstance(body);
        for (int tag; (tag = in.readTag()) != 0; ) {
            switch (WireFormat.getTagFieldNumber(tag)) {
                case 2: scan.longitude = in.readDouble(); break;
                case 3: scan.latitude = in.readDouble(); break;
                case 4: readMeasure(in.readBytes().newCodedInput(), scan); break;
                case 5: scan.appId = readString(in.readBytes().newCodedInput(), 2); break;
                case 10: scan.indoorTimestamp = in.readInt64(); break;
                case 13: scan.outdoorTimestamp = in.readInt64(); break;
                default: in.skipField(tag);
            }
        }
        return scan;
    }

    /** ApMeasure: 1 ap_identifier (1 bssid), 2 level. */
    private static void readMeasure(CodedInputStream in, Scan scan) throws IOException {
        String bssid = null;
        int level = 0;
        for (int tag; (tag = in.readTag()) != 0; ) {
            switch (WireFormat.getTagFieldNumber(tag)) {
                case 1: bssid = readString(in.readBytes().newCodedInput(), 1); break;
                case 2: level = in.readInt32(); break;
                default: in.skipField(tag);
            }
        }
        if (bssid != null) {
            scan.levels.put(bssid.toLowerCase(Locale.US), level);
        }
    }

    private static String readString(CodedInputStream in, int field) throws IOException {
        String value = null;
        for (int tag; (tag = in.readTag()) != 0; ) {
            if (WireFormat.getTagFieldNumber(tag) == field) {
                value = in.readString();
            } else {
                in.skipField(tag);
            }
        }
        return value;
    }

    /** Metres from a signal level: -40 dBm at 1 m, path-loss exponent 2.5. */
    static double distance(int level) {
        return Math.pow(10, (-40 - level) / 25.0);
    }

    JSONObject locate(Scan scan) throws Exception {
        JSONObject best = null;
        List<JSONObject> bestHeard = new ArrayList<>();
        for (int i = 0; i < retails.length(); i++) {
            JSONObject retail = retails.getJSONObject(i);
            List<JSONObject> heard = new ArrayList<>();
            JSONArray aps = retail.getJSONArray("access_points");
            for (int j = 0; j < aps.length(); j++) {
                if (scan.levels.containsKey(aps.getJSONObject(j).getString("bssid").toLowerCase(Locale.US))) {
                    heard.add(aps.getJSONObject(j));
                }
            }
            if (heard.size() > bestHeard.size()) {
                best = retail;
                bestHeard = heard;
            }
        }
        if (best == null) {
            return null;
        }
        // the floor of the strongest known access point; the position from that floor's access points
        JSONObject strongest = null;
        for (JSONObject ap : bestHeard) {
            if (strongest == null || level(scan, ap) > level(scan, strongest)) {
                strongest = ap;
            }
        }
        int floor = strongest.getInt("floor");
        double sum = 0, x = 0, y = 0;
        List<JSONObject> used = new ArrayList<>();
        for (JSONObject ap : bestHeard) {
            if (ap.getInt("floor") == floor) {
                double d = distance(level(scan, ap));
                double w = 1 / (d * d);
                sum += w;
                x += w * ap.getDouble("x");
                y += w * ap.getDouble("y");
                used.add(ap);
            }
        }
        x /= sum;
        y /= sum;
        // accuracy: the weighted spread of the access points around the position, at least 2 m
        double spread = 0;
        for (JSONObject ap : used) {
            double d = distance(level(scan, ap));
            spread += (1 / (d * d)) / sum * (Math.pow(ap.getDouble("x") - x, 2) + Math.pow(ap.getDouble("y") - y, 2));
        }
        double accuracy = Math.max(2, Math.sqrt(spread));
        String retailId = best.getString("retail_id");
        JSONObject result = new JSONObject();
        result.put("retail_id", retailId);
        result.put("map_id", retailId);
        result.put("place_id", retailId);
        result.put("sub_place_id", retailId + "." + floor);
        result.put("x", x);
        result.put("y", y);
        result.put("floor", floor);
        result.put("accuracy", accuracy);
        result.put("precision", accuracy);
        result.put("confidence", Math.min(100, 100.0 * used.size() / scan.levels.size()));
        result.put("lat", best.getDouble("lat"));
        result.put("lng", best.getDouble("lng"));
        result.put("address", best.getJSONObject("address"));
        result.put("timestamp", System.currentTimeMillis());
        result.put("indoor_timestamp", scan.indoorTimestamp);
        result.put("outdoor_timestamp", scan.outdoorTimestamp);
        return result;
    }

    private static int level(Scan scan, JSONObject ap) throws Exception {
        return scan.levels.get(ap.getString("bssid").toLowerCase(Locale.US));
    }
}
