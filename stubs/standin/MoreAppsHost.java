/*
 * Stand-in for the more-apps host and the highlights API (not the real services): serves the
 * more-apps plist at /config/<name>.plist, the highlights list at /api/v1/highlights/, and the
 * images both name under /moreapps/images/ and /highlights/images/. The data files write
 * {{BASE_URL}} where the server's own base URL goes, as the port is chosen at start.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class MoreAppsHost {

    private static final String BASE_URL_TOKEN = "{{BASE_URL}}";

    public static void register(StandInServer server) {
        File moreApps = new File(StandInServer.dataDir(), "moreapps");
        File highlights = new File(StandInServer.dataDir(), "highlights");

        server.route("/config/", exchange -> {
            File plist = new File(moreApps, fileName(exchange));
            if (!plist.isFile()) {
                StandInServer.send(exchange, 404, "text/plain", new byte[0]);
                return;
            }
            StandInServer.send(exchange, 200, "application/x-plist; charset=utf-8",
                    withBaseUrl(plist, server).getBytes(StandardCharsets.UTF_8));
        });
        server.route("/moreapps/images/", exchange ->
                StandInServer.sendFile(exchange, new File(moreApps, "images/" + fileName(exchange)), "image/png"));

        server.route("/api/v1/highlights/", exchange ->
                StandInServer.sendJson(exchange, 200, withBaseUrl(new File(highlights, "highlights.json"), server)));
        server.route("/highlights/images/", exchange ->
                StandInServer.sendFile(exchange, new File(highlights, "images/" + fileName(exchange)), "image/png"));
    }

    /** The last segment of the request path, without the query. */
    private static String fileName(HttpExchange exchange) {
        String path = exchange.getRequestURI().getPath();
        return path.substring(path.lastIndexOf('/') + 1);
    }

    private static String withBaseUrl(File file, StandInServer server) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)
                .replace(BASE_URL_TOKEN, server.baseUrl());
    }
}
