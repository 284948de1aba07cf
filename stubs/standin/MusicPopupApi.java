/*
 * Stand-in route (not the real server): the music popup data, as MusicPopup reads it, from
 * stubs/data/musicpopup.json, and the files it names from stubs/data/musicpopup/.
 */
package standin;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

class MusicPopupApi {

    static void register(StandInServer server) {
        server.route("/musicpopup", exchange -> {
            String path = exchange.getRequestURI().getPath();
            File dir = StandInServer.dataDir();
            if (path.equals("/musicpopup")) {
                String json = new String(Files.readAllBytes(new File(dir, "musicpopup.json").toPath()),
                        StandardCharsets.UTF_8);
                StandInServer.sendJson(exchange, 200, json.replace("{base}", server.baseUrl()));
            } else {
                String name = path.substring(path.lastIndexOf('/') + 1);
                StandInServer.sendFile(exchange, new File(dir, "musicpopup/" + name),
                        name.endsWith(".png") ? "image/png" : "text/html");
            }
        });
    }
}
