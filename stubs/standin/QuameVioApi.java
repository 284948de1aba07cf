/*
 * Stand-in for the QuameVio API (not the real service): the /2.4/ endpoints that the SDK's
 * ApiService declares, answered from the DJs and mixes (with tracks and tags) in
 * stubs/data/quamevio.json. Users, ratings, comments, favourites (mix access) and play logs sent
 * to it are kept in memory for the life of the server. Mix audio is served under
 * /quamevio/media/mix<id>.mp3; every mix plays the same second of silence
 * (stubs/data/quamevio/mix.mp3). The data file writes {{BASE_URL}} where the server's own base
 * URL goes, as the port is chosen at start.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class QuameVioApi {

    private static final String BASE_URL_TOKEN = "{{BASE_URL}}";
    private static final String PREFIX = "/2.4/";

    private static final class User {
        int id;
        String username;
        String externalUserId;
        String regSource;
        String subscriptionId;
        Set<String> favourites = new LinkedHashSet<>();
    }

    private final Map<String, JsonObject> djs = new LinkedHashMap<>();
    private final Map<String, JsonObject> mixes = new LinkedHashMap<>();

    private final Map<Integer, User> users = new LinkedHashMap<>();
    private int nextUserId = 1001;
    private final Map<String, List<Integer>> ratings = new HashMap<>();
    private final List<Map<String, String>> comments = new ArrayList<>();
    private final List<Object> playLogs = new ArrayList<>();

    private QuameVioApi(JsonObject data) {
        for (JsonElement dj : data.getAsJsonArray("djs")) {
            djs.put(dj.getAsJsonObject().get("dj_id").getAsString(), dj.getAsJsonObject());
        }
        for (JsonElement mix : data.getAsJsonArray("mixes")) {
            mixes.put(mix.getAsJsonObject().get("mix_id").getAsString(), mix.getAsJsonObject());
        }
    }

    public static void register(StandInServer server) throws IOException {
        File dataFile = new File(StandInServer.dataDir(), "quamevio.json");
        String text = new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8);
        JsonObject data = JsonParser.parseString(text.replace(BASE_URL_TOKEN, server.baseUrl())).getAsJsonObject();
        QuameVioApi api = new QuameVioApi(data);

        server.route(PREFIX, exchange -> {
            synchronized (api) {
                api.handle(exchange);
            }
        });
        server.route("/quamevio/media/", api::serveMedia);
        // Mix art: one placeholder picture for every mix.
        server.route("/mix_art/", exchange -> StandInServer.sendFile(exchange,
                new File(StandInServer.dataDir(), "quamevio/mix_art.png"), "image/png"));
    }

    private void serveMedia(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        String mixId = name.replaceAll("^mix(\\d+)\\.mp3$", "$1");
        if (!mixes.containsKey(mixId)) {
            StandInServer.send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        StandInServer.sendFile(exchange, new File(StandInServer.dataDir(), "quamevio/mix.mp3"), "audio/mpeg");
    }

    private void handle(HttpExchange exchange) throws IOException {
        String endpoint = exchange.getRequestURI().getPath().substring(PREFIX.length());
        boolean post = "POST".equals(exchange.getRequestMethod());
        Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
        String body = post ? StandInServer.readBody(exchange) : "";
        Map<String, String> form = post && isForm(exchange) ? parseForm(body) : new HashMap<>();

        switch ((post ? "POST " : "GET ") + endpoint) {
            case "POST validate_user_external":
                validateUser(exchange, form);
                break;
            case "POST create_user_external":
                createUser(exchange, form);
                break;
            case "GET user_info":
                userInfo(exchange, query);
                break;
            case "POST upgrade_user_external":
            case "POST downgrade_user_external":
                changeSubscription(exchange, endpoint.startsWith("upgrade"), form);
                break;
            case "GET dj_id_list":
                JsonObject djIds = new JsonObject();
                djIds.addProperty("dj_id", String.join(",", djs.keySet()));
                sendJson(exchange, djIds);
                break;
            case "GET dj_info":
                JsonObject djInfo = new JsonObject();
                for (String id : ids(query.get("dj_id"), djs.keySet())) {
                    djInfo.add(id, djs.get(id));
                }
                sendJson(exchange, djInfo);
                break;
            case "GET mix_id_list":
                mixIdList(exchange, query);
                break;
            case "GET mix_info_newtable":
                JsonObject mixInfo = new JsonObject();
                for (String id : ids(query.get("mix_id"), mixes.keySet())) {
                    mixInfo.add(id, mixWithStats(id));
                }
                sendJson(exchange, mixInfo);
                break;
            case "GET mix_tags":
                JsonObject mixTags = new JsonObject();
                for (String id : ids(query.get("mix_id"), mixes.keySet())) {
                    mixTags.add(id, mixes.get(id).get("user_tags"));
                }
                sendJson(exchange, mixTags);
                break;
            case "GET mix_checksum":
                mixChecksum(exchange, query);
                break;
            case "GET mix_stats":
                JsonObject stats = new JsonObject();
                for (String id : ids(query.get("mix_id"), mixes.keySet())) {
                    stats.add(id, stats(id));
                }
                sendJson(exchange, stats);
                break;
            case "GET mix_rating":
                mixRating(exchange, query);
                break;
            case "POST mix_rating":
                rateMix(exchange, query, form);
                break;
            case "POST mix_comment":
                commentMix(exchange, query, form);
                break;
            case "POST mix_access":
                mixAccess(exchange, form);
                break;
            case "POST mix_log":
                playLogs.add(form);
                sendOk(exchange);
                break;
            case "POST mix_log_json":
                // A form of play_log[] fields, each one log as a JSON object.
                String log = form.getOrDefault("play_log[]", "");
                if (!log.startsWith("{") || !JsonParser.parseString(log).getAsJsonObject().has("mix_id")) {
                    sendError(exchange, 400, "play_log[] must hold play logs as JSON");
                    break;
                }
                playLogs.add(body);
                sendOk(exchange);
                break;
            case "GET recommended_stations":
                recommendations(exchange, query);
                break;
            default:
                sendError(exchange, 404, "Unknown endpoint " + endpoint);
                break;
        }
    }

    // ---- users ----

    /** A known user name with its external id logs in; anything else answers user_id "0". */
    private void validateUser(HttpExchange exchange, Map<String, String> form) throws IOException {
        int userId = 0;
        for (User user : users.values()) {
            if (user.username.equals(form.get("username"))
                    && user.externalUserId.equals(form.get("external_user_id"))) {
                userId = user.id;
                break;
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("user_id", String.valueOf(userId));
        sendJson(exchange, answer);
    }

    private void createUser(HttpExchange exchange, Map<String, String> form) throws IOException {
        if (isBlank(form.get("username")) || isBlank(form.get("external_user_id"))) {
            sendError(exchange, 400, "username and external_user_id are required");
            return;
        }
        User user = new User();
        user.id = nextUserId++;
        user.username = form.get("username");
        user.externalUserId = form.get("external_user_id");
        user.regSource = form.get("reg_source");
        user.subscriptionId = form.getOrDefault("subscription_id", "1");
        users.put(user.id, user);
        sendJson(exchange, userJson(user));
    }

    private void userInfo(HttpExchange exchange, Map<String, String> query) throws IOException {
        User user = user(query.get("user_id"));
        if (user == null) {
            sendError(exchange, 404, "Unknown user");
            return;
        }
        sendJson(exchange, userJson(user));
    }

    private void changeSubscription(HttpExchange exchange, boolean upgrade, Map<String, String> form)
            throws IOException {
        User user = user(form.get("user_id"));
        if (user == null) {
            sendError(exchange, 404, "Unknown user");
            return;
        }
        user.subscriptionId = form.get("sub_level");
        if (upgrade) {
            JsonObject answer = new JsonObject();
            answer.addProperty("user_id", String.valueOf(user.id));
            answer.addProperty("subscription_id", user.subscriptionId);
            sendJson(exchange, answer);
        } else {
            sendOk(exchange);
        }
    }

    /** Adds the mix to the user's favourites, or removes it with action=remove. */
    private void mixAccess(HttpExchange exchange, Map<String, String> form) throws IOException {
        User user = user(form.get("user_id"));
        String mixId = form.get("mix_id");
        if (user == null || !mixes.containsKey(mixId)) {
            sendError(exchange, 404, "Unknown user or mix");
            return;
        }
        if ("remove".equals(form.get("action"))) {
            user.favourites.remove(mixId);
        } else {
            user.favourites.add(mixId);
        }
        sendOk(exchange);
    }

    private User user(String id) {
        return isInteger(id) ? users.get(Integer.parseInt(id)) : null;
    }

    private static JsonObject userJson(User user) {
        JsonObject json = new JsonObject();
        json.addProperty("user_id", String.valueOf(user.id));
        json.addProperty("username", user.username);
        json.addProperty("subscription_id", user.subscriptionId);
        json.addProperty("subscription_downloads", String.join(",", user.favourites));
        return json;
    }

    // ---- mixes ----

    private void mixIdList(HttpExchange exchange, Map<String, String> query) throws IOException {
        List<String> ids = new ArrayList<>();
        for (String id : mixes.keySet()) {
            String djId = query.get("mix_dj_id");
            if (djId == null || djId.equals(mixes.get(id).get("mix_dj_id").getAsString())) {
                ids.add(id);
            }
        }
        String sortBy = query.get("sortby");
        String field = "rating".equals(sortBy) ? "mix_rating"
                : "downloads".equals(sortBy) ? "mix_downloads"
                : "number_votes".equals(sortBy) ? "number_votes" : null;
        if (field != null) {
            ids.sort(Comparator.comparingDouble((String id) -> stats(id).get(field).getAsDouble()).reversed());
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("mix_id", String.join(",", ids));
        sendJson(exchange, answer);
    }

    /** Mixes modified on or after modified_date (yyyy-MM-dd); all of them without it. */
    private void mixChecksum(HttpExchange exchange, Map<String, String> query) throws IOException {
        String since = query.getOrDefault("modified_date", "");
        JsonArray updated = new JsonArray();
        for (Map.Entry<String, JsonObject> mix : mixes.entrySet()) {
            if (mix.getValue().get("modified_date").getAsString().compareTo(since) >= 0) {
                updated.add(mix.getKey());
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("updated_mixes", updated);
        sendJson(exchange, answer);
    }

    private void mixRating(HttpExchange exchange, Map<String, String> query) throws IOException {
        String mixId = query.get("mix_id");
        if (!mixes.containsKey(mixId)) {
            sendError(exchange, 404, "Unknown mix");
            return;
        }
        JsonObject stats = stats(mixId);
        JsonObject answer = new JsonObject();
        answer.addProperty("mix_id", mixId);
        answer.addProperty("mix_rating", stats.get("mix_rating").getAsString());
        answer.addProperty("number_votes", stats.get("number_votes").getAsString());
        sendJson(exchange, answer);
    }

    /** Ratings are sent as whole stars from 1 to 5; stats() counts them on the 0-100 scale. */
    private void rateMix(HttpExchange exchange, Map<String, String> query, Map<String, String> form)
            throws IOException {
        String mixId = query.get("mix_id");
        String rating = form.get("rating");
        if (!mixes.containsKey(mixId) || !isInteger(rating)
                || Integer.parseInt(rating) < 1 || Integer.parseInt(rating) > 5) {
            sendError(exchange, 400, "Unknown mix or rating out of range");
            return;
        }
        ratings.computeIfAbsent(mixId, k -> new ArrayList<>()).add(Integer.parseInt(rating));
        sendOk(exchange);
    }

    private void commentMix(HttpExchange exchange, Map<String, String> query, Map<String, String> form)
            throws IOException {
        String mixId = query.get("mix_id");
        if (!mixes.containsKey(mixId) || isBlank(form.get("comment_text"))) {
            sendError(exchange, 400, "Unknown mix or empty comment");
            return;
        }
        Map<String, String> comment = new HashMap<>(form);
        comment.put("mix_id", mixId);
        comments.add(comment);
        sendOk(exchange);
    }

    /**
     * With a mix id: other mixes sharing one of its tags; without: all mixes. Best rated first,
     * at most num_mixes (5 by default).
     */
    private void recommendations(HttpExchange exchange, Map<String, String> query) throws IOException {
        String mixId = query.get("mix_id");
        Set<String> tags = new LinkedHashSet<>();
        if (mixes.containsKey(mixId)) {
            for (JsonElement tag : mixes.get(mixId).getAsJsonArray("user_tags")) {
                tags.add(tag.getAsJsonObject().get("tag").getAsString());
            }
        }
        List<String> ids = new ArrayList<>();
        for (String id : mixes.keySet()) {
            if (id.equals(mixId)) {
                continue;
            }
            boolean related = tags.isEmpty();
            for (JsonElement tag : mixes.get(id).getAsJsonArray("user_tags")) {
                related |= tags.contains(tag.getAsJsonObject().get("tag").getAsString());
            }
            if (related) {
                ids.add(id);
            }
        }
        ids.sort(Comparator.comparingDouble((String id) -> stats(id).get("mix_rating").getAsDouble()).reversed());
        String numMixes = query.get("num_mixes");
        int limit = isInteger(numMixes) ? Integer.parseInt(numMixes) : 5;
        JsonObject answer = new JsonObject();
        answer.addProperty("mix_id", String.join(",", ids.subList(0, Math.min(limit, ids.size()))));
        sendJson(exchange, answer);
    }

    /**
     * Rating (0-100, as the app reads it: 80 is four stars) and votes of a mix, counting the
     * star ratings sent to this server.
     */
    private JsonObject stats(String mixId) {
        JsonObject mix = mixes.get(mixId);
        int votes = mix.get("number_votes").getAsInt();
        double total = mix.get("mix_rating").getAsDouble() * votes;
        for (int rating : ratings.getOrDefault(mixId, new ArrayList<>())) {
            total += rating * 20;
            votes++;
        }
        JsonObject stats = new JsonObject();
        stats.addProperty("content_id", mixId);
        stats.addProperty("mix_rating", String.valueOf(votes == 0 ? 0 : Math.round(total / votes * 10) / 10.0));
        stats.addProperty("number_votes", String.valueOf(votes));
        stats.addProperty("mix_downloads", mix.get("mix_downloads").getAsString());
        return stats;
    }

    private JsonObject mixWithStats(String mixId) {
        JsonObject mix = mixes.get(mixId).deepCopy();
        JsonObject stats = stats(mixId);
        mix.add("mix_rating", stats.get("mix_rating"));
        mix.add("number_votes", stats.get("number_votes"));
        return mix;
    }

    /** Pipe-separated ids that exist; every id when none are asked for. */
    private static List<String> ids(String requested, Set<String> known) {
        if (isBlank(requested)) {
            return new ArrayList<>(known);
        }
        List<String> ids = new ArrayList<>();
        for (String id : requested.split("\\|")) {
            if (known.contains(id.trim())) {
                ids.add(id.trim());
            }
        }
        return ids;
    }

    // ---- HTTP helpers ----

    private static boolean isForm(HttpExchange exchange) {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        return type != null && type.startsWith("application/x-www-form-urlencoded");
    }

    private static Map<String, String> parseForm(String encoded) {
        Map<String, String> values = new LinkedHashMap<>();
        if (encoded == null || encoded.isEmpty()) {
            return values;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            values.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return values;
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static boolean isInteger(String s) {
        return s != null && s.matches("\\d+");
    }

    private static void sendJson(HttpExchange exchange, JsonElement json) throws IOException {
        StandInServer.sendJson(exchange, 200, new Gson().toJson(json));
    }

    private static void sendOk(HttpExchange exchange) throws IOException {
        StandInServer.sendJson(exchange, 200, "{\"code\":\"200\"}");
    }

    private static void sendError(HttpExchange exchange, int status, String message) throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty("code", String.valueOf(status));
        error.addProperty("error", message);
        StandInServer.sendJson(exchange, status, error.toString());
    }
}
