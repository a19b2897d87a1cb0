/*
 * Stand-in for the video site's own data: the catalogue (stubs/standin/catalogue.json: channels,
 * videos, playlists, accounts, the update release) and the state the site keeps per viewer
 * (subscriptions, watch history, watch later and other playlists, likes, hidden videos,
 * notifications read, signed-in accounts and pending device codes). All answers are computed from it.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

final class Store {
    static final class Playlist {
        final String id, title, channelId;
        final boolean owned;
        final List<String> videos = new ArrayList<>();
        Playlist(String id, String title, String channelId, boolean owned) {
            this.id = id; this.title = title; this.channelId = channelId; this.owned = owned;
        }
    }

    static final class Account {
        final String name, email, channelId, accessToken, refreshToken;
        Account(String name, String email) {
            this.name = name; this.email = email;
            this.channelId = String.format(Locale.ROOT, "UCacct%018x", email.hashCode() & 0xffffffffL);
            this.accessToken = "at-" + UUID.randomUUID();
            this.refreshToken = "rt-" + UUID.randomUUID();
        }
    }

    static final class DeviceCode {
        final String deviceCode, userCode;
        Account approved;
        DeviceCode(String deviceCode, String userCode) { this.deviceCode = deviceCode; this.userCode = userCode; }
    }

    final JsonObject catalogue;
    final Map<String, JsonObject> channels = new LinkedHashMap<>();
    final Map<String, JsonObject> videos = new LinkedHashMap<>();
    final Map<String, Playlist> playlists = new LinkedHashMap<>();

    // viewer state
    final Set<String> subscriptions = new LinkedHashSet<>();
    final List<String> history = new ArrayList<>();
    final Map<String, Double> positions = new HashMap<>();
    boolean historyPaused;
    final Map<String, String> likes = new HashMap<>();
    final Set<String> hidden = new HashSet<>();
    final Set<String> savedPlaylists = new LinkedHashSet<>();
    final Set<String> notificationsRead = new HashSet<>();
    final List<Account> accounts = new ArrayList<>();
    final Map<String, DeviceCode> deviceCodes = new LinkedHashMap<>();

    private final Map<String, Media.Clip> clips = new HashMap<>();

    Store(Path file) throws IOException {
        Path media = file.toAbsolutePath().getParent().resolve("media");
        for (String name : new String[] {"av.mp4", "v.mp4", "v240.mp4", "a.m4a"}) clips.put(name, new Media.Clip(media.resolve(name)));
        try (Reader r = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            catalogue = JsonParser.parseReader(r).getAsJsonObject();
        }
        for (JsonElement e : catalogue.getAsJsonArray("channels")) channels.put(id(e), e.getAsJsonObject());
        for (JsonElement e : catalogue.getAsJsonArray("videos")) videos.put(id(e), e.getAsJsonObject());
        for (JsonElement e : catalogue.getAsJsonArray("playlists")) {
            JsonObject o = e.getAsJsonObject();
            Playlist p = new Playlist(id(o), str(o, "title"), str(o, "channelId"), false);
            for (JsonElement v : o.getAsJsonArray("videos")) p.videos.add(v.getAsString());
            playlists.put(p.id, p);
        }
        playlists.put("WL", new Playlist("WL", "Watch later", null, true));
    }

    /** A stream clip by file name; null when there is none. */
    Media.Clip clip(String name) { return clips.get(name); }

    private static String id(JsonElement e) { return e.getAsJsonObject().get("id").getAsString(); }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static int num(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null ? 0 : e.getAsInt();
    }

    static boolean live(JsonObject v) { return v.has("live") && v.get("live").getAsBoolean(); }

    JsonArray arr(JsonObject o, String key) { return o.has(key) ? o.getAsJsonArray(key) : new JsonArray(); }

    /** Liked videos, as the site's "LL" playlist. */
    List<String> liked() {
        List<String> out = new ArrayList<>();
        for (Map.Entry<String, String> e : likes.entrySet()) if ("LIKE".equals(e.getValue())) out.add(e.getKey());
        return out;
    }

    List<String> playlistVideos(String id) {
        if ("LL".equals(id)) return liked();
        Playlist p = playlists.get(id);
        return p == null ? null : p.videos;
    }

    /** Videos of a channel, newest first. */
    List<String> channelVideos(String channelId) {
        List<String> out = new ArrayList<>();
        for (JsonObject v : videos.values()) if (channelId.equals(str(v, "channelId"))) out.add(str(v, "id"));
        out.sort((a, b) -> num(videos.get(a), "publishedDaysAgo") - num(videos.get(b), "publishedDaysAgo"));
        return out;
    }

    /** Uploads of subscribed channels, newest first. */
    List<String> subscriptionFeed() {
        List<String> out = new ArrayList<>();
        for (JsonObject v : videos.values()) if (subscriptions.contains(str(v, "channelId"))) out.add(str(v, "id"));
        out.sort((a, b) -> num(videos.get(a), "publishedDaysAgo") - num(videos.get(b), "publishedDaysAgo"));
        return out;
    }

    /** Videos of a category ("live" picks live videos), most viewed first, hidden ones left out. */
    List<String> category(String category) {
        List<String> out = new ArrayList<>();
        for (JsonObject v : videos.values()) {
            boolean match = category == null || ("live".equals(category) ? live(v) : category.equals(str(v, "category")));
            if (match && !hidden.contains(str(v, "id"))) out.add(str(v, "id"));
        }
        out.sort((a, b) -> Integer.compare(num(videos.get(b), "views"), num(videos.get(a), "views")));
        return out;
    }

    /** Catalogue search: every query word must appear in the title, channel or description; then the filters. */
    List<String> search(String query, Filters f) {
        String[] words = query.toLowerCase(Locale.ROOT).trim().split("\\s+");
        List<String> out = new ArrayList<>();
        for (JsonObject v : videos.values()) {
            JsonObject ch = channels.get(str(v, "channelId"));
            String text = (str(v, "title") + " " + str(ch, "title") + " " + str(v, "description") + " " + str(v, "category")).toLowerCase(Locale.ROOT);
            boolean all = true;
            for (String w : words) if (!w.isEmpty() && !text.contains(w)) all = false;
            if (all && f.accepts(v)) out.add(str(v, "id"));
        }
        if (f.sort == 2) out.sort((a, b) -> num(videos.get(a), "publishedDaysAgo") - num(videos.get(b), "publishedDaysAgo"));
        else if (f.sort == 3) out.sort((a, b) -> Integer.compare(num(videos.get(b), "views"), num(videos.get(a), "views")));
        else if (f.sort == 1) out.sort((a, b) -> Integer.compare(num(videos.get(b), "likes"), num(videos.get(a), "likes")));
        return out;
    }

    void watched(String videoId, double position) {
        if (historyPaused || !videos.containsKey(videoId)) return;
        history.remove(videoId);
        history.add(0, videoId);
        positions.put(videoId, position);
    }

    Account account(String authorization) {
        if (authorization == null) return null;
        String token = authorization.replaceFirst("^Bearer\\s+", "");
        for (Account a : accounts) if (a.accessToken.equals(token)) return a;
        return null;
    }

    DeviceCode newDeviceCode() {
        StringBuilder user = new StringBuilder();
        for (int i = 0; i < 11; i++) user.append(i % 4 == 3 ? '-' : "BCDFGHJKLMNPQRSTVWXZ".charAt((int) (Math.random() * 20)));
        DeviceCode c = new DeviceCode("dc-" + UUID.randomUUID(), user.toString());
        deviceCodes.put(c.deviceCode, c);
        return c;
    }

    /** Approves a user code as the phone's activation page would; [who] picks a catalogue account by name or email. */
    Account activate(String userCode, String who) {
        for (DeviceCode c : deviceCodes.values()) {
            if (!c.userCode.equalsIgnoreCase(userCode.trim()) || c.approved != null) continue;
            JsonArray known = catalogue.getAsJsonArray("accounts");
            // Unlike a real device-code activation page, where the viewer must sign in and
            // consent, this stub approves the code with no credentials at all. It uses the
            // catalogue account whose name or email matches who, and otherwise rotates through the
            // catalogue accounts by how many are signed in so far. With three catalogue accounts,
            // the fourth activation gets the first account again.
            JsonObject pick = known.get(accounts.size() % known.size()).getAsJsonObject();
            for (JsonElement e : known) {
                JsonObject o = e.getAsJsonObject();
                if (who != null && (who.equalsIgnoreCase(str(o, "name")) || who.equalsIgnoreCase(str(o, "email")))) pick = o;
            }
            Account a = new Account(str(pick, "name"), str(pick, "email"));
            accounts.add(a);
            c.approved = a;
            return a;
        }
        return null;
    }

    /** Search filters decoded from the search request's protobuf "params" (base64). */
    static final class Filters {
        int sort, uploaded, duration;
        final Set<Integer> features = new HashSet<>();

        static Filters decode(String params) {
            Filters f = new Filters();
            if (params == null || params.isEmpty()) return f;
            byte[] b;
            try {
                b = Base64.getDecoder().decode(params.contains("%") ? java.net.URLDecoder.decode(params, "UTF-8") : params);
            } catch (Exception e) {
                return f;
            }
            int[] pos = {0};
            while (pos[0] < b.length) {
                int key = varint(b, pos);
                if (key == 8) f.sort = varint(b, pos);
                else if (key == 18) {
                    int len = varint(b, pos), end = pos[0] + len;
                    while (pos[0] < end) {
                        int k = varint(b, pos), v = varint(b, pos);
                        if (k == 8) f.uploaded = v;
                        else if (k == 24) f.duration = v;
                        else if (k != 16 && v == 1) f.features.add(k >> 3);
                    }
                } else break;
            }
            return f;
        }

        private static int varint(byte[] b, int[] pos) {
            int v = 0, shift = 0;
            while (pos[0] < b.length) {
                int c = b[pos[0]++] & 0xff;
                v |= (c & 0x7f) << shift;
                if (c < 0x80) break;
                shift += 7;
            }
            return v;
        }

        boolean accepts(JsonObject v) {
            int age = num(v, "publishedDaysAgo"), dur = num(v, "durationSec");
            int[] maxAge = {Integer.MAX_VALUE, 0, 0, 7, 31, 365};
            if (uploaded > 0 && uploaded < maxAge.length && age > maxAge[uploaded]) return false;
            if (duration == 1 && (dur == 0 || dur >= 240)) return false;
            if (duration == 2 && dur <= 1200) return false;
            if (duration == 3 && (dur < 240 || dur > 1200)) return false;
            for (int feature : features) {
                if (feature == 8 && !live(v)) return false;
                if ((feature == 5 || feature == 6) && !v.has("captions")) return false;
                if (feature != 4 && feature != 5 && feature != 6 && feature != 8) return false;
            }
            return true;
        }
    }
}
