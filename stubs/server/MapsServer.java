/*
 * Stand-in for the maps service's map pages (https://maps.service.example/api/v1): for each retail with a folder
 * in stubs/data/maps/<retail id>/ it serves
 *   GET /retails/{id}/retail_maps/{map id}/image/svg  the floor's SVG map, file <map id>.svg
 *   GET /retails/{id}/navigation_graph                the graph joining the stores, file navigation_graph.json
 *   GET /retails/{id}/navigation_data                 the map's scale, rotation, cs level and place, file navigation_data.json
 * The retails, their map lists and areas are SdkServer's; each page here is registered under its own full path,
 * so it wins over a broader /retails page.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

public class MapsServer {
    static final String BASE = "/api/v1/retails/";
    private final File dir = new File("stubs/data/maps");

    public void register(HttpServer server) {
        File[] retails = dir.listFiles(File::isDirectory);
        for (File retail : retails == null ? new File[0] : retails) {
            String path = BASE + retail.getName();
            for (String name : new String[] { "navigation_graph", "navigation_data" }) {
                File file = new File(retail, name + ".json");
                if (file.isFile()) {
                    server.createContext(path + "/" + name, exchange -> send(exchange, file, "application/json; charset=utf-8"));
                }
            }
            File[] maps = retail.listFiles((d, name) -> name.endsWith(".svg"));
            for (File map : maps == null ? new File[0] : maps) {
                String mapId = map.getName().substring(0, map.getName().length() - 4);
                server.createContext(path + "/retail_maps/" + mapId + "/image/svg", exchange -> send(exchange, map, "image/svg+xml"));
            }
        }
    }

    private static void send(HttpExchange exchange, File file, String type) throws IOException {
        // only the exact path: a longer one is not this page
        boolean found = exchange.getRequestURI().getPath().equals(exchange.getHttpContext().getPath());
        byte[] bytes = found ? Files.readAllBytes(file.toPath()) : "{\"error\":\"not found\"}".getBytes("UTF-8");
        int status = found ? 200 : 404;
        System.out.println("MapsServer: " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + status);
        exchange.getResponseHeaders().set("Content-Type", found ? type : "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }
}
