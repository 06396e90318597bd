/*
 * Stand-in for the SDK's ad service (https://ads.service.example/api/v3). The ad service is not rebuilt: this plain
 * stand-in answers what the SDK asks so its code runs. /ad_for answers an ad of the type asked (HTML, native or
 * notification, from stubs/data/ads/ads.json), or no fill when the data has none of that type; /feed pages the ads of
 * the type asked with a feed_token for the next page, empty past its end; /geofences gives the data's places near the
 * location sent; the view, click and back-to-app reports are recorded (events()). Ads, creatives, landing pages and images are served from here.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class AdsServer {
    static final String HOST = "https://ads.service.example";
    static final String BASE = "/api/v3";
    private static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<>());
    private final JSONObject data;

    AdsServer() throws Exception {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/data/ads/ads.json")), StandardCharsets.UTF_8));
    }

    /** The reports received, e.g. "view banner-1", "click banner-1", "back banner-1 5000", and "geofences" for each geofence fetch, in order. */
    public static List<String> events() {
        synchronized (EVENTS) {
            return new ArrayList<>(EVENTS);
        }
    }

    void register(HttpsServer server) {
        server.createContext(BASE + "/ad_for", serve(this::adFor));
        server.createContext(BASE + "/feed", serve(this::feed));
        server.createContext(BASE + "/geofences", serve(this::geofences));
        server.createContext(BASE + "/views/", serve(ex -> report(ex, "view")));
        server.createContext(BASE + "/clicks/", serve(ex -> report(ex, "click")));
        server.createContext(BASE + "/back/", serve(ex -> report(ex, "back")));
        server.createContext("/creatives/", serve(ex -> new Reply(200, "text/html; charset=utf-8",
                data.getJSONObject("creatives").getString(last(ex)))));
        server.createContext("/landing/", serve(ex -> new Reply(200, "text/html; charset=utf-8",
                "<html><body><h1>Oferta " + last(ex) + "</h1></body></html>")));
        server.createContext("/images/", serve(ex -> image(last(ex))));
    }

    /** A request the page cannot read gets the service's invalid-request error. */
    private static HttpHandler serve(StubServer.Responder page) {
        return StubServer.serve(page, e -> new Reply(400, "application/json",
                "{\"error\":\"advertisement.invalid_request\",\"message\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}"));
    }

    private static Reply json(JSONObject body) throws Exception {
        return Reply.json(200, body);
    }

    /** An error in the service's form: the key says what went wrong. */
    static Reply error(int status, String key, String message) throws Exception {
        return Reply.json(status, new JSONObject().put("error", key).put("message", message));
    }

    private static String last(HttpExchange ex) {
        String path = ex.getRequestURI().getPath();
        return path.substring(path.lastIndexOf('/') + 1);
    }

    private static JSONObject body(HttpExchange ex) throws Exception {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        return body.isEmpty() ? new JSONObject() : new JSONObject(body);
    }

    private String appId(HttpExchange ex) throws Exception {
        String id = StubServer.parse(ex.getRequestURI().getRawQuery()).get("app_id");
        if (id == null || id.isEmpty()) {
            throw new IllegalArgumentException("app_id is missing");
        }
        return id;
    }

    private JSONObject config(String appId) throws Exception {
        boolean trusted = false;
        JSONArray apps = data.getJSONArray("trusted_apps");
        for (int i = 0; i < apps.length(); i++) {
            trusted |= apps.getString(i).equals(appId);
        }
        return new JSONObject().put("trusted", trusted);
    }

    /** The ads of the data that have this type, each with its report URLs. */
    private List<JSONObject> adsOf(String type) throws Exception {
        List<JSONObject> ads = new ArrayList<>();
        JSONArray all = data.getJSONArray("ads");
        for (int i = 0; i < all.length(); i++) {
            JSONObject ad = all.getJSONObject(i);
            if (ad.getString("type").equals(type)) {
                ads.add(withReports(new JSONObject(ad.toString())));
            }
        }
        return ads;
    }

    private static JSONObject withReports(JSONObject ad) throws Exception {
        String id = ad.getString("id");
        return ad.put("viurl", HOST + BASE + "/views/" + id).put("ccurl", HOST + BASE + "/clicks/" + id)
                .put("baurl", HOST + BASE + "/back/" + id);
    }

    private Reply adFor(HttpExchange ex) throws Exception {
        String appId = appId(ex);
        String type = body(ex).getString("type");
        List<JSONObject> ads = adsOf(type);
        if (ads.isEmpty()) {
            return error(404, "advertisement.no_ad_available", "No ad available for " + type);
        }
        return json(ads.get(0).put("config", config(appId)));
    }

    /** Pages of the feed: the ads of the type, numbered up to feed_size; feed_token is the next offset. */
    private Reply feed(HttpExchange ex) throws Exception {
        String appId = appId(ex);
        JSONObject request = body(ex);
        String type = request.getString("type");
        int limit = request.optInt("limit", 10);
        int from = request.has("feed_token") ? Integer.parseInt(request.getString("feed_token")) : 0;
        List<JSONObject> templates = adsOf(type);
        if (templates.isEmpty()) {
            return error(404, "advertisement.no_ad_available", "No ad available for " + type);
        }
        int size = data.getInt("feed_size");
        JSONArray page = new JSONArray();
        for (int i = from; i < Math.min(size, from + limit); i++) {
            JSONObject ad = new JSONObject(templates.get(i % templates.size()).toString());
            String id = ad.getString("id") + "-" + (i + 1);
            ad.put("id", id);
            if (ad.has("title")) {
                ad.put("title", ad.getString("title") + " #" + (i + 1));
            }
            page.put(withReports(ad));
        }
        JSONObject reply = new JSONObject().put("ads", page).put("config", config(appId));
        reply.put("feed_token", String.valueOf(Math.min(size, from + limit)));
        return json(reply);
    }

    /**
     * The geofences of the data's places within the macro radius of the location sent (all of them without one),
     * for the handlers the body asks for (a place's category "push" is for "push_notification"), the macro geofence
     * around the location (leaving it means fetching again), and the sleep until the next fetch.
     */
    private Reply geofences(HttpExchange ex) throws Exception {
        appId(ex);
        JSONObject request = body(ex);
        JSONObject config = data.getJSONObject("geofences");
        JSONObject location = request.optJSONObject("location");
        double lat = Double.NaN;
        double lng = Double.NaN;
        if (location != null) {
            lat = location.optDouble("latitude", location.optDouble("lat"));
            lng = location.optDouble("longitude", location.optDouble("lng"));
        }
        double macroRadius = config.getDouble("macro_radius");
        JSONArray micro = new JSONArray();
        JSONArray places = config.getJSONArray("places");
        for (int i = 0; i < places.length(); i++) {
            JSONObject place = places.getJSONObject(i);
            boolean wanted = !"push".equals(place.getString("category")) || request.optBoolean("push_notification");
            boolean near = Double.isNaN(lat) || distance(lat, lng, place.getDouble("lat"), place.getDouble("lng")) <= macroRadius;
            if (wanted && near) {
                micro.put(new JSONObject(place.toString()).put("ttl", config.getLong("ttl")));
            }
        }
        JSONObject reply = new JSONObject().put("micro", micro).put("sleep", config.getLong("sleep"));
        EVENTS.add("geofences");
        if (!Double.isNaN(lat)) {
            reply.put("macro", new JSONObject().put("lat", lat).put("lng", lng).put("radius", macroRadius).put("ttl", config.getLong("ttl")));
        }
        return json(reply);
    }

    /** Metres between two points (haversine). */
    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private Reply report(HttpExchange ex, String kind) throws Exception {
        String duration = StubServer.parse(ex.getRequestURI().getRawQuery()).get("duration");
        EVENTS.add(kind + " " + last(ex) + (duration != null ? " " + duration : ""));
        return new Reply(200, "text/plain", "");
    }

    /** A solid image, its colour from the name, so each ad image is told apart. */
    private static Reply image(String name) throws Exception {
        boolean icon = name.contains("icon");
        return new Reply(200, "image/png", StubServer.png(icon ? 48 : 320, icon ? 48 : 160,
                new Color(Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.6f, 0.8f)), false));
    }
}
