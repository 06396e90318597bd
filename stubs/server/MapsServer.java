/*
 * Stand-in for the maps service's map pages (https://maps.service.example/api/v1): for each retail with a folder
 * in stubs/data/maps/<retail id>/ it serves
 *   GET /retails/{id}/retail_maps/{map id}/image/svg  the floor's SVG map, file <map id>.svg
 *   GET /retails/{id}/navigation_graph                the graph joining the stores, file navigation_graph.json
 *   GET /retails/{id}/navigation_data                 the map's scale, rotation, cs level and place, file navigation_data.json
 * The retails, their map lists and areas are SdkServer's; each page here is registered under its own full path,
 * so it wins over a broader /retails page.
 */
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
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
                    server.createContext(path + "/" + name, serve(file, "application/json; charset=utf-8"));
                }
            }
            File[] maps = retail.listFiles((d, name) -> name.endsWith(".svg"));
            for (File map : maps == null ? new File[0] : maps) {
                String mapId = map.getName().substring(0, map.getName().length() - 4);
                server.createContext(path + "/retail_maps/" + mapId + "/image/svg", serve(map, "image/svg+xml"));
            }
        }
    }

    // only the exact path: a longer one is not this page; nor is a file that cannot be read
    private static HttpHandler serve(File file, String type) {
        return StubServer.serve(exchange -> exchange.getRequestURI().getPath().equals(exchange.getHttpContext().getPath())
                ? new Reply(200, type, Files.readAllBytes(file.toPath())) : Reply.error(404, "not found"),
                e -> Reply.error(404, "not found"));
    }
}
