/*
 * Stand-in server for every host the app and the stubs' client library talk to: the video site
 * (InnerTube /youtubei/v1/..., stats, captions, streams, device sign-in and /activate, the lounge
 * under /api/lounge/...), its image hosts, the skip-segment and title services and the update
 * host. It listens on 127.0.0.1; StandIn routes requests here when -Dprilaria.standin is set.
 * Paths may start with the original host as first segment (as StandIn writes them).
 * Start alone:  mvn -q -B compile exec:java -Dexec.mainClass=standin.StandInServer [-Dstandin.port=PORT]
 * [-Dstandin.catalogue=FILE] (or: java -cp <classpath> standin.StandInServer [PORT [CATALOGUE]]).
 * It prints the setting to use, e.g. prilaria.standin=http://127.0.0.1:41234
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Answers, on the loopback address, the requests StandIn reroutes, using a JDK HttpServer whose
 * handler threads are daemons. Handle drops a first path segment containing a dot (the original
 * host) and passes the bind channel to bind, which streams long-poll frames from Lounge. Every
 * other path goes to route, which dispatches by prefix to InnerTube, Media, Store or Lounge; the
 * InnerTube endpoints, state, stats, search suggestions and sign-in run while holding the Store's
 * lock. InnerTube.NotFound becomes a JSON 404 and any other RuntimeException a JSON 400, and send
 * cuts audio and video bodies to a requested byte range with a 206.
 */
public final class StandInServer {
    static final String DEFAULT_CATALOGUE = "stubs/standin/catalogue.json";
    static final long POLL_MS = 20_000;

    private final HttpServer server;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "standin");
        t.setDaemon(true);
        return t;
    });
    final Store store;
    final InnerTube api;
    final Lounge lounge = new Lounge();

    private StandInServer(int port, Path catalogue) throws IOException {
        store = new Store(catalogue);
        api = new InnerTube(store);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(pool);
    }

    /** Starts the server on loopback; port 0 picks a free port. */
    public static StandInServer start(int port, Path catalogue) throws IOException {
        StandInServer s = new StandInServer(port, catalogue);
        s.server.start();
        return s;
    }

    /** The value for the prilaria.standin setting. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("standin.port", "0"));
        Path catalogue = Paths.get(args.length > 1 ? args[1] : System.getProperty("standin.catalogue", DEFAULT_CATALOGUE));
        StandInServer s = start(port, catalogue);
        System.out.println(StandIn.PROPERTY + "=" + s.baseUrl());
    }

    // ---- request handling ----

    private static final class Reply {
        final int code;
        final String type;
        final byte[] body;
        Reply(int code, String type, byte[] body) { this.code = code; this.type = type; this.body = body; }
        static Reply json(JsonElement e) { return json(200, e); }
        static Reply json(int code, JsonElement e) { return new Reply(code, "application/json; charset=utf-8", e.toString().getBytes(StandardCharsets.UTF_8)); }
        static Reply text(int code, String s) { return new Reply(code, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8)); }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String raw = ex.getRequestURI().getRawPath();
            String[] seg = raw.split("/", 3);
            String path = raw;
            if (seg.length > 1 && seg[1].contains(".")) path = seg.length > 2 ? "/" + seg[2] : "/";
            Map<String, String> query = form(ex.getRequestURI().getRawQuery());
            byte[] body = ex.getRequestBody().readAllBytes();
            if ("/api/lounge/bc/bind".equals(path)) {
                bind(ex, query, body);
                return;
            }
            Reply r;
            try {
                r = route(ex, path, query, body);
            } catch (InnerTube.NotFound e) {
                r = Reply.json(404, InnerTube.o("error", InnerTube.o("code", 404, "message", e.getMessage(), "status", "NOT_FOUND")));
            } catch (RuntimeException e) {
                r = Reply.json(400, InnerTube.o("error", InnerTube.o("code", 400, "message", String.valueOf(e), "status", "INVALID_ARGUMENT")));
            }
            send(ex, r);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, Reply r) throws IOException {
        ex.getResponseHeaders().set("Content-Type", r.type);
        byte[] body = r.body;
        int code = r.code;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (code == 200 && range != null && range.startsWith("bytes=") && isMedia(r.type)) {
            String[] p = range.substring(6).split("-", 2);
            int from = Integer.parseInt(p[0]);
            int to = p.length > 1 && !p[1].isEmpty() ? Math.min(Integer.parseInt(p[1]), body.length - 1) : body.length - 1;
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
            body = java.util.Arrays.copyOfRange(body, from, to + 1);
            code = 206;
        }
        if (isMedia(r.type)) ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(code, head || body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) ex.getResponseBody().write(body);
    }

    private static boolean isMedia(String type) { return type.startsWith("audio/") || type.startsWith("video/"); }

    static Map<String, String> form(String raw) {
        Map<String, String> out = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return out;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return out;
    }

    private static JsonObject jsonBody(byte[] body) {
        String s = new String(body, StandardCharsets.UTF_8).trim();
        if (s.isEmpty()) return new JsonObject();
        JsonElement e = JsonParser.parseString(s);
        return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    /** Form fields of a url-encoded body, or the members of a JSON body, plus the query. */
    private static Map<String, String> params(Map<String, String> query, byte[] body) {
        Map<String, String> out = new LinkedHashMap<>(query);
        String s = new String(body, StandardCharsets.UTF_8).trim();
        if (s.startsWith("{")) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(s).getAsJsonObject().entrySet()) {
                if (e.getValue().isJsonPrimitive()) out.put(e.getKey(), e.getValue().getAsString());
            }
        } else {
            out.putAll(form(s));
        }
        return out;
    }

    private Reply route(HttpExchange ex, String path, Map<String, String> query, byte[] body) throws IOException {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (path.startsWith("/youtubei/v1/")) {
            JsonObject b = jsonBody(body);
            synchronized (store) {
                return Reply.json(innertube(path.substring("/youtubei/v1/".length()), b, auth));
            }
        }
        if (path.startsWith("/vi/") || path.startsWith("/vi_webp/")) {
            String id = path.split("/")[2];
            api.video(id);
            // Whatever file name follows the id, this stub replies with a 480x360 PNG, unlike the
            // real image host, which chooses size and format from the file name (maxresdefault.jpg
            // is larger, and /vi_webp/ serves WebP).
            return new Reply(200, "image/png", Media.png(Media.colour(id), 480, 360));
        }
        if (path.startsWith("/standin/lounge")) return loungeCommand(path, params(query, body));
        if (path.startsWith("/standin/state")) {
            synchronized (store) {
                return Reply.json(state());
            }
        }
        if (path.startsWith("/standin/")) { // avatars: /standin/<key>=s176
            // The =s176 size suffix is dropped, so every avatar is 176x176, unlike the real image
            // hosts, which scale the picture to the size the suffix asks for.
            String key = path.substring("/standin/".length()).replaceFirst("=.*$", "");
            return new Reply(200, "image/png", Media.png(Media.colour(key), 176, 176));
        }
        if (path.startsWith("/storyboard/")) return new Reply(200, "image/png", Media.png(Media.colour(path), 480, 270));
        if (path.equals("/api/v1/getThumbnail")) {
            String id = query.get("videoID");
            api.video(id);
            return new Reply(200, "image/png", Media.png(Media.colour(id + "@" + query.get("time")), 480, 270));
        }
        if (path.startsWith("/api/skipSegments")) return skipSegments(path, query);
        if (path.startsWith("/api/branding")) return branding(path, query);
        if (path.equals("/latest.json")) return Reply.json(manifest());
        if (path.startsWith("/files/")) return new Reply(200, "application/vnd.android.package-archive", apk());
        if (path.startsWith("/media/")) { // /media/<videoId>/<clip>
            String[] p = path.split("/");
            api.video(p[2]);
            Media.Clip clip = store.clip(p.length > 3 ? p[3] : "");
            if (clip == null) throw new InnerTube.NotFound(path);
            return new Reply(200, p[3].endsWith(".m4a") ? "audio/mp4" : "video/mp4", clip.data);
        }
        if (path.equals("/api/timedtext")) {
            return new Reply(200, "text/vtt; charset=utf-8", api.captions(query.get("v"), query.getOrDefault("lang", "en")).getBytes(StandardCharsets.UTF_8));
        }
        if (path.startsWith("/api/stats/")) {
            synchronized (store) {
                String cmt = query.getOrDefault("cmt", "0").split(",")[0];
                store.watched(query.get("docid"), Double.parseDouble(cmt.isEmpty() ? "0" : cmt));
            }
            return new Reply(204, "text/plain", new byte[0]);
        }
        if (path.startsWith("/api/lounge/pairing/")) return pairing(path.substring("/api/lounge/pairing/".length()), params(query, body));
        if (path.equals("/complete/search")) {
            JsonArray out = new JsonArray();
            String q = query.getOrDefault("q", "");
            out.add(q);
            synchronized (store) {
                out.add(api.suggestions(q).get("suggestions"));
            }
            return Reply.json(out);
        }
        if (path.startsWith("/o/oauth2/") || path.startsWith("/device/code") || path.startsWith("/token") || path.equals("/activate")) {
            synchronized (store) {
                return signIn(path, params(query, body));
            }
        }
        return Reply.json(404, InnerTube.o("error", InnerTube.o("code", 404, "message", "no stand-in for " + path)));
    }

    private JsonElement innertube(String endpoint, JsonObject b, String auth) {
        switch (endpoint) {
            case "browse": return api.browse(b);
            case "next": return api.next(b);
            case "search": return api.search(b);
            case "player": return api.player(b, baseUrl());
            case "guide": return api.guide();
            case "feedback": return api.feedback(b);
            case "get_panel": return api.panel(b);
            case "live_chat/get_live_chat": return api.liveChat(b);
            case "notification/get_notification_menu": return api.notifications(b);
            case "notification/record_interactions": return api.recordInteractions(b);
            case "notification/get_unseen_count": return api.unseenCount();
            case "subscription/subscribe": return api.subscribe(b, true);
            case "subscription/unsubscribe": return api.subscribe(b, false);
            case "like/like": return api.like(b, "LIKE");
            case "like/dislike": return api.like(b, "DISLIKE");
            case "like/removelike": return api.like(b, "INDIFFERENT");
            case "browse/edit_playlist": return api.editPlaylist(b);
            case "playlist/create": return api.createPlaylist(b);
            case "playlist/delete": return api.deletePlaylist(b);
            case "playlist/get_add_to_playlist": return api.playlistsOf(b);
            case "account/accounts_list": return api.accounts(auth);
            case "navigation/resolve_url": return api.resolveUrl(b);
            case "music/get_search_suggestions": case "search/suggestions": return api.suggestions(InnerTube.field(b, "input") != null ? InnerTube.field(b, "input") : String.valueOf(InnerTube.field(b, "query")));
            default: throw new InnerTube.NotFound("endpoint " + endpoint);
        }
    }

    private JsonObject state() {
        JsonObject out = new JsonObject();
        out.add("subscriptions", InnerTube.a(new java.util.ArrayList<>(store.subscriptions)));
        out.add("history", InnerTube.a(store.history));
        out.addProperty("historyPaused", store.historyPaused);
        JsonObject likes = new JsonObject();
        store.likes.forEach(likes::addProperty);
        out.add("likes", likes);
        out.add("watchLater", InnerTube.a(store.playlists.get("WL").videos));
        out.add("playlists", playlistState());
        out.add("savedPlaylists", InnerTube.a(new java.util.ArrayList<>(store.savedPlaylists)));
        out.add("notificationsRead", InnerTube.a(new java.util.ArrayList<>(store.notificationsRead)));
        out.add("hidden", InnerTube.a(new java.util.ArrayList<>(store.hidden)));
        JsonArray accounts = new JsonArray();
        for (Store.Account a : store.accounts) accounts.add(InnerTube.o("name", a.name, "email", a.email));
        out.add("accounts", accounts);
        JsonArray codes = new JsonArray();
        for (Store.DeviceCode c : store.deviceCodes.values()) codes.add(InnerTube.o("userCode", c.userCode, "approved", c.approved != null));
        out.add("deviceCodes", codes);
        out.add("lounge", lounge.describe());
        return out;
    }

    /** The viewer's own playlists (Watch later aside): id, title and videos. */
    private JsonArray playlistState() {
        JsonArray out = new JsonArray();
        for (Store.Playlist p : store.playlists.values()) {
            if (p.owned && !"WL".equals(p.id)) out.add(InnerTube.o("id", p.id, "title", p.title, "videos", InnerTube.a(p.videos)));
        }
        return out;
    }

    // ---- skip segments, branding, update ----

    static String sha256Hex(String s) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte x : d) sb.append(String.format(Locale.ROOT, "%02x", x & 0xff));
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean listed(String jsonList, String value) {
        if (jsonList == null) return true;
        for (JsonElement e : JsonParser.parseString(jsonList).getAsJsonArray()) if (e.getAsString().equals(value)) return true;
        return false;
    }

    /** /api/skipSegments/<hash prefix> or ?videoID=: the catalogue's segments, filtered by categories and actionTypes. */
    private Reply skipSegments(String path, Map<String, String> q) {
        String prefix = path.startsWith("/api/skipSegments/") ? path.substring("/api/skipSegments/".length()) : null;
        JsonArray out = new JsonArray();
        for (JsonObject v : store.videos.values()) {
            String id = Store.str(v, "id");
            if (prefix != null ? !sha256Hex(id).startsWith(prefix) : !id.equals(q.get("videoID"))) continue;
            JsonArray segs = new JsonArray();
            int n = 0;
            for (JsonElement e : store.arr(v, "segments")) {
                JsonObject s = e.getAsJsonObject();
                String cat = Store.str(s, "category");
                String action = cat.startsWith("poi") ? "poi" : "skip";
                if (!listed(q.get("categories"), cat) || !listed(q.get("actionTypes"), action)) continue;
                JsonArray range = new JsonArray();
                range.add(s.get("start").getAsDouble());
                range.add(s.get("end").getAsDouble());
                segs.add(InnerTube.o("segment", range, "category", cat, "actionType", action, "UUID", id + "-" + n++,
                    "videoDuration", Store.num(v, "durationSec"), "locked", 0, "votes", 3));
            }
            if (segs.size() > 0) out.add(prefix != null ? InnerTube.o("videoID", id, "hash", sha256Hex(id), "segments", segs) : segs);
        }
        if (out.size() == 0) return Reply.text(404, "Not Found");
        return Reply.json(prefix != null ? out : out.get(0));
    }

    /** /api/branding/<videoId or hash prefix>: community titles and thumbnail times, keyed by video id. */
    private Reply branding(String path, Map<String, String> q) {
        String key = path.startsWith("/api/branding/") ? path.substring("/api/branding/".length()) : q.get("videoID");
        JsonObject out = new JsonObject();
        for (JsonObject v : store.videos.values()) {
            String id = Store.str(v, "id");
            if (!id.equals(key) && !sha256Hex(id).startsWith(key)) continue;
            JsonObject b = v.has("branding") ? v.getAsJsonObject("branding") : null;
            JsonArray titles = new JsonArray(), thumbs = new JsonArray();
            if (b != null) {
                titles.add(InnerTube.o("title", Store.str(b, "title"), "original", false, "votes", 2, "locked", false));
                thumbs.add(InnerTube.o("timestamp", b.get("thumbnailSec").getAsDouble(), "original", false, "votes", 1, "locked", false));
            } else {
                titles.add(InnerTube.o("title", Store.str(v, "title"), "original", true, "votes", 0, "locked", false));
                thumbs.add(InnerTube.o("original", true, "votes", 0, "locked", false));
            }
            out.add(id, InnerTube.o("titles", titles, "thumbnails", thumbs, "randomTime", 0.3, "videoDuration", Store.num(v, "durationSec")));
        }
        if (out.size() == 0) return Reply.text(404, "Not Found");
        return Reply.json(out);
    }

    /** The update file: a small placeholder package (a zip holding a note), served under /files/. */
    byte[] apk() throws IOException {
        JsonObject u = store.catalogue.getAsJsonObject("update");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(bytes)) {
            java.util.zip.ZipEntry entry = new java.util.zip.ZipEntry("standin.txt");
            entry.setTime(0);
            zip.putNextEntry(entry);
            zip.write(("Stand-in release " + Store.str(u, "versionName") + "\n").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    JsonObject manifest() throws IOException {
        JsonObject u = store.catalogue.getAsJsonObject("update");
        byte[] file = apk();
        JsonObject apks = new JsonObject();
        for (String abi : new String[] {"arm64-v8a", "armeabi-v7a", "x86_64", "x86"}) {
            apks.add(abi, InnerTube.o("url", "https://updates.example/files/prilaria-" + Store.str(u, "versionName") + ".apk",
                "sha256", sha256Hex(file), "sizeBytes", file.length));
        }
        return InnerTube.o("versionCode", Store.num(u, "versionCode"), "versionName", Store.str(u, "versionName"),
            "minSdk", Store.num(u, "minSdk"), "apks", apks, "releaseNotes", Store.str(u, "releaseNotes"));
    }

    static String sha256Hex(byte[] data) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(data);
            StringBuilder sb = new StringBuilder();
            for (byte x : d) sb.append(String.format(Locale.ROOT, "%02x", x & 0xff));
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- device sign-in ----

    /** Device flow: /o/oauth2/device/code issues a user code, /activate approves it, /o/oauth2/token hands out tokens. */
    private Reply signIn(String path, Map<String, String> p) {
        if (path.endsWith("/device/code")) {
            Store.DeviceCode c = store.newDeviceCode();
            return Reply.json(InnerTube.o("device_code", c.deviceCode, "user_code", c.userCode, "expires_in", 1800, "interval", 1,
                "verification_url", "https://www.youtube.com/activate"));
        }
        // Approves a user code through a plain request that names an account, with no sign-in or
        // consent page as on Google's real activation page.
        if (path.equals("/activate")) {
            String code = p.get("user_code");
            Store.Account a = code == null ? null : store.activate(code, p.get("account"));
            if (a == null) return Reply.json(404, InnerTube.o("error", "invalid_user_code"));
            return Reply.json(InnerTube.o("approved", true, "name", a.name, "email", a.email));
        }
        // Token requests are answered without checking client_id or client_secret, which Google's
        // token endpoint requires.
        if (path.endsWith("/token")) {
            String refresh = p.get("refresh_token");
            if (refresh != null) {
                for (Store.Account a : store.accounts) {
                    if (a.refreshToken.equals(refresh)) return Reply.json(tokens(a));
                }
                return Reply.json(400, InnerTube.o("error", "invalid_grant"));
            }
            Store.DeviceCode c = store.deviceCodes.get(p.get("device_code") != null ? p.get("device_code") : p.get("code"));
            if (c == null) return Reply.json(400, InnerTube.o("error", "invalid_grant"));
            if (c.approved == null) return Reply.json(428, InnerTube.o("error", "authorization_pending"));
            return Reply.json(tokens(c.approved));
        }
        // Both give only a status object, unlike Google's userinfo endpoint, which returns the
        // account's profile fields.
        if (path.endsWith("/userinfo") || path.endsWith("/revoke")) {
            return Reply.json(InnerTube.o("status", "ok"));
        }
        throw new InnerTube.NotFound(path);
    }

    private static JsonObject tokens(Store.Account a) {
        return InnerTube.o("access_token", a.accessToken, "refresh_token", a.refreshToken, "expires_in", 3600, "token_type", "Bearer",
            "scope", "https://www.googleapis.com/auth/youtube", "name", a.name, "email", a.email, "channelId", a.channelId,
            "avatarUrl", InnerTube.avatarUrl(a.email));
    }

    // ---- lounge ----

    private Reply pairing(String what, Map<String, String> p) {
        switch (what.replaceFirst("\\?.*$", "")) {
            case "generate_screen_id": return Reply.text(200, lounge.generateScreenId());
            case "get_lounge_token_batch": return Reply.json(lounge.tokenBatch(p.getOrDefault("screen_ids", "")));
            case "get_pairing_code": return Reply.text(200, lounge.pairingCode(p.getOrDefault("screen_id", "")));
            default: throw new InnerTube.NotFound("pairing " + what);
        }
    }

    /** /standin/lounge/command?cmd=setVideo&videoId=..&currentTime=.. [&screen=id-or-code][&remote=r1]; /standin/lounge lists screens. */
    private Reply loungeCommand(String path, Map<String, String> p) {
        if (!path.startsWith("/standin/lounge/command")) return Reply.json(lounge.describe());
        Map<String, String> args = new LinkedHashMap<>(p);
        String cmd = args.remove("cmd");
        String screen = args.remove("screen");
        String remote = args.getOrDefault("remote", "r1");
        args.remove("remote");
        if (cmd == null) throw new IllegalArgumentException("cmd missing");
        return Reply.json(InnerTube.o("sent", lounge.command(screen, remote, cmd, args)));
    }

    /**
     * The bind channel. Without SID it opens a session (the frame carries c, S and loungeStatus);
     * with RID=rpc it is the long-poll stream, which writes each new event batch as one frame and
     * ends after POLL_MS (with a noop event if it sent nothing else); any other request with SID
     * is a state post from the screen.
     */
    private void bind(HttpExchange ex, Map<String, String> q, byte[] body) throws IOException, InterruptedException {
        String sid = q.get("SID");
        if (sid == null) {
            String frame = lounge.open(q.getOrDefault("loungeIdToken", ""));
            send(ex, frame == null ? Reply.text(401, "Unknown lounge token") : Reply.text(200, frame));
            return;
        }
        if (!"rpc".equals(q.get("RID"))) {
            lounge.state(sid, form(new String(body, StandardCharsets.UTF_8)));
            send(ex, Reply.text(200, Lounge.frame(new JsonArray())));
            return;
        }
        long aid = Long.parseLong(q.getOrDefault("AID", "-1")), from = aid;
        JsonArray first = lounge.await(sid, aid, 0);
        if (first == null) {
            send(ex, Reply.text(400, "Unknown SID"));
            return;
        }
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        ex.sendResponseHeaders(200, 0);
        OutputStream out = ex.getResponseBody();
        long end = System.currentTimeMillis() + POLL_MS;
        JsonArray batch = first;
        while (batch != null) {
            if (batch.size() > 0) {
                out.write(Lounge.frame(batch).getBytes(StandardCharsets.UTF_8));
                out.flush();
                aid = batch.get(batch.size() - 1).getAsJsonArray().get(0).getAsLong();
            }
            long left = end - System.currentTimeMillis();
            if (left <= 0) break;
            batch = lounge.await(sid, aid, left);
        }
        // A quiet stream still ends with one event (a noop), so a screen tells it from a broken one.
        JsonArray noop = aid == from ? lounge.noop(sid) : null;
        if (noop != null) out.write(Lounge.frame(noop).getBytes(StandardCharsets.UTF_8));
        out.close();
    }
}
