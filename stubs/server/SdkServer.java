/*
 * Stand-in for the SDK's core pages, from the data files in stubs/data/sdk/:
 *   POST /api/v3/oauth/token, /api/v1/oauth/token  the ads and maps sign-in (OAuth2 client credentials): a plain
 *                          stand-in that gives a bearer token to any app id and secret sent in the Basic header, 401 else
 *   GET  /api/v3/categories?locale&app_id          the ad categories (categories.json) in the locale's language
 *   GET  /api/v3/retails/nearby?lat&lng&limit      the retails nearest to a point (an offer's nearest-retails URL)
 *   GET  /api/v1/retails                           the retails (retails.json)
 *   GET  /api/v1/retails/{id}/retail_maps          the retail's maps (floors)
 *   GET  /api/v1/retails/{id}/areas?locale         the retail's stores with their categories
 *   GET  /api/v1/retails/{id}/image[/thumb]        the retail's picture: a square of its colour (PNG)
 *   GET  /mobile-api/Android/v1.9/Config/{name}.conf  the remote configuration files (conf/)
 * The retail pages need a bearer token from the maps token page, the nearby page one from the ads token page; an
 * unknown retail answers 404 with the service's error key {"error":"retail.not_found"}.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class SdkServer {
    private final File dir = new File("stubs/data/sdk");
    private final Set<String> adsTokens = ConcurrentHashMap.newKeySet();
    private final Set<String> mapsTokens = ConcurrentHashMap.newKeySet();

    interface Page {
        Reply answer(HttpExchange exchange, Map<String, String> params) throws Exception;
    }

    public void register(HttpServer server) {
        server.createContext("/api/v3/oauth/token", serve(this::adsToken));
        server.createContext("/api/v1/oauth/token", serve(this::mapsToken));
        server.createContext("/api/v3/categories", serve(this::categories));
        server.createContext("/api/v3/retails/nearby", serve(this::nearby));
        server.createContext("/api/v1/retails", serve(this::retails));
        server.createContext("/mobile-api/Android/v1.9/Config/", serve(this::conf));
    }

    /** Runs a page on the request's query; a request it cannot read gets 400. */
    private static HttpHandler serve(Page page) {
        return StubServer.serve(exchange -> {
            exchange.getRequestBody().readAllBytes();
            return page.answer(exchange, StubServer.parse(exchange.getRequestURI().getRawQuery()));
        }, e -> Reply.error(400, "request.invalid"));
    }

    private Reply adsToken(HttpExchange exchange, Map<String, String> params) throws Exception {
        return token(exchange, adsTokens);
    }

    private Reply mapsToken(HttpExchange exchange, Map<String, String> params) throws Exception {
        return token(exchange, mapsTokens);
    }

    /** Client credentials: "Basic base64(id:secret)" with both parts non-empty gives a new token. */
    private Reply token(HttpExchange exchange, Set<String> tokens) throws Exception {
        // The request body, where an OAuth2 client-credentials request carries
        // grant_type=client_credentials, is never read here. Any POST with a well-formed Basic
        // header gets a token whatever grant_type it sends or leaves out.
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        if (!"POST".equals(exchange.getRequestMethod()) || auth == null || !auth.startsWith("Basic ")) {
            return Reply.error(401, "invalid_client");
        }
        // padding is not checked: the decoder reads the value without its trailing '='
        String encoded = auth.substring(6).trim().replaceAll("=+$", "");
        String[] credentials = new String(Base64.getDecoder().decode(encoded), StandardCharsets.UTF_8).split(":", 2);
        if (credentials.length < 2 || credentials[0].isEmpty() || credentials[1].isEmpty()) {
            return Reply.error(401, "invalid_client");
        }
        String token = UUID.randomUUID().toString();
        // The token stays in the set for the life of the server, and signed accepts it on every
        // later call. This ignores the expires_in of 3600 answered below, after which an OAuth2
        // access token would be refused.
        tokens.add(token);
        return Reply.json(200, new JSONObject().put("access_token", token).put("token_type", "bearer").put("expires_in", 3600));
    }

    private static boolean signed(HttpExchange exchange, Set<String> tokens) {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        return auth != null && auth.startsWith("Bearer ") && tokens.contains(auth.substring(7));
    }

    private Reply categories(HttpExchange exchange, Map<String, String> params) throws Exception {
        if (params.getOrDefault("app_id", "").isEmpty()) {
            return Reply.error(401, "advertisement.invalid_app");
        }
        String language = language(params);
        JSONArray out = new JSONArray();
        JSONArray all = read("categories.json").getJSONArray("categories");
        for (int i = 0; i < all.length(); i++) {
            out.put(localized(all.getJSONObject(i), language));
        }
        return Reply.json(200, new JSONObject().put("categories", out));
    }

    private Reply nearby(HttpExchange exchange, Map<String, String> params) throws Exception {
        if (!signed(exchange, adsTokens)) {
            return Reply.error(401, "unauthorized");
        }
        double lat = Double.parseDouble(params.get("lat"));
        double lng = Double.parseDouble(params.get("lng"));
        int limit = Integer.parseInt(params.get("limit"));
        List<JSONObject> retails = new ArrayList<>();
        Map<JSONObject, Double> distances = new HashMap<>();
        JSONArray all = read("retails.json").getJSONArray("retails");
        for (int i = 0; i < all.length(); i++) {
            JSONObject retail = all.getJSONObject(i);
            double dLat = retail.getDouble("lat") - lat;
            double dLng = retail.getDouble("lng") - lng;
            distances.put(retail, dLat * dLat + dLng * dLng);
            retails.add(retail);
        }
        retails.sort((a, b) -> Double.compare(distances.get(a), distances.get(b)));
        JSONArray out = new JSONArray();
        for (JSONObject retail : retails.subList(0, Math.max(0, Math.min(limit, retails.size())))) {
            out.put(retail(retail, "pt"));
        }
        return Reply.json(200, new JSONObject().put("retails", out));
    }

    /** /api/v1/retails and everything under it that MapsServer does not serve. */
    private Reply retails(HttpExchange exchange, Map<String, String> params) throws Exception {
        if (!signed(exchange, mapsTokens)) {
            return Reply.error(401, "unauthorized");
        }
        String language = language(params);
        String[] path = exchange.getRequestURI().getPath().substring("/api/v1/retails".length()).split("/");
        JSONArray all = read("retails.json").getJSONArray("retails");
        if (path.length <= 1) {
            JSONArray out = new JSONArray();
            for (int i = 0; i < all.length(); i++) {
                out.put(retail(all.getJSONObject(i), language));
            }
            return Reply.json(200, new JSONObject().put("retails", out));
        }
        JSONObject retail = null;
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("id").equals(path[1])) {
                retail = all.getJSONObject(i);
            }
        }
        String page = path.length > 2 ? String.join("/", Arrays.copyOfRange(path, 2, path.length)) : "";
        if (retail == null) {
            return Reply.error(404, "retail.not_found");
        }
        switch (page) {
            case "retail_maps": {
                JSONArray out = new JSONArray();
                JSONArray maps = retail.getJSONArray("retail_maps");
                for (int i = 0; i < maps.length(); i++) {
                    JSONObject map = localized(maps.getJSONObject(i), language);
                    map.put("img_url", "https://maps.service.example/api/v1/retails/" + path[1] + "/retail_maps/" + map.getString("id") + "/image/svg");
                    out.put(map);
                }
                return Reply.json(200, new JSONObject().put("retail_maps", out));
            }
            case "areas": {
                JSONObject categories = new JSONObject();
                JSONArray all2 = read("categories.json").getJSONArray("categories");
                for (int i = 0; i < all2.length(); i++) {
                    categories.put(all2.getJSONObject(i).getString("id"), localized(all2.getJSONObject(i), language));
                }
                JSONArray out = new JSONArray();
                JSONArray areas = retail.getJSONArray("areas");
                for (int i = 0; i < areas.length(); i++) {
                    JSONObject area = localized(areas.getJSONObject(i), language);
                    JSONArray ids = area.getJSONArray("categories");
                    JSONArray full = new JSONArray();
                    for (int j = 0; j < ids.length(); j++) {
                        full.put(categories.getJSONObject(ids.getString(j)));
                    }
                    out.put(area.put("categories", full));
                }
                return Reply.json(200, new JSONObject().put("areas", out));
            }
            case "image":
                return new Reply(200, "image/png", StubServer.png(64, 64, Color.decode(retail.getString("color")), false));
            case "image/thumb":
                return new Reply(200, "image/png", StubServer.png(16, 16, Color.decode(retail.getString("color")), false));
            default:
                return Reply.error(404, "retail.not_found");
        }
    }

    private Reply conf(HttpExchange exchange, Map<String, String> params) throws Exception {
        String name = exchange.getRequestURI().getPath().substring("/mobile-api/Android/v1.9/Config/".length());
        File file = new File(dir, "conf/" + name);
        if (name.contains("/") || !file.isFile()) {
            return new Reply(404, "text/plain", "Not Found");
        }
        return new Reply(200, "application/json", Files.readAllBytes(file.toPath()));
    }

    private JSONObject retail(JSONObject retail, String language) throws Exception {
        String id = retail.getString("id");
        JSONObject out = localized(retail, language);
        out.remove("retail_maps");
        out.remove("areas");
        out.remove("color");
        out.put("store_count", retail.getJSONArray("areas").length());
        out.put("img_url", "https://maps.service.example/api/v1/retails/" + id + "/image");
        out.put("img_thumb_url", "https://maps.service.example/api/v1/retails/" + id + "/image/thumb");
        return out;
    }

    /** A copy with each {"pt": .., "en": ..} value replaced by the text of the language (Portuguese by default). */
    private static JSONObject localized(JSONObject json, String language) throws Exception {
        JSONObject out = new JSONObject(json.toString());
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = json.get(key);
            if (value instanceof JSONObject && ((JSONObject) value).has("pt")) {
                JSONObject texts = (JSONObject) value;
                out.put(key, texts.optString(language, texts.getString("pt")));
            }
        }
        return out;
    }

    private static String language(Map<String, String> params) {
        String locale = params.getOrDefault("locale", "pt");
        return locale.split("[_-]")[0].toLowerCase();
    }

    private JSONObject read(String name) throws Exception {
        return new JSONObject(new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8));
    }
}
