/*
 * Stand-in setting: the one place that reads "prilaria.standin" (a system property, e.g.
 * -Dprilaria.standin=http://127.0.0.1:8123). When it is set, requests for the video site's hosts,
 * its image hosts, the skip-segment and title services and the update hosts go to the loopback
 * stand-in server (StandInServer) instead; without it nothing changes.
 * The original host becomes the first path segment: https://www.youtube.com/youtubei/v1/browse?x=1
 * -> http://127.0.0.1:8123/www.youtube.com/youtubei/v1/browse?x=1.
 */
package standin;

import java.io.IOException;
import java.util.Locale;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public final class StandIn {
    public static final String PROPERTY = "prilaria.standin";

    /** Host names and host suffixes (".x") served by the stand-in. */
    private static final String[] HOSTS = {
        "www.youtube.com", "youtube.com", "m.youtube.com", "youtu.be", "youtubei.googleapis.com",
        "oauth2.googleapis.com", "www.googleapis.com", "accounts.google.com", "suggestqueries.google.com",
        "clients1.google.com", ".ytimg.com", ".ggpht.com", ".googleusercontent.com",
        ".googlevideo.com", "sponsor.ajay.app", "dearrow-thumb.ajay.app", "updates.example", "releases.example"
    };

    private StandIn() {}

    /** The stand-in's base URL, or null when the setting is absent. */
    public static HttpUrl base() {
        String value = System.getProperty(PROPERTY);
        return value == null || value.isEmpty() ? null : HttpUrl.parse(value);
    }

    public static boolean serves(String host) {
        String h = host.toLowerCase(Locale.ROOT);
        for (String s : HOSTS) {
            if (s.startsWith(".") ? h.endsWith(s) : h.equals(s)) return true;
        }
        return false;
    }

    /** The address to use for [url]: rewritten to the stand-in when the setting is present. */
    public static HttpUrl route(HttpUrl url) {
        HttpUrl base = base();
        if (base == null || !serves(url.host())) return url;
        HttpUrl.Builder b = base.newBuilder().encodedPath("/" + url.host() + url.encodedPath());
        b.encodedQuery(url.encodedQuery());
        return b.build();
    }

    /** String form of [route], for code that opens a URL itself (HttpURLConnection, media players). */
    public static String route(String url) {
        HttpUrl parsed = HttpUrl.parse(url);
        return parsed == null ? url : route(parsed).toString();
    }

    /** OkHttp interceptor that sends the stand-in hosts' requests to the stand-in. */
    public static final class RouteInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            HttpUrl routed = route(request.url());
            if (routed == request.url()) return chain.proceed(request);
            return chain.proceed(request.newBuilder().url(routed).header("X-Standin-Host", request.url().host()).build());
        }
    }
}
