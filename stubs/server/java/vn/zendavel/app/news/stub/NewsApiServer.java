/*
 * Stand-in for the news maker's servers: the news API (/api/*), the app-content API (/app/*), the
 * tracking collector (/insight/track), article images (/img/*) and the ad network's JSON (/ads/*,
 * /ants.json). Listens on 127.0.0.1:18080 (and on port 80 when it may, for the ad config host).
 * It reads categories, posts and events from the JSON files in stubs/server/data (or the folder the
 * system property newsapi.data names) and filters, pages, sorts and looks up from them. A post's
 * catName, link, thumb and thumbMedium are derived here from its id and category.
 */
package vn.zendavel.app.news.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

public class NewsApiServer implements HttpHandler {
    private static final int PORT = 18080;
    private static final String HOST = "http://127.0.0.1:" + PORT;
    private static final String TOKEN = "zendavel-news";
    private static final String JSON = "application/json; charset=utf-8";
    /** Robolectric loads this class once per sandbox: the servers and recorded state live in one JDK map per JVM. */
    private static final String SHARED_KEY = "newsapi.shared";
    private static final Gson sGson = new GsonBuilder().disableHtmlEscaping().create();
    private static final Comparator<JsonObject> NEWEST_FIRST = Comparator.<JsonObject, String>comparing(p -> str(p, "updatedDate"))
            .thenComparing(p -> str(p, "id")).reversed();
    private static NewsApiServer sInstance;

    private final File mDataDir;
    private final Map<String, Object> mShared = shared();
    private final JsonArray mCategories;
    private final Map<String, JsonObject> mCategoryById = new HashMap<>();
    private final List<JsonObject> mPosts = new ArrayList<>();
    private final Map<String, JsonObject> mPostById = new HashMap<>();
    private final List<JsonObject> mEvents = new ArrayList<>();

    private NewsApiServer(File dataDir) {
        mDataDir = dataDir;
        mCategories = sortTree(read("categories.json"));
        for (JsonElement e : read("posts.json")) {
            final JsonObject post = e.getAsJsonObject();
            final String id = str(post, "id");
            final JsonObject category = mCategoryById.get(str(post, "catId"));
            post.addProperty("catName", category == null ? "" : str(category, "displayName"));
            post.addProperty("link", HOST + "/news/" + id + ".html");
            post.addProperty("thumb", HOST + "/img/thumb-" + id + ".png");
            post.addProperty("thumbMedium", HOST + "/img/thumb-" + id + "-m.png");
            mPosts.add(post);
            mPostById.put(id, post);
        }
        mPosts.sort(NEWEST_FIRST);
        read("events.json").forEach(e -> mEvents.add(e.getAsJsonObject()));
    }

    /** Starts the server once per JVM and answers the instance. */
    public static synchronized NewsApiServer start() {
        if (sInstance == null) {
            sInstance = new NewsApiServer(findDataDir());
        }
        synchronized (sInstance.mShared) {
            if (!sInstance.mShared.containsKey("servers")) {
                final ExecutorService executor = Executors.newCachedThreadPool(r -> {
                    final Thread thread = new Thread(r, "newsapi");
                    thread.setDaemon(true);
                    return thread;
                });
                final List<HttpServer> servers = new ArrayList<>();
                servers.add(sInstance.listen(PORT, executor));
                servers.add(sInstance.listen(80, executor));
                servers.remove(null);
                sInstance.mShared.put("servers", servers);
            }
        }
        return sInstance;
    }

    @SuppressWarnings("unchecked")
    public static synchronized void stop() {
        final List<HttpServer> servers = (List<HttpServer>) shared().remove("servers");
        if (servers != null) {
            servers.forEach(server -> server.stop(0));
        }
        sInstance = null;
    }

    public static void main(String[] args) throws InterruptedException {
        System.out.println("News API stub on " + HOST + ", data in " + start().mDataDir);
        Thread.currentThread().join();
    }

    /** The JSON texts posted to /insight/track, oldest first. */
    public List<String> trackedEvents() {
        return snapshot("tracked");
    }

    /** The devices posted to /app/device/register: maps of deviceId, deviceInfo, registrationId. */
    public List<Map<String, String>> registeredDevices() {
        return snapshot("devices");
    }

    public void setAppVersion(String versionName, int versionCode) {
        mShared.put("versionName", versionName);
        mShared.put("versionCode", versionCode);
    }

    /** While offline every request answers 503. */
    public void setOffline(boolean offline) {
        ((AtomicBoolean) mShared.get("offline")).set(offline);
    }

    /** Forgets tracked events and devices, goes online and restores app version 1.0 (1). */
    public void reset() {
        list("tracked").clear();
        list("devices").clear();
        setOffline(false);
        setAppVersion("1.0", 1);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            final String path = ex.getRequestURI().getPath();
            final Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            final boolean post = "POST".equals(ex.getRequestMethod());
            if (((AtomicBoolean) mShared.get("offline")).get()) {
                throw new HttpError(503, "server offline");
            } else if (path.startsWith("/api/")) {
                if (!TOKEN.equals(ex.getRequestHeaders().getFirst("x-auth-token"))) {
                    throw new HttpError(401, "bad x-auth-token");
                }
                sendJson(ex, 200, api(path.substring(5), q));
            } else if (post && path.equals("/insight/track")) {
                list("tracked").add(sGson.toJson(bodyObject(ex)));
                sendJson(ex, 200, status(0, null));
            } else if (post && path.equals("/app/device/register")) {
                register(bodyObject(ex));
                sendJson(ex, 200, status(0, null));
            } else if (path.equals("/app/info")) {
                final JsonObject info = new JsonObject();
                info.addProperty("versionName", (String) mShared.get("versionName"));
                info.addProperty("versionCode", (Integer) mShared.get("versionCode"));
                info.addProperty("link", "market://details?id=vn.zendavel.app.news");
                sendJson(ex, 200, info);
            } else if (path.equals("/app/resources")) {
                final JsonArray items = new JsonArray();
                for (String name : opt(q, "names", "").split(",")) {
                    if (!name.trim().isEmpty()) {
                        final JsonObject item = new JsonObject();
                        item.addProperty("name", name.trim());
                        item.addProperty("link", HOST + "/app/res/" + URLEncoder.encode(name.trim(), "UTF-8").replace("+", "%20") + ".png");
                        items.add(item);
                    }
                }
                sendJson(ex, 200, items);
            } else if ((path.startsWith("/img/") || path.startsWith("/app/res/")) && path.endsWith(".png")) {
                send(ex, 200, "image/png", png(path.substring(path.lastIndexOf('/') + 1, path.length() - 4)));
            } else if (path.startsWith("/ads/") || path.equals("/ants.json")) {
                sendFile(ex, path.equals("/ants.json") ? "ants.json" : path.substring(5));
            } else {
                throw new HttpError(404, "no such path " + path);
            }
        } catch (HttpError e) {
            sendJson(ex, e.mCode, status(e.mCode, e.getMessage()));
        } catch (IllegalArgumentException | JsonParseException e) {
            sendJson(ex, 400, status(400, String.valueOf(e.getMessage())));
        } catch (RuntimeException e) {
            e.printStackTrace();
            sendJson(ex, 500, status(500, String.valueOf(e)));
        } finally {
            ex.close();
        }
    }

    private JsonElement api(String endpoint, Map<String, String> q) {
        switch (endpoint) {
            case "category":
                return mCategories;
            case "news": {
                final String catId = opt(q, "catId", null);
                final List<String> catIds = new ArrayList<>();
                addSubtree(mCategoryById.get(catId), catIds);
                return summaries(page(filter(p -> catId == null || catIds.contains(str(p, "catId"))), q));
            }
            case "news/hot":
                return summaries(page(filter(p -> p.get("hot").getAsBoolean()), q));
            case "event": {
                final JsonArray events = new JsonArray();
                for (JsonObject e : page(mEvents, q)) {
                    final JsonObject event = e.deepCopy();
                    final List<JsonObject> posts = eventPosts(event.remove("postIds").getAsJsonArray());
                    event.add("posts", summaries(posts.subList(0, Math.min(3, posts.size()))));
                    events.add(event);
                }
                return events;
            }
            case "event/news":
                for (JsonObject e : mEvents) {
                    if (str(e, "id").equals(q.get("id"))) {
                        return summaries(page(eventPosts(e.getAsJsonArray("postIds")), q));
                    }
                }
                throw new HttpError(404, "no event " + q.get("id"));
            case "post": {
                final JsonObject detail = post(q.get("id")).deepCopy();
                final List<JsonObject> related = filter(p -> !str(p, "id").equals(str(detail, "id"))
                        && str(p, "catId").equals(str(detail, "catId")));
                detail.add("related", summaries(related.subList(0, Math.min(3, related.size()))));
                return detail;
            }
            case "search": {
                final String title = opt(q, "title", "").toLowerCase(Locale.ROOT);
                final String tag = opt(q, "tag", "");
                return summaries(page(filter(p -> (!title.isEmpty() || !tag.isEmpty())
                        && str(p, "title").toLowerCase(Locale.ROOT).contains(title)
                        && (tag.isEmpty() || p.getAsJsonArray("tags").asList().stream().anyMatch(t -> t.getAsString().equalsIgnoreCase(tag)))), q));
            }
            default:
                throw new HttpError(404, "no API " + endpoint);
        }
    }

    /** The posts that pass, newest first. */
    private List<JsonObject> filter(Predicate<JsonObject> test) {
        return mPosts.stream().filter(test).collect(Collectors.toList());
    }

    private JsonObject post(String id) {
        final JsonObject post = mPostById.get(id);
        if (post == null) {
            throw new HttpError(404, "no post " + id);
        }
        return post;
    }

    private List<JsonObject> eventPosts(JsonArray postIds) {
        final List<JsonObject> posts = new ArrayList<>();
        postIds.forEach(id -> posts.add(post(id.getAsString())));
        posts.sort(NEWEST_FIRST);
        return posts;
    }

    private void register(JsonObject body) {
        final Map<String, String> device = new LinkedHashMap<>();
        for (String key : new String[] {"deviceId", "deviceInfo", "registrationId"}) {
            if (!body.has(key) || !body.get(key).isJsonPrimitive()) {
                throw new HttpError(400, "missing " + key);
            }
            device.put(key, body.get(key).getAsString());
        }
        final List<Map<String, String>> devices = list("devices");
        synchronized (devices) {
            devices.removeIf(d -> d.get("deviceId").equals(device.get("deviceId")));
            devices.add(device);
        }
    }

    /** Adds the ids of the category and of all its descendants. */
    private static void addSubtree(JsonObject category, List<String> ids) {
        if (category != null) {
            ids.add(str(category, "id"));
            category.getAsJsonArray("children").forEach(c -> addSubtree(c.getAsJsonObject(), ids));
        }
    }

    /** Orders each level of the category tree by displayOrder and indexes it by id. */
    private JsonArray sortTree(JsonArray categories) {
        final List<JsonObject> level = new ArrayList<>();
        for (JsonElement e : categories) {
            final JsonObject c = e.getAsJsonObject();
            c.add("children", sortTree(c.has("children") ? c.getAsJsonArray("children") : new JsonArray()));
            mCategoryById.put(str(c, "id"), c);
            level.add(c);
        }
        level.sort(Comparator.comparingInt(c -> c.get("displayOrder").getAsInt()));
        final JsonArray sorted = new JsonArray();
        level.forEach(sorted::add);
        return sorted;
    }

    private static <T> List<T> page(List<T> items, Map<String, String> q) {
        final int page = Integer.parseInt(opt(q, "page", "1"));
        final int size = Integer.parseInt(opt(q, "size", "10"));
        if (page < 1 || size < 1) {
            throw new HttpError(400, "page and size start at 1");
        }
        final long from = (long) (page - 1) * size;
        return from >= items.size() ? Collections.<T>emptyList() : items.subList((int) from, (int) Math.min(items.size(), from + size));
    }

    /** The posts without their content, as list answers carry them. */
    private static JsonArray summaries(List<JsonObject> posts) {
        final JsonArray out = new JsonArray();
        for (JsonObject p : posts) {
            final JsonObject summary = p.deepCopy();
            summary.remove("content");
            out.add(summary);
        }
        return out;
    }

    /** A small PNG in one colour derived from the name. */
    private static byte[] png(String name) throws IOException {
        final BufferedImage image = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
        final int[] pixels = new int[160 * 90];
        Arrays.fill(pixels, java.awt.Color.HSBtoRGB((name.hashCode() & 0xffff) / 65535f, 0.45f, 0.85f));
        image.setRGB(0, 0, 160, 90, pixels, 0, 160);
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private void sendFile(HttpExchange ex, String name) throws IOException {
        final File dir = new File(mDataDir, "ads").getCanonicalFile();
        final File file = new File(dir, name).getCanonicalFile();
        if (!file.getPath().startsWith(dir.getPath() + File.separator) || !file.isFile()) {
            throw new HttpError(404, "no ad file " + name);
        }
        send(ex, 200, name.endsWith(".json") ? JSON : name.endsWith(".png") ? "image/png" : "text/plain; charset=utf-8",
                Files.readAllBytes(file.toPath()));
    }

    private static void sendJson(HttpExchange ex, int code, JsonElement json) throws IOException {
        send(ex, code, JSON, sGson.toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** An APIResponse: {status, message}; status 0 is success. */
    private static JsonObject status(int status, String message) {
        final JsonObject response = new JsonObject();
        response.addProperty("status", status);
        if (message != null) {
            response.addProperty("message", message);
        }
        return response;
    }

    private static JsonObject bodyObject(HttpExchange ex) {
        final JsonElement json = JsonParser.parseReader(new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8));
        if (!json.isJsonObject()) {
            throw new HttpError(400, "body is not a JSON object");
        }
        return json.getAsJsonObject();
    }

    private static Map<String, String> query(String raw) throws IOException {
        final Map<String, String> q = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            final int eq = pair.indexOf('=');
            if (!pair.isEmpty()) {
                q.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return q;
    }

    private static String opt(Map<String, String> q, String key, String fallback) {
        final String value = q.get(key);
        return value == null || value.isEmpty() ? fallback : value;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private JsonArray read(String name) {
        try {
            return JsonParser.parseString(new String(Files.readAllBytes(new File(mDataDir, name).toPath()), StandardCharsets.UTF_8))
                    .getAsJsonArray();
        } catch (IOException e) {
            throw new UncheckedIOException("cannot read " + name + " in " + mDataDir, e);
        }
    }

    private static File findDataDir() {
        final String configured = System.getProperty("newsapi.data");
        if (configured != null) {
            return new File(configured);
        }
        for (File dir = new File(System.getProperty("user.dir")).getAbsoluteFile(); dir != null; dir = dir.getParentFile()) {
            if (new File(dir, "stubs/server/data").isDirectory()) {
                return new File(dir, "stubs/server/data");
            }
        }
        throw new IllegalStateException("no stubs/server/data above " + System.getProperty("user.dir") + "; set -Dnewsapi.data");
    }

    /** The started server, or null when the optional port 80 (the ad config host) is not free. */
    private HttpServer listen(int port, ExecutorService executor) {
        try {
            final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            server.createContext("/", this);
            server.setExecutor(executor);
            server.start();
            return server;
        } catch (IOException e) {
            if (port == PORT) {
                throw new UncheckedIOException("cannot listen on " + PORT, e);
            }
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    private <T> List<T> list(String key) {
        return (List<T>) mShared.get(key);
    }

    private <T> List<T> snapshot(String key) {
        final List<T> list = list(key);
        synchronized (list) {
            return new ArrayList<>(list);
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> shared() {
        final Properties props = System.getProperties();
        synchronized (props) {
            Map<String, Object> shared = (Map<String, Object>) props.get(SHARED_KEY);
            if (shared == null) {
                shared = new ConcurrentHashMap<>();
                shared.put("tracked", Collections.synchronizedList(new ArrayList<String>()));
                shared.put("devices", Collections.synchronizedList(new ArrayList<Map<String, String>>()));
                shared.put("offline", new AtomicBoolean());
                shared.put("versionName", "1.0");
                shared.put("versionCode", 1);
                props.put(SHARED_KEY, shared);
            }
            return shared;
        }
    }

    private static class HttpError extends RuntimeException {
        final int mCode;

        HttpError(int code, String message) {
            super(message);
            mCode = code;
        }
    }
}
