// Stub server for the tests and the start command: stands in for the app's content API, its
// image hosts, and the media server's meta and action addresses. One JDK HttpServer on 127.0.0.1
// that the app reaches as the JVM's HTTP proxy (http.proxyHost/http.proxyPort), so the app's
// addresses stay as written and every request arrives with its absolute URL. Every answer is
// computed from stubs/catalog.json: movies (times relative to now: "updatedDaysAgo", and
// "airDay" for the weekly schedule), their sources ("host", "qualities" and episode numbers,
// from which the episodes' urls are built), categories and featured entries.
package com.jalvelia.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public final class StubServer {

    private static final long DAY = 24 * 3600;
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Pattern DETAIL = Pattern.compile("/data/1\\.1/movies/(\\d+)\\.json");
    private static final Pattern IMAGE = Pattern.compile(".*?(?:_(\\d+)x(\\d+))?\\.(jpe?g|png)");

    private static HttpServer server;
    private static JsonObject catalog;

    private StubServer() {
    }

    /** Starts the server once (later calls keep it) and points the JVM's HTTP proxy at it. */
    public static synchronized int start() {
        if (server == null) {
            try {
                catalog = JsonParser.parseString(Files.readString(Paths.get("stubs/catalog.json"))).getAsJsonObject();
                server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            server.createContext("/", StubServer::handle);
            server.setExecutor(Executors.newCachedThreadPool(task -> {
                Thread thread = new Thread(task, "stub-server");
                thread.setDaemon(true);
                return thread;
            }));
            server.start();
        }
        int port = server.getAddress().getPort();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        System.clearProperty("http.nonProxyHosts");
        return port;
    }

    /** Stops the server; the proxy settings stay on its closed port, so requests fail at once. */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private record Reply(int status, String type, byte[] body) {
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            URI uri = exchange.getRequestURI();
            Map<String, String> form = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            reply = answer(uri.getHost() == null ? "" : uri.getHost(), uri.getPath(), form(uri.getRawQuery()), form);
        } catch (RuntimeException e) {
            reply = text(500, e.toString());
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type());
        exchange.sendResponseHeaders(reply.status(), reply.body().length == 0 ? -1 : reply.body().length);
        exchange.getResponseBody().write(reply.body());
        exchange.close();
    }

    private static Reply answer(String host, String path, Map<String, String> query, Map<String, String> form) {
        // Catalog times are relative to this second, so answers move with the clock:
        // updatedDaysAgo 2 gives updatedAt now - 172800, and airDay 1 gives publishAt now + 86400.
        long now = System.currentTimeMillis() / 1000;
        Matcher m;
        if (host.equals("api.videosite.example") && path.equals("/data/1.1/featured.json")) {
            JsonArray items = new JsonArray();
            for (JsonElement e : catalog.getAsJsonArray("featured")) {
                JsonObject entry = e.getAsJsonObject();
                JsonObject item = entry;
                if (entry.has("movie")) {
                    item = movie(find(entry.get("movie").getAsInt()), now);
                    item.addProperty("url", "videosite://movies/" + entry.get("movie").getAsInt());
                    item.add("genre", entry.get("genre"));
                    item.add("poster", entry.get("poster"));
                }
                items.add(item);
            }
            return json(page(items, 1));
        }
        if (host.equals("api.videosite.example") && (m = DETAIL.matcher(path)).matches()) {
            JsonObject movie = find(Integer.parseInt(m.group(1)));
            return movie == null ? text(404, "no such movie") : json(movie(movie, now));
        }
        if (host.equals("api.anime-schedule.example") && path.equals("/data/schedules.json")) {
            JsonArray items = new JsonArray();
            for (JsonObject movie : movies()) {
                if (movie.has("airDay")) {
                    items.add(movie(movie, now));
                }
            }
            JsonObject page = page(items, 1);
            // The schedule's date is always the moment of the request, not a stored day.
            page.addProperty("date", now);
            return json(page);
        }
        if (host.equals("api.catalog.example") && path.equals("/data/categories.json")) {
            return json(catalog.get("categories"));
        }
        if ((m = categoryPage().matcher("http://" + host + path)).matches()) {
            return categoryPage(m.group(1), m.group(2), Integer.parseInt(m.group(3)), now);
        }
        if (host.equals("api.videoportal.example") && path.equals("/movies/suggestions")
                || host.equals("api.movies.example") && path.equals("/movies/search")) {
            String keyword = query.getOrDefault("keyword", "").toLowerCase();
            JsonArray items = new JsonArray();
            for (JsonObject movie : movies()) {
                if (movie.get("title").getAsString().toLowerCase().contains(keyword)) {
                    items.add(movie(movie, now));
                }
            }
            return json(page(items, 1));
        }
        if (host.equals("www.videosite.example") && path.startsWith("/mediaserver/")) {
            Map<String, String> params = path.equals("/mediaserver/action") ? form : query;
            JsonObject source = episode(params.get("url"));
            if (source == null) {
                return text(404, "unknown url");
            }
            switch (path) {
                case "/mediaserver/meta":
                    JsonArray streams = new JsonArray();
                    for (JsonElement quality : source.getAsJsonArray("qualities")) {
                        JsonObject stream = new JsonObject();
                        stream.add("quality", quality);
                        streams.add(stream);
                    }
                    JsonObject qualities = new JsonObject();
                    qualities.addProperty("mode", "normal");
                    qualities.add("streams", streams);
                    return new Reply(200, "application/json; charset=utf-8", GSON.toJson(qualities).getBytes(StandardCharsets.UTF_8));
                case "/mediaserver/action":
                    // Any known episode url gets ok and nothing is kept, so repeated actions
                    // change no later answer.
                    return text(200, "ok");
                default:
                    return text(404, "not found");
            }
        }
        if ((m = IMAGE.matcher(path)).matches()) {
            return image(path, m);
        }
        return text(404, "not found");
    }

    private static Pattern categoryPage() {
        String[] template = catalog.getAsJsonObject("categories").get("pageLinkTemplate").getAsString().split("%s", -1);
        return Pattern.compile(Pattern.quote(template[0]) + "([^/]+)" + Pattern.quote(template[1])
                + "/(new|score)/pages/(\\d+)\\.json");
    }

    private static Reply categoryPage(String name, String order, int page, long now) {
        String label = null;
        for (JsonElement item : catalog.getAsJsonObject("categories").getAsJsonArray("items")) {
            if (item.getAsJsonObject().get("name").getAsString().equals(name)) {
                label = item.getAsJsonObject().get("label").getAsString();
            }
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject movie : movies()) {
            if (movie.get("genre").getAsString().equals(label)) {
                found.add(movie);
            }
        }
        found.sort(order.equals("new")
                ? Comparator.comparingLong(movie -> movie.get("updatedDaysAgo").getAsLong())
                : Comparator.comparingDouble(movie -> -movie.get("ratings").getAsDouble()));
        int size = catalog.get("pageSize").getAsInt();
        int totalPages = Math.max(1, (found.size() + size - 1) / size);
        if (label == null || page < 1 || page > totalPages) {
            return text(404, "no such page");
        }
        JsonArray items = new JsonArray();
        for (JsonObject movie : found.subList((page - 1) * size, Math.min(found.size(), page * size))) {
            items.add(movie(movie, now));
        }
        return json(page(items, totalPages));
    }

    /** A movie as the API gives it: times from now, episodes built from the source's numbers. */
    private static JsonObject movie(JsonObject movie, long now) {
        JsonObject out = movie.deepCopy();
        out.remove("updatedDaysAgo");
        out.remove("airDay");
        out.addProperty("updatedAt", now - movie.get("updatedDaysAgo").getAsLong() * DAY);
        if (movie.has("airDay")) {
            out.addProperty("publishAt", now + movie.get("airDay").getAsLong() * DAY);
        }
        JsonArray sources = new JsonArray();
        for (JsonElement e : movie.getAsJsonArray("sources")) {
            JsonObject source = e.getAsJsonObject().deepCopy();
            source.remove("host");
            source.remove("qualities");
            JsonArray episodes = new JsonArray();
            for (JsonElement index : source.getAsJsonArray("episodes")) {
                JsonObject episode = new JsonObject();
                episode.add("index", index);
                episode.addProperty("genre", 0);
                // Episode titles are built from the index, never read from the catalog.
                episode.addProperty("title", "第" + index.getAsInt() + "集");
                episode.addProperty("url", episodeUrl(movie, e.getAsJsonObject(), index.getAsInt()));
                episodes.add(episode);
            }
            source.add("episodes", episodes);
            sources.add(source);
        }
        out.add("sources", sources);
        return out;
    }

    private static String episodeUrl(JsonObject movie, JsonObject source, int index) {
        return "http://" + source.get("host").getAsString() + "/movies/" + movie.get("id").getAsInt() + "/" + index + ".html";
    }

    /** The catalog source of the episode whose url this is, or null. */
    private static JsonObject episode(String url) {
        for (JsonObject movie : movies()) {
            for (JsonElement source : movie.getAsJsonArray("sources")) {
                for (JsonElement index : source.getAsJsonObject().getAsJsonArray("episodes")) {
                    if (episodeUrl(movie, source.getAsJsonObject(), index.getAsInt()).equals(url)) {
                        return source.getAsJsonObject();
                    }
                }
            }
        }
        return null;
    }

    private static List<JsonObject> movies() {
        List<JsonObject> movies = new ArrayList<>();
        for (JsonElement movie : catalog.getAsJsonArray("movies")) {
            movies.add(movie.getAsJsonObject());
        }
        return movies;
    }

    private static JsonObject find(int id) {
        for (JsonObject movie : movies()) {
            if (movie.get("id").getAsInt() == id) {
                return movie;
            }
        }
        return null;
    }

    private static JsonObject page(JsonArray items, int totalPages) {
        JsonObject page = new JsonObject();
        page.addProperty("totalPages", totalPages);
        page.add("items", items);
        return page;
    }

    /** A plain image in a colour of its path, of the _WxH size its name gives, else 120x160. */
    private static Reply image(String path, Matcher m) {
        int width = m.group(1) == null ? 120 : Integer.parseInt(m.group(1));
        int height = m.group(2) == null ? 160 : Integer.parseInt(m.group(2));
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(path.hashCode() & 0xffffff));
        g.fillRect(0, 0, width, height);
        g.dispose();
        String format = m.group(3).equals("png") ? "png" : "jpeg";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, format, out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return new Reply(200, "image/" + format, out.toByteArray());
    }

    private static Reply json(JsonElement data) {
        JsonObject response = new JsonObject();
        response.addProperty("apiVersion", "1.1");
        response.add("data", data);
        return new Reply(200, "application/json; charset=utf-8", GSON.toJson(response).getBytes(StandardCharsets.UTF_8));
    }

    private static Reply text(int status, String text) {
        return new Reply(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> values = new HashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                String[] parts = pair.split("=", 2);
                values.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                        parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
        }
        return values;
    }
}
