/*
 * Stand-in for the video site's InnerTube API (/youtubei/v1/...): browse, next, search, player,
 * guide, feedback, live chat, notifications, get_panel, subscribe/like/playlist edits and the
 * account list. Each answer is built from the Store's catalogue and state, in the renderer shapes
 * the app's parsers and the stubs' client library read (see readme part stubs-server.md).
 * Lists are paged with continuation tokens that name the list and the offset.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;

/**
 * Each handler turns a request body into a Gson tree built with the o and a helpers, which drop
 * null values so optional fields simply vanish. Reads take catalogue and user state from the one
 * Store, and the edit handlers change that same Store, so a later browse or next call reflects a
 * like, subscription, history change or playlist edit. page() cuts lists into PAGE-sized pieces
 * and appends a continuation item; its token, read back by untoken, leads to a handler that
 * rebuilds the list and slices it at the stored offset. sections() picks the TV or web wrapper
 * from the client name in the request context. Unknown ids and malformed tokens raise NotFound.
 */
final class InnerTube {
    /**
     * Items per page, both in page() and in notifications. A continuation is offered only while
     * offset + PAGE is below the list size, so 25 items give pages at offsets 0, 10 and 20.
     */
    static final int PAGE = 10;
    /**
     * Shelves per home page: with eight shelves built, offsets 0, 3 and 6 give pages of 3, 3 and 2
     * shelves, and only the first two carry a next token.
     */
    static final int SECTION_PAGE = 3;
    /**
     * Categories home() turns into shelves, in this order, each titled by upper-casing its first
     * letter ("news" becomes "News"); an empty category gives no shelf.
     */
    static final String[] SHELVES = {"news", "sports", "gaming", "cooking", "travel", "podcasts"};

    /**
     * Shared catalogue and user state; every read and every edit below goes through this one
     * instance, so an edit shows up in later reads.
     */
    private final Store store;

    InnerTube(Store store) { this.store = store; }

    /** Thrown for an unknown id or endpoint; the server answers 404. */
    static final class NotFound extends RuntimeException {
        /**
         * The message names the kind of thing looked up and its id or token.
         */
        NotFound(String what) { super(what); }
    }

    // ---- JSON helpers ----

    static JsonObject o(Object... kv) {
        JsonObject out = new JsonObject();
        // Arguments alternate key and value; a null value drops the pair, which is how callers
        // leave out optional fields such as lengthText for live videos. A trailing key without a
        // value is ignored, because the loop needs i + 1 in range.
        for (int i = 0; i + 1 < kv.length; i += 2) if (kv[i + 1] != null) out.add((String) kv[i], el(kv[i + 1]));
        return out;
    }

    static JsonArray a(Object... items) {
        JsonArray out = new JsonArray();
        // Null entries are skipped, so conditional items can be passed inline.
        for (Object x : items) if (x != null) out.add(el(x));
        return out;
    }

    /**
     * Converts to an array so the varargs overload applies; null elements are dropped in the same
     * way.
     */
    static JsonArray a(List<?> items) { return a(items.toArray()); }

    /**
     * Elements pass through unchanged, numbers and booleans stay typed JSON primitives, and any
     * other value becomes its toString as a JSON string.
     */
    private static JsonElement el(Object v) {
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        return new JsonPrimitive(v.toString());
    }

    /** Text in both forms the site uses: simpleText and runs. */
    static JsonObject text(String s) { return o("simpleText", s, "runs", a(o("text", s))); }

    static String token(String... parts) {
        // Joins the parts with "|" and encodes the UTF-8 bytes as URL-safe Base64 without padding,
        // so a token needs no escaping in JSON or query strings; home() hands out token("home",
        // "3") for its second page.
        return Base64.getUrlEncoder().withoutPadding().encodeToString(String.join("|", parts).getBytes(StandardCharsets.UTF_8));
    }

    static String[] untoken(String token) {
        try {
            // Reverses token(); the limit -1 keeps empty parts, trailing ones included, so the
            // part count matches what token() joined.
            return new String(Base64.getUrlDecoder().decode(token), StandardCharsets.UTF_8).split("\\|", -1);
        } catch (IllegalArgumentException e) {
            // Text that is not valid Base64 becomes NotFound, so a malformed continuation is
            // answered like an unknown id rather than escaping as IllegalArgumentException.
            throw new NotFound("continuation " + token);
        }
    }

    static String duration(int sec) {
        // Hours appear only from 3600 seconds on: 3725 gives "1:02:05", while 125 gives "2:05".
        return sec >= 3600 ? String.format(Locale.ROOT, "%d:%02d:%02d", sec / 3600, sec / 60 % 60, sec % 60)
            : String.format(Locale.ROOT, "%d:%02d", sec / 60, sec % 60);
    }

    static String ago(int days) {
        // Months are days / 30 and years days / 365, both truncated: 75 gives "2 months ago" and
        // 800 gives "2 years ago".
        return days == 0 ? "today" : days == 1 ? "1 day ago" : days < 30 ? days + " days ago" : days < 365 ? days / 30 + " months ago" : days / 365 + " years ago";
    }

    static String thumbUrl(String videoId) { return "https://i.ytimg.com/vi/" + videoId + "/hqdefault.jpg"; }

    /**
     * Keyed by any string: channel ids, playlist ids, account emails and comment authors all get
     * avatars this way.
     */
    static String avatarUrl(String key) { return "https://yt3.ggpht.com/standin/" + key + "=s176"; }

    static JsonObject thumbs(String url) {
        // One fixed 480x360 entry, whatever the source image.
        return o("thumbnails", a(o("url", url, "width", 480, "height", 360)));
    }

    static String clientName(JsonObject body) {
        try {
            // Reads context.client.clientName; a missing level or a non-string value throws inside
            // the chain, and the result falls back to WEB, so a body without a context gets
            // web-shaped responses.
            return body.getAsJsonObject("context").getAsJsonObject("client").get("clientName").getAsString();
        } catch (RuntimeException e) {
            return "WEB";
        }
    }

    /**
     * Null when the body lacks the key, which lets callers test optional request fields; otherwise
     * Store.str reads the value.
     */
    static String field(JsonObject body, String key) { return body.has(key) ? Store.str(body, key) : null; }

    static JsonObject continuationItem(String token) {
        // The item a client follows to load more; its token is what the matching continuation
        // handler later splits with untoken.
        return o("continuationItemRenderer", o("continuationEndpoint", o("continuationCommand", o("token", token))));
    }

    // ---- items ----

    JsonObject video(String id) {
        JsonObject v = store.videos.get(id);
        // An unknown id throws NotFound, so every renderer built from it fails the whole request
        // rather than emitting a partial item.
        if (v == null) throw new NotFound("video " + id);
        return v;
    }

    JsonObject channel(String id) {
        JsonObject c = store.channels.get(id);
        if (c == null) throw new NotFound("channel " + id);
        return c;
    }

    JsonObject byline(JsonObject c) {
        // A single run linking the channel title to its browse page; videoItem reuses it for three
        // byline fields.
        return o("runs", a(o("text", Store.str(c, "title"), "navigationEndpoint", o("browseEndpoint", o("browseId", Store.str(c, "id"))))));
    }

    /** One video as a videoRenderer; [extraMenu] adds menu entries (history delete, playlist remove). */
    JsonObject videoItem(String id, JsonObject... extraMenu) {
        // NotFound is thrown both for an unknown video and for a video whose channelId is missing
        // from the catalogue.
        JsonObject v = video(id);
        JsonObject c = channel(Store.str(v, "channelId"));
        // Live videos drop the published time, length text and lengthSeconds (o omits the nulls)
        // and instead get a LIVE badge and a "watching" count.
        boolean live = Store.live(v);
        int dur = Store.num(v, "durationSec");
        // Every video gets these three menu entries; their hide token, WL add action and feedback
        // panel are handled by feedback, editPlaylist and panel.
        JsonArray menu = a(
            o("menuServiceItemRenderer", o("text", text("Not interested"), "icon", o("iconType", "NOT_INTERESTED"),
                "serviceEndpoint", o("feedbackEndpoint", o("feedbackToken", token("hide", id))))),
            o("menuServiceItemRenderer", o("text", text("Save to Watch later"), "icon", o("iconType", "WATCH_LATER"),
                "serviceEndpoint", o("playlistEditEndpoint", o("playlistId", "WL", "actions", a(o("action", "ACTION_ADD_VIDEO", "addedVideoId", id)))))),
            o("menuNavigationItemRenderer", o("text", text("Tell us why"), "icon", o("iconType", "FEEDBACK"),
                "navigationEndpoint", o("getPanelEndpoint", o("panelId", "feedback", "params", id)))));
        // Extra entries go after the standard three; history and playlist pages pass their remove
        // actions this way.
        for (JsonObject m : extraMenu) menu.add(m);
        // %,d with Locale.ROOT groups digits with commas, so 12345 views become "12,345 views".
        JsonObject r = o(
            "videoId", id, "title", text(Store.str(v, "title")), "channelId", Store.str(c, "id"),
            "longBylineText", byline(c), "shortBylineText", byline(c), "ownerText", byline(c),
            "thumbnail", thumbs(thumbUrl(id)),
            "channelThumbnailSupportedRenderers", o("channelThumbnailWithLinkRenderer", o("thumbnail", thumbs(avatarUrl(Store.str(c, "id"))))),
            "viewCountText", text(String.format(Locale.ROOT, "%,d %s", Store.num(v, "views"), live ? "watching" : "views")),
            "publishedTimeText", live ? null : text(ago(Store.num(v, "publishedDaysAgo"))),
            "lengthText", live ? null : text(duration(dur)), "lengthSeconds", live ? null : String.valueOf(dur),
            "isLive", live,
            "badges", live ? a(o("metadataBadgeRenderer", o("style", "BADGE_STYLE_TYPE_LIVE_NOW", "label", "LIVE"))) : null,
            "navigationEndpoint", o("clickTrackingParams", token("click", id), "watchEndpoint", o("videoId", id)),
            "menu", o("menuRenderer", o("items", menu)));
        Double pos = store.positions.get(id);
        // A stored watch position adds a progress overlay; a zero duration skips it, which avoids
        // dividing by zero.
        if (pos != null && dur > 0) {
            // Percent watched is rounded and capped at 100: 90 seconds into a 300-second video
            // gives 30, and a position past the end gives 100.
            int pct = (int) Math.min(100, Math.round(pos * 100 / dur));
            r.add("thumbnailOverlays", a(o("thumbnailOverlayResumePlaybackRenderer", o("percentDurationWatched", pct))));
        }
        // Wrapped under videoRenderer; playlist() unwraps this key again to reuse the fields as a
        // playlistVideoRenderer.
        return o("videoRenderer", r);
    }

    JsonObject channelItem(String id) {
        JsonObject c = channel(id);
        // subscribed reflects the Store's current subscriptions, so it flips after subscribe().
        return o("channelRenderer", o("channelId", id, "title", text(Store.str(c, "title")),
            "thumbnail", thumbs(avatarUrl(id)), "descriptionSnippet", text(Store.str(c, "description")),
            "subscriberCountText", text(String.format(Locale.ROOT, "%,d subscribers", Store.num(c, "subscribers"))),
            "subscribed", store.subscriptions.contains(id),
            "navigationEndpoint", o("browseEndpoint", o("browseId", id))));
    }

    JsonObject playlistItem(String id) {
        List<String> vids = store.playlistVideos(id);
        // LL gets a fixed title here; for any other id the title is read from store.playlists.
        String title = "LL".equals(id) ? "Liked videos" : store.playlists.get(id).title;
        // An empty playlist shows an avatar-style image keyed by its id instead of its first
        // video's thumbnail; the browse id is VL plus the id, which browse() strips again.
        return o("playlistRenderer", o("playlistId", id, "title", text(title), "videoCount", String.valueOf(vids.size()),
            "videoCountText", text(vids.size() + " videos"),
            "thumbnail", thumbs(vids.isEmpty() ? avatarUrl(id) : thumbUrl(vids.get(0))),
            "navigationEndpoint", o("browseEndpoint", o("browseId", "VL" + id))));
    }

    /** A page of an item list: items [offset, offset+PAGE) and a continuation when more follow. */
    List<JsonObject> page(List<JsonObject> all, int offset, String... list) {
        // Both bounds are clamped to the size, so an offset past the end gives an empty page
        // instead of an exception.
        List<JsonObject> out = new ArrayList<>(all.subList(Math.min(offset, all.size()), Math.min(offset + PAGE, all.size())));
        // With 25 items, offset 0 gives items 0-9 and a token ending in 10, offset 10 gives 10-19
        // and a token ending in 20, and offset 20 gives the last five with no token.
        if (offset + PAGE < all.size()) {
            String[] parts = java.util.Arrays.copyOf(list, list.length + 1);
            // The list parts name the handler and its argument, and the next offset becomes the
            // last part, which the handlers read back with t[t.length - 1] or a fixed index.
            parts[list.length] = String.valueOf(offset + PAGE);
            out.add(continuationItem(token(parts)));
        }
        return out;
    }

    List<JsonObject> videoItems(List<String> ids) {
        List<JsonObject> out = new ArrayList<>();
        // Each id goes through videoItem, so one missing catalogue entry fails the whole list with
        // NotFound.
        for (String id : ids) out.add(videoItem(id));
        return out;
    }

    static JsonObject shelf(String title, List<JsonObject> items) {
        // A titled horizontal row of items; channelShelves later adds a browse endpoint to it.
        return o("shelfRenderer", o("title", text(title), "content", o("horizontalListRenderer", o("items", a(items)))));
    }

    /** The page body: sections in a sectionListRenderer, wrapped as the TV client's tvBrowseRenderer for TV clients. */
    static JsonObject sections(JsonObject body, List<JsonObject> sections, String next) {
        // A non-null next becomes nextContinuationData; null leaves out the continuations key.
        JsonObject list = o("contents", a(sections),
            "continuations", next == null ? null : a(o("nextContinuationData", o("continuation", next))));
        JsonObject slr = o("sectionListRenderer", list);
        // Client names starting with TV get the TV wrapper; every other name, the WEB fallback
        // included, gets a single selected tab.
        if (clientName(body).startsWith("TV")) {
            return o("tvBrowseRenderer", o("content", o("tvSurfaceContentRenderer", o("content", slr))));
        }
        return o("twoColumnBrowseResultsRenderer", o("tabs", a(o("tabRenderer", o("selected", true, "content", slr)))));
    }

    static JsonObject itemSection(List<JsonObject> items) {
        return o("itemSectionRenderer", o("contents", a(items)));
    }

    static JsonObject append(List<JsonObject> items) {
        // The shape continuation pages use: the items are appended to what the client already
        // shows instead of replacing the page.
        return o("onResponseReceivedActions", a(o("appendContinuationItemsAction", o("continuationItems", a(items)))));
    }

    // ---- browse ----

    JsonObject browse(JsonObject body) {
        String continuation = field(body, "continuation");
        // A continuation takes priority over browseId, so a request carrying both is served from
        // the token.
        if (continuation != null) return browseContinuation(body, untoken(continuation));
        String id = field(body, "browseId");
        // A request without a browseId gets the home page.
        if (id == null) id = "FEwhat_to_watch";
        switch (id) {
            case "FEwhat_to_watch": case "FEtopics": case "default": return home(body, 0);
            // These ids route to a single-shelf category feed whose items page through cat:
            // continuations.
            case "FEnews": case "FEnews_destination": return feed(body, id, "news");
            case "FEsports": case "FEsports_destination": return feed(body, id, "sports");
            case "FEgaming": case "FEgaming_destination": return feed(body, id, "gaming");
            case "FElive": case "FElive_destination": case "UC4R8DWoMoI7CAwX8_LjQHig": return feed(body, id, "live");
            // The podcasts page ignores the request body and is never paged.
            case "FEpodcasts_destination": return podcasts();
            case "FEmusic_destination": return feed(body, id, "music");
            case "FEsubscriptions": return subscriptions(body);
            case "FEhistory": return history(body, 0);
            // List pages carry "items" plus an id as token parts; browseContinuation dispatches
            // those ids back to the same sources.
            case "FEchannels": return list(body, channels(), 0, "items", "FEchannels");
            case "FEmy_videos": return list(body, new ArrayList<>(), 0, "items", id); // stand-in accounts upload nothing
            case "FElibrary": case "FEplaylist_aggregation": return list(body, playlists(), 0, "items", id);
            default:
        }
        // Prefixes are checked only after the fixed ids: a VL id is stripped to the playlist id,
        // and a UC id is a channel with optional tab params.
        if (id.startsWith("VL")) return playlist(body, id.substring(2), 0);
        if (id.startsWith("UC")) return channelPage(body, id, field(body, "params"), 0);
        throw new NotFound("browseId " + id);
    }

    JsonObject browseContinuation(JsonObject body, String[] t) {
        // Every continuation token this class builds ends with an offset, so the last part is read
        // first; a part that is not a number throws NumberFormatException.
        int off = Integer.parseInt(t[t.length - 1]);
        switch (t[0]) {
            case "home": return home(body, off);
            case "items": {
                String id = t[1];
                // Items continuations rebuild the list from current Store state on each call, so
                // edits made between pages shift later offsets.
                if (id.equals("FEsubscriptions")) return append(page(videoItems(store.subscriptionFeed()), off, "items", id));
                if (id.equals("FEchannels")) return append(page(channels(), off, "items", id));
                if (id.equals("FElibrary") || id.equals("FEplaylist_aggregation")) return append(page(playlists(), off, "items", id));
                // cat: tokens come from feed(); cutting the four-character prefix leaves the
                // category.
                if (id.startsWith("cat:")) return append(page(videoItems(store.category(id.substring(4))), off, "items", id));
                // An unknown items id falls through to the NotFound below.
                break;
            }
            case "history": return history(body, off);
            case "playlist": return playlist(body, t[1], off);
            case "channel": return channelPage(body, t[1], null, off);
            // Channel-search tokens carry the channel id and the query ahead of the offset.
            case "chsearch": return channelSearch(body, t[1], t[2], off);
            case "about": return about(t[1]);
            default:
        }
        throw new NotFound("continuation " + String.join("|", t));
    }

    /** Bytes before the channel id in a TV subscriptions tab's params (protobuf field 49, then field 1 of 24 bytes). */
    static final byte[] TAB_PREFIX = {(byte) 0x8a, 0x03, 0x1a, 0x0a, 0x18};

    static String tabParams(String channelId) {
        // The channel id's bytes follow TAB_PREFIX and the whole is encoded with standard Base64,
        // not the URL-safe alphabet tokens use; subscriptions() skips the prefix length again to
        // get the id back.
        byte[] id = channelId.getBytes(StandardCharsets.UTF_8);
        byte[] b = java.util.Arrays.copyOf(TAB_PREFIX, TAB_PREFIX.length + id.length);
        System.arraycopy(id, 0, b, TAB_PREFIX.length, id.length);
        return Base64.getEncoder().encodeToString(b);
    }

    /**
     * FEsubscriptions: the subscribed channels' uploads. The TV client gets them as side tabs, the
     * first for the whole feed, then one per channel whose params name it; with such params only
     * that channel's uploads.
     */
    JsonObject subscriptions(JsonObject body) {
        String params = field(body, "params");
        if (params != null) {
            // Params may arrive percent-encoded, so they are URL-decoded first when a % appears;
            // the id is whatever follows the prefix length.
            byte[] b = Base64.getDecoder().decode(params.contains("%") ? java.net.URLDecoder.decode(params, StandardCharsets.UTF_8) : params);
            String id = new String(b, TAB_PREFIX.length, b.length - TAB_PREFIX.length, StandardCharsets.UTF_8);
            // channel(id) throws NotFound for an unknown id; the token parts are "channel" and the
            // id, so further pages come from channelPage.
            return list(body, videoItems(store.channelVideos(channel(id).get("id").getAsString())), 0, "channel", id);
        }
        List<JsonObject> feed = page(videoItems(store.subscriptionFeed()), 0, "items", "FEsubscriptions");
        // Non-TV clients get the whole feed as a paged item list; the TV shelf below holds only
        // the first page, with its continuation item when more follow.
        if (!clientName(body).startsWith("TV")) return list(body, videoItems(store.subscriptionFeed()), 0, "items", "FEsubscriptions");
        JsonArray tabs = a(o("tabRenderer", o("title", text("All subscriptions"), "selected", true,
            "endpoint", o("browseEndpoint", o("browseId", "FEsubscriptions")),
            "content", o("tvSurfaceContentRenderer", o("content", o("sectionListRenderer", o("contents", a(shelf("Subscriptions", feed)))))))));
        // One tab per subscribed channel, in the Store's iteration order; its params decode back
        // through the branch above.
        for (String id : store.subscriptions) {
            tabs.add(o("tabRenderer", o("title", text(Store.str(channel(id), "title")), "thumbnail", thumbs(avatarUrl(id)),
                "endpoint", o("browseEndpoint", o("browseId", "FEsubscriptions", "params", tabParams(id))))));
        }
        return o("contents", o("tvBrowseRenderer", o("content", o("tvSecondaryNavRenderer", o("sections", a(
            o("tvSecondaryNavSectionRenderer", o("tabs", tabs))))))));
    }

    List<JsonObject> channels() {
        List<JsonObject> out = new ArrayList<>();
        for (String id : store.subscriptions) out.add(channelItem(id));
        return out;
    }

    List<JsonObject> playlists() {
        List<JsonObject> out = new ArrayList<>();
        out.add(playlistItem("WL"));
        out.add(playlistItem("LL"));
        // Watch later and Liked come first; owned playlists follow without repeating WL, then
        // playlists saved through like().
        for (Store.Playlist p : store.playlists.values()) if (p.owned && !p.id.equals("WL")) out.add(playlistItem(p.id));
        for (String id : store.savedPlaylists) out.add(playlistItem(id));
        return out;
    }

    /** Home: a "Recommended" shelf, then one shelf per category; three shelves a page. */
    JsonObject home(JsonObject body, int offset) {
        List<JsonObject> all = new ArrayList<>();
        List<String> recommended = store.category(null);
        // The Recommended shelf takes at most the first 12 ids of category(null).
        all.add(shelf("Recommended", videoItems(recommended.subList(0, Math.min(12, recommended.size())))));
        // Copied so that removeAll drops hidden videos from this shelf without touching the list
        // subscriptionFeed returned.
        List<String> subscribed = new ArrayList<>(store.subscriptionFeed());
        subscribed.removeAll(store.hidden);
        if (!subscribed.isEmpty()) all.add(shelf("Subscriptions", videoItems(subscribed)));
        for (String cat : SHELVES) {
            List<String> ids = store.category(cat);
            if (!ids.isEmpty()) all.add(shelf(cat.substring(0, 1).toUpperCase(Locale.ROOT) + cat.substring(1), videoItems(ids)));
        }
        // A slice of up to three shelves; an offset past the end gives an empty slice.
        List<JsonObject> part = all.subList(Math.min(offset, all.size()), Math.min(offset + SECTION_PAGE, all.size()));
        String next = offset + SECTION_PAGE < all.size() ? token("home", String.valueOf(offset + SECTION_PAGE)) : null;
        // The first page is a full page body; later pages use sectionListContinuation, which
        // carries the next token in the same way.
        if (offset == 0) return o("contents", sections(body, part, next));
        return o("continuationContents", o("sectionListContinuation", o("contents", a(part),
            "continuations", next == null ? null : a(o("nextContinuationData", o("continuation", next))))));
    }

    JsonObject feed(JsonObject body, String id, String category) {
        // The feed is one shelf holding the first page of the category, whose continuation item
        // uses cat: plus the category and is answered by browseContinuation.
        List<JsonObject> items = page(videoItems(store.category(category)), 0, "items", "cat:" + category);
        String title = category.substring(0, 1).toUpperCase(Locale.ROOT) + category.substring(1);
        return o("header", o("feedTabbedHeaderRenderer", o("title", text(title))),
            "contents", sections(body, List.of(shelf(title, items)), null));
    }

    /** The podcasts destination: a rich grid of podcast lockups, one per show (a catalogue playlist of podcast episodes). */
    JsonObject podcasts() {
        List<JsonObject> shows = new ArrayList<>();
        List<String> episodes = store.category("podcasts");
        for (Store.Playlist p : store.playlists.values()) {
            // A catalogue playlist counts as a show only when its first video is in the podcasts
            // category; owned and empty playlists are skipped.
            if (p.owned || p.videos.isEmpty() || !episodes.contains(p.videos.get(0))) continue;
            JsonObject badge = o("thumbnailBadgeViewModel", o("text", p.videos.size() + " episodes"));
            JsonObject image = o("image", o("sources", a(o("url", thumbUrl(p.videos.get(0)), "width", 480))),
                "overlays", a(o("thumbnailOverlayBadgeViewModel", o("thumbnailBadges", a(badge)))));
            JsonObject byline = o("content", Store.str(store.channels.get(p.channelId), "title"),
                "commandRuns", a(o("onTap", o("innertubeCommand", o("browseEndpoint", o("browseId", p.channelId))))));
            // Tapping the lockup starts the show's first episode, while tapping the byline browses
            // to the show's channel.
            shows.add(o("richItemRenderer", o("content", o("lockupViewModel", o("contentId", p.id, "contentType", "LOCKUP_CONTENT_TYPE_PODCAST",
                "contentImage", o("collectionThumbnailViewModel", o("primaryThumbnail", o("thumbnailViewModel", image))),
                "metadata", o("lockupMetadataViewModel", o("title", o("content", p.title), "metadata", o("contentMetadataViewModel",
                    o("metadataRows", a(o("metadataParts", a(o("text", byline)))))))),
                "rendererContext", o("commandContext", o("onTap", o("innertubeCommand", o("watchEndpoint", o("videoId", p.videos.get(0)))))))))));
        }
        return o("contents", o("twoColumnBrowseResultsRenderer", o("tabs", a(o("tabRenderer", o("selected", true,
            "content", o("richGridRenderer", o("contents", a(shows)))))))));
    }

    JsonObject list(JsonObject body, List<JsonObject> all, int offset, String... list) {
        // One item section holding one page; the continuation travels inside the page as a
        // continuationItem, so no next token is passed to sections.
        return o("contents", sections(body, List.of(itemSection(page(all, offset, list))), null));
    }

    JsonObject history(JsonObject body, int offset) {
        List<JsonObject> all = new ArrayList<>();
        for (String id : store.history) {
            // Each history entry gets a remove entry whose history-remove token feedback()
            // consumes.
            all.add(videoItem(id, o("menuServiceItemRenderer", o("text", text("Remove from watch history"), "icon", o("iconType", "DELETE"),
                "serviceEndpoint", o("feedbackEndpoint", o("feedbackToken", token("history-remove", id)))))));
        }
        List<JsonObject> items = page(all, offset, "history");
        // Later pages are plain appends without the header buttons.
        if (offset > 0) return append(items);
        // The first button toggles: while paused it offers resume with a history-resume token,
        // otherwise pause with history-pause; the second button clears history.
        JsonObject actions = o("browseFeedActionsRenderer", o("contents", a(
            o("buttonRenderer", o("text", text(store.historyPaused ? "Turn on watch history" : "Pause watch history"),
                "icon", o("iconType", store.historyPaused ? "PLAY_OUTLINED" : "PAUSE_OUTLINED"),
                "serviceEndpoint", o("feedbackEndpoint", o("feedbackToken", token(store.historyPaused ? "history-resume" : "history-pause"))))),
            o("buttonRenderer", o("text", text("Clear all watch history"), "icon", o("iconType", "DELETE"),
                "serviceEndpoint", o("feedbackEndpoint", o("feedbackToken", token("history-clear"))))))));
        JsonObject result = o("contents", sections(body, List.of(itemSection(items)), null));
        result.add("header", actions);
        return result;
    }

    JsonObject playlist(JsonObject body, String id, int offset) {
        List<String> ids = store.playlistVideos(id);
        // A null list marks an unknown playlist id.
        if (ids == null) throw new NotFound("playlist " + id);
        Store.Playlist p = store.playlists.get(id);
        // When store.playlists has no entry for the id, the playlist is treated as owned and
        // editable.
        boolean owned = p == null || p.owned;
        List<JsonObject> all = new ArrayList<>();
        for (String v : ids) {
            // Each row is built as a videoRenderer with an extra remove action, then unwrapped to
            // its inner object and placed under playlistVideoRenderer.
            all.add(o("playlistVideoRenderer", videoItem(v, o("menuServiceItemRenderer", o("text", text("Remove from playlist"), "icon", o("iconType", "DELETE"),
                "serviceEndpoint", o("playlistEditEndpoint", o("playlistId", id, "actions", a(o("action", "ACTION_REMOVE_VIDEO_BY_VIDEO_ID", "removedVideoId", v))))))).getAsJsonObject("videoRenderer")));
        }
        List<JsonObject> items = page(all, offset, "playlist", id);
        if (offset > 0) return append(items);
        // LL gets a fixed title; other ids take the title of their Playlist entry.
        String title = "LL".equals(id) ? "Liked videos" : p.title;
        // isToggled mirrors savedPlaylists, which like() with a playlist target edits.
        boolean saved = store.savedPlaylists.contains(id);
        JsonObject videoList = o("playlistVideoListRenderer", o("playlistId", id, "isEditable", owned, "contents", a(items)));
        JsonObject result = o(
            "header", o("playlistHeaderRenderer", o("playlistId", id, "title", text(title), "isEditable", owned,
                "numVideosText", text(ids.size() + " videos"), "ownerText", p != null && p.channelId != null ? byline(channel(p.channelId)) : null)),
            "metadata", o("playlistMetadataRenderer", o("title", title)));
        // TV clients get a two-column layout with the title and save toggle on the left; other
        // clients get the list inside the usual sections.
        if (clientName(body).startsWith("TV")) {
            result.add("contents", o("tvBrowseRenderer", o("content", o("tvSurfaceContentRenderer", o("content", o("twoColumnRenderer", o(
                "leftColumn", o("entityMetadataRenderer", o("title", text(title), "buttons", a(o("toggleButtonRenderer", o(
                    "defaultIcon", o("iconType", "LIBRARY_ADD"), "toggledIcon", o("iconType", "LIBRARY_REMOVE"), "isToggled", saved))))),
                "rightColumn", videoList)))))));
        } else {
            result.add("contents", sections(body, List.of(itemSection(List.of(videoList))), null));
        }
        return result;
    }

    /** A channel page: header, metadata, a Videos shelf (paged) and the about continuation. */
    JsonObject channelPage(JsonObject body, String id, String params, int offset) {
        JsonObject c = channel(id);
        // A query in the body turns the channel browse into a channel search from offset 0, before
        // any paging.
        if (field(body, "query") != null) return channelSearch(body, id, field(body, "query"), 0);
        // Continuations pass null params and come back here through browseContinuation's channel
        // case.
        List<JsonObject> items = page(videoItems(store.channelVideos(id)), offset, "channel", id);
        if (offset > 0) return append(items);
        JsonArray links = new JsonArray();
        for (JsonElement e : store.arr(c, "links")) {
            JsonObject l = e.getAsJsonObject();
            links.add(o("title", text(Store.str(l, "title")), "navigationEndpoint", o("urlEndpoint", o("url", Store.str(l, "url")))));
        }
        String description = Store.str(c, "description");
        // Tapping the description opens a panel whose only content is an about continuation at
        // offset 0, answered by about().
        JsonObject aboutCommand = o("innertubeCommand", o("showEngagementPanelEndpoint", o("engagementPanel", o("engagementPanelSectionListRenderer",
            o("content", o("sectionListRenderer", o("contents", a(o("itemSectionRenderer", o("contents", a(continuationItem(token("about", id, "0")))))))))))));
        boolean subscribed = store.subscriptions.contains(id);
        // Both the c4 tabbed header and the page header view model are sent, each filled from the
        // same channel record.
        JsonObject header = o(
            "c4TabbedHeaderRenderer", o("channelId", id, "title", Store.str(c, "title"), "avatar", thumbs(avatarUrl(id)),
                "subscriberCountText", text(String.format(Locale.ROOT, "%,d subscribers", Store.num(c, "subscribers"))),
                "subscribeButton", o("subscribeButtonRenderer", o("subscribed", subscribed, "channelId", id)),
                "headerLinks", o("channelHeaderLinksRenderer", o("primaryLinks", links))),
            "pageHeaderRenderer", o("content", o("pageHeaderViewModel", o("description", o("descriptionPreviewViewModel", o(
                "description", o("content", description), "rendererContext", o("commandContext", o("onTap", aboutCommand))))))));
        JsonObject result = o("header", header,
            "metadata", o("channelMetadataRenderer", o("title", Store.str(c, "title"), "description", description, "externalId", id,
                "avatar", thumbs(avatarUrl(id)))),
            "contents", sections(body, channelShelves(id, items), null));
        return result;
    }

    /** A search inside a channel (the page's search tab): the channel's videos that match the query, paged. */
    JsonObject channelSearch(JsonObject body, String id, String query, int offset) {
        // Runs the search with filters decoded from null, then keeps only this channel's videos,
        // in search order.
        List<String> ids = store.search(query, Store.Filters.decode(null));
        ids.retainAll(store.channelVideos(id));
        List<JsonObject> items = page(videoItems(ids), offset, "chsearch", id, query);
        return offset > 0 ? append(items) : o("contents", sections(body, List.of(itemSection(items)), null));
    }

    /** The channel page's shelves, each browsing back to the channel: its videos, then its playlists when it has any. */
    List<JsonObject> channelShelves(String id, List<JsonObject> videos) {
        List<JsonObject> playlists = new ArrayList<>();
        // Catalogue playlists whose channelId matches; the user's own playlists are left out.
        for (Store.Playlist p : store.playlists.values()) if (id.equals(p.channelId) && !p.owned) playlists.add(playlistItem(p.id));
        List<JsonObject> out = new ArrayList<>(List.of(shelf("Videos", videos)));
        if (!playlists.isEmpty()) out.add(shelf("Playlists", playlists));
        // Each shelf gets a browse endpoint back to the channel, added afterwards because shelf()
        // takes none.
        for (JsonObject s : out) s.getAsJsonObject("shelfRenderer").add("endpoint", o("browseEndpoint", o("browseId", id)));
        return out;
    }

    /** The channel's about panel (the continuation of the channel page's description). */
    JsonObject about(String id) {
        JsonObject c = channel(id);
        JsonArray links = new JsonArray();
        for (JsonElement e : store.arr(c, "links")) {
            JsonObject l = e.getAsJsonObject();
            links.add(o("channelExternalLinkViewModel", o("title", o("content", Store.str(l, "title")), "link", o("content", Store.str(l, "url")))));
        }
        // The channel's video count follows the description after a blank line, as in "...\n\n12
        // videos.".
        JsonObject vm = o("aboutChannelViewModel", o("channelId", id,
            "description", Store.str(c, "description") + "\n\n" + store.channelVideos(id).size() + " videos.", "links", links,
            "subscriberCountText", String.format(Locale.ROOT, "%,d subscribers", Store.num(c, "subscribers"))));
        // Answered under onResponseReceivedEndpoints, unlike the onResponseReceivedActions appends
        // of other continuations.
        return o("onResponseReceivedEndpoints", a(o("appendContinuationItemsAction", o("continuationItems", a(o("aboutChannelRenderer", o("metadata", vm)))))));
    }

    // ---- guide ----

    JsonObject guide() {
        JsonArray entries = new JsonArray();
        // One guide entry per subscription, flagged liveBroadcasting when any of the channel's
        // videos is live.
        for (String id : store.subscriptions) {
            JsonObject c = channel(id);
            entries.add(o("guideEntryRenderer", o("formattedTitle", text(Store.str(c, "title")), "thumbnail", thumbs(avatarUrl(id)),
                "navigationEndpoint", o("browseEndpoint", o("browseId", id)), "presentationStyle", "GUIDE_ENTRY_PRESENTATION_STYLE_NONE",
                "badges", o("liveBroadcasting", hasLive(id)))));
        }
        return o("items", a(o("guideSubscriptionsSectionRenderer", o("title", text("Subscriptions"), "items", entries))));
    }

    static String handle(JsonObject channel) {
        // Every character outside ASCII letters and digits is removed: a title "Cook & Go!" gives
        // "@CookGo".
        return "@" + Store.str(channel, "title").replaceAll("[^A-Za-z0-9]", "");
    }

    /** navigation/resolve_url: a channel URL (/channel/UC..., /@handle) to its browse endpoint. */
    JsonObject resolveUrl(JsonObject body) {
        String url = field(body, "url");
        // Channels are tried first, by handle or channel-path suffix; the first match in the map's
        // iteration order wins.
        for (JsonObject c : store.channels.values()) {
            String id = Store.str(c, "id");
            if (url.endsWith("/" + handle(c)) || url.endsWith("/channel/" + id)) {
                return o("endpoint", o("browseEndpoint", o("browseId", id, "canonicalBaseUrl", "/" + handle(c))));
            }
        }
        for (String id : store.videos.keySet()) {
            // After the channels come the videos, matched by a v= parameter or a trailing path
            // segment.
            if (url.contains("v=" + id) || url.endsWith("/" + id)) return o("endpoint", o("watchEndpoint", o("videoId", id)));
        }
        throw new NotFound("url " + url);
    }

    boolean hasLive(String channelId) {
        // True at the first live video; a channel without one gives false.
        for (String v : store.channelVideos(channelId)) if (Store.live(store.videos.get(v))) return true;
        return false;
    }

    // ---- search ----

    JsonObject search(JsonObject body) {
        String continuation = field(body, "continuation");
        String query, params;
        int offset = 0;
        if (continuation != null) {
            String[] t = untoken(continuation);
            // Search tokens are search, query, params and offset, so parts 1 to 3 sit at fixed
            // positions.
            query = t[1]; params = t[2]; offset = Integer.parseInt(t[3]);
        } else {
            query = field(body, "query");
            params = field(body, "params");
            // A request with neither a continuation nor a query is NotFound.
            if (query == null) throw new NotFound("search without query");
        }
        List<JsonObject> all = new ArrayList<>();
        Store.Filters filters = Store.Filters.decode(params);
        // Channel results are mixed in only for unfiltered searches, by a case-insensitive
        // substring test of the trimmed query against the title.
        if (filters.features.isEmpty() && filters.uploaded == 0 && filters.duration == 0) {
            for (JsonObject c : store.channels.values()) {
                if (Store.str(c, "title").toLowerCase(Locale.ROOT).contains(query.toLowerCase(Locale.ROOT).trim())) all.add(channelItem(Store.str(c, "id")));
            }
        }
        // Video results follow the channels, so matching channels lead the first page.
        all.addAll(videoItems(store.search(query, filters)));
        // Absent params are stored as "", so on later pages Store.Filters.decode receives ""
        // instead of null.
        List<JsonObject> items = page(all, offset, "search", query, params == null ? "" : params);
        String next = null;
        // page() ends the items with a continuation item when more follow; it is taken out and its
        // token moved to nextContinuationData, the shape search pages use.
        if (!items.isEmpty() && items.get(items.size() - 1).has("continuationItemRenderer")) {
            next = items.remove(items.size() - 1).getAsJsonObject("continuationItemRenderer")
                .getAsJsonObject("continuationEndpoint").getAsJsonObject("continuationCommand").get("token").getAsString();
        }
        JsonObject section = itemSection(items);
        if (continuation != null) {
            return o("continuationContents", o("sectionListContinuation", o("contents", a(section),
                "continuations", next == null ? null : a(o("nextContinuationData", o("continuation", next))))));
        }
        // estimatedResults counts channels and videos before paging.
        return o("estimatedResults", String.valueOf(all.size()), "contents", sections(body, List.of(section), next));
    }

    JsonObject suggestions(String query) {
        JsonArray out = new JsonArray();
        String q = query.toLowerCase(Locale.ROOT).trim();
        for (JsonObject v : store.videos.values()) {
            String t = Store.str(v, "title").toLowerCase(Locale.ROOT);
            // Up to eight lower-cased titles containing the trimmed query; an empty query gives
            // none.
            if (!q.isEmpty() && t.contains(q) && out.size() < 8) out.add(t);
        }
        return o("query", query, "suggestions", out);
    }

    // ---- watch page ----

    JsonObject next(JsonObject body) {
        String continuation = field(body, "continuation");
        if (continuation != null) {
            String[] t = untoken(continuation);
            // Watch-page continuations are related, comments or replies; any other token goes to
            // browseContinuation, so next() also pages browse lists.
            int off = Integer.parseInt(t[t.length - 1]);
            if (t[0].equals("related")) return append(page(videoItems(related(t[1])), off, "related", t[1]));
            if (t[0].equals("comments")) {
                JsonObject out = append(page(comments(t[1]), off, "comments", t[1]));
                // A comments page carries the entity mutations of all the video's comments, not
                // just this page's, so the keys each thread names can be resolved.
                out.add("frameworkUpdates", o("entityBatchUpdate", o("mutations", commentEntities(t[1]))));
                return out;
            }
            if (t[0].equals("replies")) return replies(t[1], off);
            return browseContinuation(body, t);
        }
        String id = field(body, "videoId");
        if (id == null) throw new NotFound("next without videoId");
        JsonObject v = video(id);
        JsonObject c = channel(Store.str(v, "channelId"));
        String like = store.likes.getOrDefault(id, "INDIFFERENT");
        // The shown count includes the user's own like: with 120 stored likes and status LIKE it
        // shows 121, while DISLIKE or INDIFFERENT leaves 120; likeCountIfIndifferentNumber keeps
        // the stored 120.
        int likes = Store.num(v, "likes") + ("LIKE".equals(like) ? 1 : 0);
        JsonObject primary = o("videoPrimaryInfoRenderer", o("title", text(Store.str(v, "title")),
            "viewCount", o("videoViewCountRenderer", o("viewCount", text(String.format(Locale.ROOT, "%,d views", Store.num(v, "views"))),
                "isLive", Store.live(v))),
            "dateText", text(ago(Store.num(v, "publishedDaysAgo"))),
            "videoActions", o("menuRenderer", o("topLevelButtons", a(o("segmentedLikeDislikeButtonViewModel", o(
                "likeCountEntity", o("likeCountIfIndifferentNumber", String.valueOf(Store.num(v, "likes")), "likeCount", String.valueOf(likes)),
                "likeStatusEntity", o("likeStatus", like),
                "likeButtonViewModel", o("likeButtonViewModel", o("toggleButtonViewModel", o("toggleButtonViewModel", o(
                    "defaultButtonViewModel", o("buttonViewModel", o("title", String.format(Locale.ROOT, "%,d", likes), "iconName", "LIKE")))))))))))));
        boolean subscribed = store.subscriptions.contains(Store.str(c, "id"));
        JsonObject secondary = o("videoSecondaryInfoRenderer", o(
            "owner", o("videoOwnerRenderer", o("title", byline(c), "thumbnail", thumbs(avatarUrl(Store.str(c, "id"))),
                "subscriberCountText", text(String.format(Locale.ROOT, "%,d subscribers", Store.num(c, "subscribers"))),
                "navigationEndpoint", o("browseEndpoint", o("browseId", Store.str(c, "id"))))),
            "attributedDescription", o("content", Store.str(v, "description")),
            "description", text(Store.str(v, "description")),
            "subscribeButton", o("subscribeButtonRenderer", o("subscribed", subscribed, "channelId", Store.str(c, "id")))));
        // The same comments token sits in the results section and in the engagement panel, so both
        // load the first comments page through next().
        String commentsToken = token("comments", id, "0");
        JsonObject commentsSection = o("itemSectionRenderer", o("sectionIdentifier", "comment-item-section",
            "contents", a(continuationItem(commentsToken))));
        JsonArray markers = new JsonArray();
        for (JsonElement e : store.arr(v, "chapters")) {
            JsonObject ch = e.getAsJsonObject();
            // Chapter start seconds become milliseconds: a chapter at 90 seconds gives 90000.
            markers.add(o("chapterRenderer", o("title", text(Store.str(ch, "title")), "timeRangeStartMillis", Store.num(ch, "startSec") * 1000,
                "thumbnail", thumbs(thumbUrl(id)))));
        }
        JsonObject result = o(
            "currentVideoEndpoint", o("watchEndpoint", o("videoId", id)),
            "contents", o("twoColumnWatchNextResults", o(
                "results", o("results", o("contents", a(primary, secondary, commentsSection))),
                "secondaryResults", o("secondaryResults", o("results", a(page(videoItems(related(id)), 0, "related", id)))))),
            "engagementPanels", a(
                o("engagementPanelSectionListRenderer", o("panelIdentifier", "comment-item-section", "header", o("engagementPanelTitleHeaderRenderer",
                    o("title", text("Comments"), "contextualInfo", text(String.valueOf(store.arr(v, "comments").size())))),
                    "content", o("sectionListRenderer", o("contents", a(o("itemSectionRenderer", o("contents", a(continuationItem(commentsToken)))))))))),
            "playerOverlays", o("playerOverlayRenderer", o("decoratedPlayerBarRenderer", o("decoratedPlayerBarRenderer", o("playerBar",
                o("multiMarkersPlayerBarRenderer", o("markersMap", a(o("key", "DESCRIPTION_CHAPTERS", "value", o("chapters", markers))))))))));
        if (Store.live(v)) {
            // Live videos add chat both at the top level and as the conversation bar; both tokens
            // start at index 0, which liveChat answers with up to five messages.
            result.add("liveChatRenderer", o("continuations", a(o("reloadContinuationData", o("continuation", token("chat", id, "0"))))));
            result.getAsJsonObject("contents").getAsJsonObject("twoColumnWatchNextResults").add("conversationBar",
                o("liveChatRenderer", o("continuations", a(o("reloadContinuationData", o("continuation", token("chat", id, "0")))))));
        }
        return result;
    }

    /** Related videos: the same channel first, then the same category, then the rest. */
    List<String> related(String id) {
        JsonObject v = video(id);
        List<String> out = new ArrayList<>();
        // Order: the same channel, then the same category, then category(null), skipping the video
        // itself and any id already added.
        for (String s : store.channelVideos(Store.str(v, "channelId"))) if (!s.equals(id)) out.add(s);
        for (String s : store.category(Store.str(v, "category"))) if (!s.equals(id) && !out.contains(s)) out.add(s);
        for (String s : store.category(null)) if (!s.equals(id) && !out.contains(s)) out.add(s);
        return out;
    }

    /** Comment threads as view models that name their texts by entity key; commentEntities holds those entities. */
    List<JsonObject> comments(String id) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : store.arr(video(id), "comments")) {
            String cid = Store.str(e.getAsJsonObject(), "id");
            // Threads carry only keys; author and text come from the comment-keyed entity and the
            // heart state from the toolbar-keyed one, both built by commentEntity.
            JsonObject thread = o("commentViewModel", o("commentViewModel", o("commentId", cid,
                "commentKey", token("comment", cid), "toolbarStateKey", token("toolbar", cid))));
            if (store.arr(e.getAsJsonObject(), "replies").size() > 0) {
                // The replies token joins the video and comment ids with "/", which replies()
                // splits at the first slash.
                thread.add("replies", o("commentRepliesRenderer", o("contents", a(continuationItem(token("replies", id + "/" + cid, "0"))))));
            }
            out.add(o("commentThreadRenderer", thread));
        }
        return out;
    }

    /** A page of a comment's replies ("video/comment" names it): comment view models and their entities, as a comments page has them. */
    JsonObject replies(String ref, int off) {
        // The comment id is everything after the first slash, and the video id everything before
        // it.
        String cid = ref.substring(ref.indexOf('/') + 1);
        JsonObject parent = null;
        for (JsonElement e : store.arr(video(ref.substring(0, ref.indexOf('/'))), "comments")) {
            // The loop goes on after a match, so with repeated ids the last one wins.
            if (Store.str(e.getAsJsonObject(), "id").equals(cid)) parent = e.getAsJsonObject();
        }
        if (parent == null) throw new NotFound("comment " + ref);
        List<JsonObject> items = new ArrayList<>();
        JsonArray entities = new JsonArray();
        for (JsonElement e : store.arr(parent, "replies")) {
            String rid = Store.str(e.getAsJsonObject(), "id");
            items.add(o("commentViewModel", o("commentViewModel", o("commentId", rid,
                "commentKey", token("comment", rid), "toolbarStateKey", token("toolbar", rid)))));
            // Entities are built for every reply, including those outside the requested page.
            commentEntity(entities, e.getAsJsonObject());
        }
        JsonObject out = append(page(items, off, "replies", ref));
        out.add("frameworkUpdates", o("entityBatchUpdate", o("mutations", entities)));
        return out;
    }

    /** The entity mutations of a video's comments: author, text, time and like count under each comment key. */
    JsonArray commentEntities(String id) {
        JsonArray out = new JsonArray();
        for (JsonElement e : store.arr(video(id), "comments")) commentEntity(out, e.getAsJsonObject());
        return out;
    }

    /** A comment's entities: author, text, time, like and reply count under its comment key, its heart under its toolbar key. */
    static void commentEntity(JsonArray out, JsonObject cm) {
        String cid = Store.str(cm, "id");
        // Reply count text: 0 gives "", 1 gives "1 reply", 3 gives "3 replies".
        int replies = cm.has("replies") ? cm.getAsJsonArray("replies").size() : 0;
        // publishedTime is a fixed string, not derived from the comment.
        out.add(o("entityKey", token("comment", cid), "payload", o("commentEntityPayload", o(
            "properties", o("commentId", cid, "content", o("content", Store.str(cm, "text")), "publishedTime", "1 day ago"),
            "author", o("displayName", Store.str(cm, "author"), "avatarThumbnailUrl", avatarUrl(Store.str(cm, "author")), "isCreator", false),
            "toolbar", o("likeCountNotliked", String.valueOf(Store.num(cm, "likes")),
                "replyCount", replies == 0 ? "" : replies + (replies == 1 ? " reply" : " replies"))))));
        out.add(o("entityKey", token("toolbar", cid), "payload", o("engagementToolbarStateEntityPayload", o("heartState", "TOOLBAR_HEART_STATE_UNHEARTED"))));
    }

    // ---- player ----

    JsonObject player(JsonObject body, String base) {
        String id = field(body, "videoId");
        JsonObject v = store.videos.get(id);
        // An unknown video yields an ERROR playability status inside a normal body rather than
        // NotFound.
        if (v == null) return o("playabilityStatus", o("status", "ERROR", "reason", "Video unavailable"));
        boolean live = Store.live(v);
        // base is the server prefix the caller passes; media, caption, storyboard and stats
        // addresses are all built on it.
        String media = base + "/media/" + id + "/";
        JsonArray tracks = new JsonArray();
        for (JsonElement e : store.arr(v, "captions")) {
            JsonObject cap = e.getAsJsonObject();
            tracks.add(o("baseUrl", base + "/api/timedtext?v=" + id + "&lang=" + Store.str(cap, "lang"),
                "name", text(Store.str(cap, "name")), "languageCode", Store.str(cap, "lang"), "vssId", "." + Store.str(cap, "lang"),
                "isTranslatable", true, "kind", "asr".equals(Store.str(cap, "kind")) ? "asr" : null));
        }
        // Every format reports the same duration, Media.SECONDS in milliseconds, whatever the
        // video's durationSec.
        String dur = String.valueOf(Media.SECONDS * 1000L);
        // The muxed format sets contentLength directly; the adaptive formats get it, along with
        // their byte ranges, from ranges().
        JsonObject muxed = o("itag", 18, "url", media + "av.mp4", "mimeType", "video/mp4; codecs=\"avc1.42C00B, mp4a.40.2\"",
            "bitrate", 26000, "width", 256, "height", 144, "fps", 10, "quality", "tiny", "qualityLabel", "144p",
            "audioSampleRate", "16000", "audioChannels", 1, "audioQuality", "AUDIO_QUALITY_LOW",
            "approxDurationMs", dur, "contentLength", String.valueOf(store.clip("av.mp4").data.length));
        JsonObject video = ranges(o("itag", 160, "url", media + "v.mp4", "mimeType", "video/mp4; codecs=\"avc1.42C00B\"",
            "bitrate", 14000, "averageBitrate", 14000, "width", 256, "height", 144, "fps", 10, "quality", "tiny", "qualityLabel", "144p",
            "approxDurationMs", dur), store.clip("v.mp4"));
        JsonObject video240 = ranges(o("itag", 133, "url", media + "v240.mp4", "mimeType", "video/mp4; codecs=\"avc1.42C015\"",
            "bitrate", 31000, "averageBitrate", 31000, "width", 426, "height", 240, "fps", 10, "quality", "small", "qualityLabel", "240p",
            "approxDurationMs", dur), store.clip("v240.mp4"));
        JsonObject audio = ranges(o("itag", 139, "url", media + "a.m4a", "mimeType", "audio/mp4; codecs=\"mp4a.40.2\"",
            "bitrate", 12000, "averageBitrate", 12000, "audioSampleRate", "16000", "audioChannels", 1, "audioQuality", "AUDIO_QUALITY_LOW",
            "approxDurationMs", dur), store.clip("a.m4a"));
        return o(
            "playabilityStatus", o("status", "OK", "playableInEmbed", true),
            "videoDetails", o("videoId", id, "title", Store.str(v, "title"), "lengthSeconds", String.valueOf(Store.num(v, "durationSec")),
                "channelId", Store.str(v, "channelId"), "author", Store.str(channel(Store.str(v, "channelId")), "title"),
                "shortDescription", Store.str(v, "description"), "viewCount", String.valueOf(Store.num(v, "views")),
                "isLive", live, "isLiveContent", live, "isPostLiveDvr", false, "thumbnail", thumbs(thumbUrl(id))),
            "streamingData", o("expiresInSeconds", "21540", "formats", a(muxed), "adaptiveFormats", a(video, video240, audio)),
            "captions", tracks.size() == 0 ? null : o("playerCaptionsTracklistRenderer", o("captionTracks", tracks)),
            "storyboards", o("playerStoryboardSpecRenderer", o("spec", base + "/storyboard/" + id + "/$N.png|48#27#100#10#10#0#default#none")),
            "playbackTracking", o("videostatsWatchtimeUrl", o("baseUrl", base + "/www.youtube.com/api/stats/watchtime?docid=" + id),
                "videostatsPlaybackUrl", o("baseUrl", base + "/www.youtube.com/api/stats/playback?docid=" + id)),
            "responseContext", o("visitorData", "standin-visitor"));
    }

    static JsonObject ranges(JsonObject format, Media.Clip clip) {
        // Fills contentLength, initRange from 0 to initEnd and indexRange from the clip's offsets,
        // changing and returning the same object.
        format.addProperty("contentLength", String.valueOf(clip.data.length));
        format.add("initRange", o("start", "0", "end", String.valueOf(clip.initEnd)));
        format.add("indexRange", o("start", String.valueOf(clip.indexStart), "end", String.valueOf(clip.indexEnd)));
        return format;
    }

    /** WebVTT captions for a video and language. */
    String captions(String id, String lang) {
        for (JsonElement e : store.arr(video(id), "captions")) {
            JsonObject cap = e.getAsJsonObject();
            // Only the first track in the requested language is rendered.
            if (!lang.equals(Store.str(cap, "lang"))) continue;
            StringBuilder sb = new StringBuilder("WEBVTT\n\n");
            for (JsonElement l : cap.getAsJsonArray("lines")) {
                JsonArray line = l.getAsJsonArray();
                // Each line is [startSec, endSec, text]: [5, 9, "Hi"] gives "00:00:05.000 -->
                // 00:00:09.000" followed by "Hi".
                sb.append(vtt(line.get(0).getAsInt())).append(" --> ").append(vtt(line.get(1).getAsInt())).append('\n')
                    .append(line.get(2).getAsString()).append("\n\n");
            }
            return sb.toString();
        }
        throw new NotFound("captions " + id + " " + lang);
    }

    /**
     * Hours are always shown and zero-padded, with milliseconds fixed at .000: 3725 gives
     * "01:02:05.000".
     */
    private static String vtt(int sec) { return String.format(Locale.ROOT, "%02d:%02d:%02d.000", sec / 3600, sec / 60 % 60, sec % 60); }

    // ---- edits ----

    /** feedback: the tokens this server put on history entries, history buttons and "Not interested". */
    JsonObject feedback(JsonObject body) {
        // Takes a feedbackTokens array or a single feedbackToken; a body with neither gives an
        // array whose only, null entry a() skips, so nothing is processed.
        JsonArray tokens = body.has("feedbackTokens") ? body.getAsJsonArray("feedbackTokens") : a(field(body, "feedbackToken"));
        JsonArray responses = new JsonArray();
        for (JsonElement e : tokens) {
            // Tokens decode as action and argument, and each one applied adds an isProcessed
            // entry; an unknown action stops with NotFound after the earlier tokens have already
            // changed the Store.
            String[] t = untoken(e.getAsString());
            switch (t[0]) {
                // Removing an entry from history also drops its saved position, so its progress
                // overlay disappears.
                case "history-remove": store.history.remove(t[1]); store.positions.remove(t[1]); break;
                case "history-pause": store.historyPaused = true; break;
                case "history-resume": store.historyPaused = false; break;
                case "history-clear": store.history.clear(); store.positions.clear(); break;
                case "hide": store.hidden.add(t[1]); break;
                case "unhide": store.hidden.remove(t[1]); break;
                // Hides every catalogue video of the channel by its id.
                case "hide-channel": for (JsonObject v : store.videos.values()) if (t[1].equals(Store.str(v, "channelId"))) store.hidden.add(Store.str(v, "id")); break;
                default: throw new NotFound("feedback token");
            }
            responses.add(o("isProcessed", true));
        }
        return o("feedbackResponses", responses);
    }

    /** get_panel: the "Tell us why" panel of a video (panelId "feedback", params = video id): not interested, or not its channel. */
    JsonObject panel(JsonObject body) {
        String id = field(body, "params");
        // Called only so an unknown id throws NotFound before any response is built.
        video(id);
        return o("content", o("engagementPanelSectionListRenderer", o("content", o("listViewModel", o("listItems", a(
            o("listItemViewModel", o("title", o("content", "Not interested"), "videoId", id, "feedbackEndpoint", o("feedbackToken", token("hide", id)))),
            o("listItemViewModel", o("title", o("content", "Don't recommend channel"), "videoId", id, "confirmDialogEndpoint", o("content", o("confirmDialogRenderer",
                o("confirmEndpoint", o("feedbackEndpoint", o("feedbackToken", token("hide-channel", Store.str(video(id), "channelId")))))))))))))));
    }

    static String firstOf(JsonObject body, String key) {
        if (!body.has(key)) return null;
        JsonElement e = body.get(key);
        // Accepts either a string or an array, taking an array's first element; an absent key
        // gives null.
        return e.isJsonArray() ? e.getAsJsonArray().get(0).getAsString() : e.getAsString();
    }

    JsonObject subscribe(JsonObject body, boolean on) {
        String id = firstOf(body, "channelIds");
        // channelIds takes precedence over channelId; channel(id) then rejects an unknown id
        // before anything changes.
        if (id == null) id = field(body, "channelId");
        channel(id);
        if (on) store.subscriptions.add(id); else store.subscriptions.remove(id);
        return o("status", "STATUS_SUCCEEDED", "actions", a(o("updateSubscribeButtonAction", o("subscribed", on, "channelId", id))));
    }

    /** like/like, like/dislike, like/removelike: for a video, or (with a playlistId target) saving a foreign playlist. */
    JsonObject like(JsonObject body, String status) {
        // The ids may sit in a target object or at the top level of the body.
        JsonObject target = body.has("target") ? body.getAsJsonObject("target") : body;
        String playlistId = field(target, "playlistId");
        if (playlistId != null) {
            if (store.playlistVideos(playlistId) == null) throw new NotFound("playlist " + playlistId);
            // For playlists only LIKE saves; dislike and removelike both unsave.
            if ("LIKE".equals(status)) store.savedPlaylists.add(playlistId); else store.savedPlaylists.remove(playlistId);
            return o("status", "STATUS_SUCCEEDED");
        }
        String id = field(target, "videoId");
        video(id);
        // INDIFFERENT clears the stored status; LIKE or DISLIKE is stored, and next() then shows
        // it.
        if ("INDIFFERENT".equals(status)) store.likes.remove(id); else store.likes.put(id, status);
        return o("status", "STATUS_SUCCEEDED", "likeStatus", status);
    }

    JsonObject editPlaylist(JsonObject body) {
        String id = field(body, "playlistId");
        Store.Playlist p = store.playlists.get(id);
        // Only owned playlists can be edited; others and unknown ids give NotFound.
        if (p == null || !p.owned) throw new NotFound("own playlist " + id);
        for (JsonElement e : body.getAsJsonArray("actions")) {
            JsonObject act = e.getAsJsonObject();
            String action = Store.str(act, "action");
            if ("ACTION_ADD_VIDEO".equals(action)) {
                String v = Store.str(act, "addedVideoId");
                video(v);
                // Added videos go to the front and are never duplicated.
                if (!p.videos.contains(v)) p.videos.add(0, v);
            } else if ("ACTION_REMOVE_VIDEO_BY_VIDEO_ID".equals(action) || "ACTION_REMOVE_VIDEO".equals(action)) {
                // Removal uses removedVideoId, else setVideoId, and removes the first matching
                // value from the list.
                p.videos.remove(Store.str(act, "removedVideoId") != null ? Store.str(act, "removedVideoId") : Store.str(act, "setVideoId"));
            } else if ("ACTION_SET_PLAYLIST_NAME".equals(action)) {
                // Renaming replaces the map entry with a new Playlist that has the new title and
                // the same videos.
                Store.Playlist renamed = new Store.Playlist(id, Store.str(act, "playlistName"), p.channelId, p.owned);
                renamed.videos.addAll(p.videos);
                store.playlists.put(id, renamed);
                // p now points at the replacement, so later actions in the same request edit the
                // renamed playlist.
                p = renamed;
            }
        }
        return o("status", "STATUS_SUCCEEDED", "playlistEditResults", a(o("playlistEditVideoAddedResultData", o("playlistId", id))));
    }

    JsonObject createPlaylist(JsonObject body) {
        // The id joins PLown, the playlist count plus one and the low 24 bits of System.nanoTime
        // in hex.
        String id = "PLown" + (store.playlists.size() + 1) + Long.toHexString(System.nanoTime() & 0xffffff);
        Store.Playlist p = new Store.Playlist(id, field(body, "title"), null, true);
        // Initial videos are added in request order.
        if (body.has("videoIds")) for (JsonElement e : body.getAsJsonArray("videoIds")) p.videos.add(e.getAsString());
        store.playlists.put(id, p);
        return o("playlistId", id, "status", "STATUS_SUCCEEDED");
    }

    JsonObject deletePlaylist(JsonObject body) {
        String id = field(body, "playlistId");
        Store.Playlist p = store.playlists.get(id);
        // A saved playlist is only unsaved and its catalogue entry kept; otherwise only owned
        // playlists other than WL may be deleted.
        if (store.savedPlaylists.remove(id)) return o("status", "STATUS_SUCCEEDED");
        if (p == null || !p.owned || "WL".equals(id)) throw new NotFound("own playlist " + id);
        store.playlists.remove(id);
        return o("status", "STATUS_SUCCEEDED");
    }

    /** Which playlists hold a video (for the "save to playlist" dialog). */
    JsonObject playlistsOf(JsonObject body) {
        // Only the first video id is checked, and each owned playlist reports ALL or NONE for it.
        String id = firstOf(body, "videoIds");
        JsonArray out = new JsonArray();
        for (Store.Playlist p : store.playlists.values()) {
            if (!p.owned) continue;
            out.add(o("playlistAddToOptionRenderer", o("playlistId", p.id, "title", text(p.title),
                "containsSelectedVideos", p.videos.contains(id) ? "ALL" : "NONE")));
        }
        return o("contents", a(o("addToPlaylistRenderer", o("playlists", out))));
    }

    // ---- live chat ----

    /** Each poll returns the next two chat messages of the live video, cycling with fresh ids. */
    JsonObject liveChat(JsonObject body) {
        String[] t = untoken(field(body, "continuation"));
        // Chat tokens are chat, video id and message index.
        if (!t[0].equals("chat")) throw new NotFound("chat continuation");
        JsonObject v = video(t[1]);
        JsonArray chat = store.arr(v, "chat");
        int index = Integer.parseInt(t[2]);
        JsonArray actions = new JsonArray();
        // The first poll (index 0) returns up to five messages and later polls up to two; an empty
        // chat gives count 0, so the modulo below is never reached.
        int count = index == 0 ? Math.min(5, chat.size()) : Math.min(2, chat.size());
        for (int i = 0; i < count; i++) {
            // With 7 messages, index 0 gives messages 0-4 and a next index of 5; index 5 gives 5
            // and 6; index 7 wraps to messages 0 and 1 with the new ids m7 and m8.
            JsonObject m = chat.get((index + i) % chat.size()).getAsJsonObject();
            actions.add(o("addChatItemAction", o("item", o("liveChatTextMessageRenderer", o("id", "m" + (index + i),
                "authorName", text(Store.str(m, "author")), "message", text(Store.str(m, "text")),
                "authorPhoto", thumbs(avatarUrl(Store.str(m, "author"))), "timestampUsec", String.valueOf(System.currentTimeMillis() * 1000))))));
        }
        return o("continuationContents", o("liveChatContinuation", o(
            "continuations", a(o("timedContinuationData", o("continuation", token("chat", t[1], String.valueOf(index + count)), "timeoutMs", 3000))),
            "actions", actions)));
    }

    // ---- notifications ----

    /** Notifications: the recent uploads (30 days) of subscribed channels, newest first, paged. */
    JsonObject notifications(JsonObject body) {
        List<String> ids = new ArrayList<>();
        // Only uploads at most 30 days old count, in subscriptionFeed order; unseenCount applies
        // the same age test.
        for (String id : store.subscriptionFeed()) if (Store.num(store.videos.get(id), "publishedDaysAgo") <= 30) ids.add(id);
        String ctoken = field(body, "ctoken");
        // The ctoken parts are notifs and the offset, so part 1 is the offset.
        int offset = ctoken == null ? 0 : Integer.parseInt(untoken(ctoken)[1]);
        JsonArray items = new JsonArray();
        for (String id : ids.subList(Math.min(offset, ids.size()), Math.min(offset + PAGE, ids.size()))) {
            JsonObject v = store.videos.get(id);
            items.add(o("notificationRenderer", o(
                "navigationEndpoint", o("watchEndpoint", o("videoId", id)),
                "shortMessage", text(Store.str(channel(Store.str(v, "channelId")), "title") + " uploaded: " + Store.str(v, "title")),
                "sentTimeText", text(ago(Store.num(v, "publishedDaysAgo"))),
                "thumbnail", thumbs(avatarUrl(Store.str(v, "channelId"))), "videoThumbnail", thumbs(thumbUrl(id)),
                "read", store.notificationsRead.contains(id),
                "contextualMenu", o("menuRenderer", o("items", a(o("menuServiceItemRenderer", o("text", text("Mark as read"),
                    "serviceEndpoint", o("recordNotificationInteractionsEndpoint", o("serializedInteractionsRequest", token("notif", id)))))))))));
        }
        if (offset + PAGE < ids.size()) {
            // The continuation here is a getNotificationMenuEndpoint carrying a ctoken, not a
            // continuationCommand.
            items.add(o("continuationItemRenderer", o("continuationEndpoint", o("getNotificationMenuEndpoint", o("ctoken", token("notifs", String.valueOf(offset + PAGE)))))));
        }
        // The first page opens the popup menu; later pages append to it.
        if (offset > 0) return o("actions", a(o("appendContinuationItemsAction", o("continuationItems", items))));
        return o("actions", a(o("openPopupAction", o("popup", o("multiPageMenuRenderer", o("sections", a(
            o("multiPageMenuNotificationSectionRenderer", o("items", items)))))))));
    }

    JsonObject recordInteractions(JsonObject body) {
        String serialized = field(body, "serializedRecordNotificationInteractionsRequest");
        String[] t = untoken(serialized);
        // Only notif tokens, as placed on each notification's Mark as read entry, are accepted.
        if (!t[0].equals("notif")) throw new NotFound("notification token");
        store.notificationsRead.add(t[1]);
        return o("status", "STATUS_SUCCEEDED");
    }

    /** The unread count shown on the bell. */
    JsonObject unseenCount() {
        int n = 0;
        // Counts recent subscribed uploads not yet marked read.
        for (String id : store.subscriptionFeed()) if (Store.num(store.videos.get(id), "publishedDaysAgo") <= 30 && !store.notificationsRead.contains(id)) n++;
        return o("unseenCount", n);
    }

    // ---- accounts ----

    JsonObject accounts(String authorization) {
        // The authorization value picks the current account; isSelected compares each listed
        // account to it by identity.
        Store.Account current = store.account(authorization);
        JsonArray out = new JsonArray();
        for (Store.Account acc : store.accounts) {
            // The handle is the account name with spaces removed, and the avatar is keyed by the
            // email.
            out.add(o("accountItem", o("accountName", text(acc.name), "email", text(acc.email), "channelHandle", text("@" + acc.name.replace(" ", "")),
                "accountPhoto", thumbs(avatarUrl(acc.email)), "isSelected", acc == current, "hasChannel", true,
                "accountByline", text(acc.email),
                "serviceEndpoint", o("selectActiveIdentityEndpoint", o("supportedTokens", a(o("pageIdToken", o("pageIdToken", acc.channelId)))))),
                "channelId", acc.channelId));
        }
        return o("contents", a(o("accountSectionListRenderer", o("contents", a(o("accountItemSectionRenderer", o("contents", out)))))));
    }
}
