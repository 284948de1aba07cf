/*
 * Stand-in server (not the real services): one small HTTP server on a loopback port that
 * answers for every remote API the app calls (the QuameVio API, the more-apps host, the
 * highlights API, the music popup data). Tests and the README's start example run it
 * in-process and point the app's URL settings (system properties) at it.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class StandInServer {

    private final HttpServer server;

    public StandInServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Each remote API adds its routes here.
        MusicPopupApi.register(this);
        MoreAppsHost.register(this);
        QuameVioApi.register(this);
    }

    /** Starts the server and returns its base URL, such as http://127.0.0.1:40000/ */
    public String start() {
        server.start();
        return baseUrl();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** Adds a route that answers every path under the given prefix. */
    public void route(String pathPrefix, HttpHandler handler) {
        server.createContext(pathPrefix, handler);
    }

    /** The folder of the stand-in data files (stubs/data). */
    public static File dataDir() {
        File dir = new File("stubs/data");
        return dir.isDirectory() ? dir : new File(System.getProperty("standin.data", "stubs/data"));
    }

    public static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void sendJson(HttpExchange exchange, int status, String json) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    public static void sendFile(HttpExchange exchange, File file, String contentType) throws IOException {
        if (!file.isFile()) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        send(exchange, 200, contentType, Files.readAllBytes(file.toPath()));
    }

    public static String readBody(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
