/*
 * Stand-in for the phone-remote ("lounge") service under /api/lounge/...: screen ids, pairing
 * codes, lounge tokens, and the bind channel, whose long-poll stream sends frames of eight decimal
 * characters of length followed by that many characters of JSON array. A run plays the phone
 * through /standin/lounge/command?cmd=setVideo&videoId=...; the command is queued to every bound
 * screen (or the one named by screenId or pairing code). This is a plain stand-in, not the service.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

final class Lounge {
    static final class Screen {
        final String screenId, loungeToken;
        String pairingCode;
        final List<String> remotes = new ArrayList<>();
        final Map<String, String> nowPlaying = new LinkedHashMap<>();
        Screen(String screenId) { this.screenId = screenId; this.loungeToken = "lt-" + UUID.randomUUID(); }
    }

    static final class Session {
        final String sid = "sid-" + UUID.randomUUID(), gsessionId = "gs-" + UUID.randomUUID();
        final Screen screen;
        /** Every event sent on this session; its index is the event's offset (AID). */
        final List<JsonArray> events = new ArrayList<>();
        Session(Screen screen) { this.screen = screen; }
    }

    final Map<String, Screen> screens = new LinkedHashMap<>();
    final Map<String, Session> sessions = new LinkedHashMap<>();

    synchronized String generateScreenId() {
        Screen s = new Screen(UUID.randomUUID().toString().replace("-", "") + Long.toHexString(System.nanoTime()));
        screens.put(s.screenId, s);
        return s.screenId;
    }

    synchronized Screen screen(String id) {
        return screens.computeIfAbsent(id, Screen::new);
    }

    synchronized JsonObject tokenBatch(String screenIds) {
        JsonArray out = new JsonArray();
        for (String id : screenIds.split(",")) {
            Screen s = screen(id.trim());
            out.add(InnerTube.o("screenId", s.screenId, "loungeToken", s.loungeToken, "expiration", System.currentTimeMillis() + 1_209_600_000L));
        }
        return InnerTube.o("screens", out);
    }

    synchronized String pairingCode(String screenId) {
        Screen s = screen(screenId);
        s.pairingCode = String.format(Locale.ROOT, "%012d", Math.abs(UUID.randomUUID().getLeastSignificantBits()) % 1_000_000_000_000L);
        return s.pairingCode;
    }

    static String frame(JsonArray events) {
        String body = events.toString();
        return String.format(Locale.ROOT, "%08d", body.length()) + body;
    }

    private static JsonArray event(int offset, Object... inner) {
        JsonArray e = new JsonArray();
        e.add(offset);
        e.add(InnerTube.a(inner));
        return e;
    }

    private void add(Session s, String name, JsonObject payload) {
        s.events.add(event(s.events.size(), name, payload));
        notifyAll();
    }

    private JsonObject status(Screen screen) {
        JsonArray devices = new JsonArray();
        for (String r : screen.remotes) devices.add(InnerTube.o("type", "REMOTE_CONTROL", "id", r, "name", "Phone " + r));
        return InnerTube.o("devices", devices.toString());
    }

    /** Opens a session for a lounge token: the first frame carries the session ids and the lounge status. */
    synchronized String open(String loungeToken) {
        Screen screen = null;
        for (Screen s : screens.values()) if (s.loungeToken.equals(loungeToken)) screen = s;
        if (screen == null) return null;
        // A screen's new session replaces its old one, so a phone's commands reach the live one.
        final Screen bound = screen;
        sessions.values().removeIf(x -> x.screen == bound);
        Session s = new Session(screen);
        sessions.put(s.sid, s);
        s.events.add(event(0, "c", s.sid, "", 8));
        s.events.add(event(1, "S", s.gsessionId));
        add(s, "loungeStatus", status(screen));
        JsonArray all = new JsonArray();
        for (JsonArray e : s.events) all.add(e);
        return frame(all);
    }

    /** Waits up to [waitMs] for events after [aid] on a session; null when the session is unknown. */
    synchronized JsonArray await(String sid, long aid, long waitMs) throws InterruptedException {
        Session s = sessions.get(sid);
        if (s == null) return null;
        long end = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(waitMs);
        while (s.events.size() <= aid + 1 && System.nanoTime() < end) {
            wait(Math.max(1, TimeUnit.NANOSECONDS.toMillis(end - System.nanoTime())));
        }
        JsonArray out = new JsonArray();
        for (int i = (int) Math.max(0, aid + 1); i < s.events.size(); i++) out.add(s.events.get(i));
        return out;
    }

    /** A keep-alive event on a quiet stream, as one batch; null when the session is unknown. */
    synchronized JsonArray noop(String sid) {
        Session s = sessions.get(sid);
        if (s == null) return null;
        s.events.add(event(s.events.size(), "noop"));
        JsonArray out = new JsonArray();
        out.add(s.events.get(s.events.size() - 1));
        return out;
    }

    /** A state post from the screen (nowPlaying, onStateChange ...): kept so a run can read it. */
    synchronized void state(String sid, Map<String, String> form) {
        Session s = sessions.get(sid);
        if (s != null) s.screen.nowPlaying.putAll(form);
    }

    /**
     * A phone command. [target] names a screen id or pairing code (null: every screen with a
     * session). The phone connects first if it has not, so the screen knows a remote.
     */
    synchronized int command(String target, String remote, String cmd, Map<String, String> args) {
        int sent = 0;
        for (Session s : sessions.values()) {
            Screen screen = s.screen;
            if (target != null && !target.equals(screen.screenId) && !target.equals(screen.pairingCode)) continue;
            if (!screen.remotes.contains(remote)) {
                screen.remotes.add(remote);
                add(s, "remoteConnected", InnerTube.o("id", remote, "type", "REMOTE_CONTROL", "name", "Phone " + remote));
                add(s, "loungeStatus", status(screen));
            }
            if ("disconnect".equals(cmd)) {
                screen.remotes.remove(remote);
                add(s, "remoteDisconnected", InnerTube.o("id", remote));
                add(s, "loungeStatus", status(screen));
            } else if (!"connect".equals(cmd)) {
                JsonObject payload = new JsonObject();
                for (Map.Entry<String, String> e : args.entrySet()) payload.addProperty(e.getKey(), e.getValue());
                // A phone's stop stops the video (stopVideo); the "stop" event would end the screen's session.
                add(s, "stop".equals(cmd) ? "stopVideo" : cmd, payload);
            }
            sent++;
        }
        return sent;
    }

    synchronized JsonObject describe() {
        JsonArray out = new JsonArray();
        for (Screen s : screens.values()) {
            JsonObject np = new JsonObject();
            for (Map.Entry<String, String> e : s.nowPlaying.entrySet()) np.addProperty(e.getKey(), e.getValue());
            out.add(InnerTube.o("screenId", s.screenId, "pairingCode", s.pairingCode, "remotes", InnerTube.a(s.remotes), "nowPlaying", np));
        }
        return InnerTube.o("screens", out);
    }
}
