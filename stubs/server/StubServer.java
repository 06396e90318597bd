/*
 * Stand-in for the servers the code calls (the quiz server; the SDK's hosts join it as their issues land).
 * It listens on 127.0.0.1 (the address stubs/hosts gives) port 443 (https, certificate target/stub.jks); the JVM setting
 * -Djdk.net.hosts.file=stubs/hosts points the code's host names here. As a JUnit RunListener it starts
 * once per test run; main() runs it alone.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer extends RunListener {
    private static boolean started;

    @Override
    public void testRunStarted(Description description) throws Exception {
        start();
    }

    public static void main(String[] args) throws Exception {
        start();
    }

    public static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        started = true;
        try {
            // listens where stubs/hosts points the code's host names
            InetAddress here = InetAddress.getByName("www.quizserver.example");
            HttpsServer https = HttpsServer.create(new InetSocketAddress(here, 443), 50);
            SSLContext ssl = sslContext();
            // the JDK's TLS classes set themselves up now, before the test runner adds its security providers
            ssl.createSSLEngine();
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            new QuizServer().register(https);
            new MapsServer().register(https);
            new LocationServer().register(https);
            new AdsServer().register(https);
            new SdkServer().register(https);
            new UploadServer().register(https);
            https.createContext("/v2.5/me/friends", handler(StubServer::facebookFriends));
            https.start();
        } catch (BindException e) {
            System.err.println("StubServer: port 443 is taken, a stand-in is already running: " + e);
        }
    }

    /**
     * Facebook's profile pictures (https://graph.facebook.com/{id}/picture), a sign-in service that is not
     * rebuilt: a plain disc, in a colour of the id's own, for each user.
     */
    static Reply facebookPicture(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        if (path.length != 3
                || !"picture".equals(path[2])) {
            return new Reply(404, "text/plain", "");
        }
        // The Graph API answers this path with a redirect to the picture unless redirect=false is
        // asked for; this stub sends a 150 by 150 PNG itself with status 200 and ignores any
        // query, such as type, width or height.
        return new Reply(200, "image/png", png(150, 150,
                Color.getHSBColor(Math.floorMod(path[1].hashCode() * 47, 256) / 256f, 0.6f, 0.8f), true));
    }

    /**
     * Facebook's friends page (https://graph.facebook.com/v2.5/me/friends?access_token=...), a plain stand-in: the
     * friends of the token's user who use the app, from stubs/data/facebook/friends.json (access token: friends);
     * none for a user that it does not list, as for a user none of whose friends use the app.
     */
    static String facebookFriends(HttpExchange exchange, String body, Map<String, String> params) throws Exception {
        String token = params.get("access_token");
        if (token == null) {
            throw new IllegalArgumentException("An active access token must be used.");
        }
        // The token is only used as a key into the file and is never validated as the Graph API
        // does, and the reply carries only data, without the paging and summary objects the Graph
        // API adds.
        JSONArray friends = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/data/facebook/friends.json")),
                StandardCharsets.UTF_8)).optJSONArray(token);
        return new JSONObject().put("data", friends == null ? new JSONArray() : friends).toString();
    }

    private static SSLContext sslContext() throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("JKS");
        try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore", "target/stub.jks"))) {
            ks.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    /** A page: takes the request, returns the body (JSON) or throws to answer 400. */
    interface Page {
        String answer(HttpExchange exchange, String body, Map<String, String> params) throws Exception;
    }

    static HttpHandler handler(Page page) {
        return serve(exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                params.putAll(parse(body));
            }
            return Reply.json(200, page.answer(exchange, body, params));
        }, e -> Reply.error(400, e.getMessage()));
    }

    /** A stand-in's page: takes the request, returns the reply. */
    interface Responder {
        Reply answer(HttpExchange exchange) throws Exception;
    }

    /** Every stand-in's response writer: the page's reply (failure's when the page throws), with its log line. */
    static HttpHandler serve(Responder page, Function<Exception, Reply> failure) {
        return exchange -> {
            Reply reply;
            try {
                reply = page.answer(exchange);
            } catch (Exception e) {
                reply = failure.apply(e);
            }
            System.out.println("StubServer: " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + reply.status);
            exchange.getResponseHeaders().set("Content-Type", reply.type);
            exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(reply.body);
            }
        };
    }

    /** Every stand-in's picture: a PNG of one colour, a disc on a clear ground or the whole rectangle. */
    static byte[] png(int width, int height, Color color, boolean disc) throws IOException {
        BufferedImage image = new BufferedImage(width, height, disc ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        if (disc) {
            g.fillOval(0, 0, width, height);
        } else {
            g.fillRect(0, 0, width, height);
        }
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    static Map<String, String> parse(String query) throws IOException {
        Map<String, String> params = new HashMap<>();
        if (query == null || query.isEmpty()) {
            return params;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return params;
    }
}
