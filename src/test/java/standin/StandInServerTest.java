package standin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Paths;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Starts the stand-in on loopback and reaches it through the setting and the interceptor, as the app's client does. */
public class StandInServerTest {
    private StandInServer server;
    private final OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new StandIn.RouteInterceptor()).build();

    @Before
    public void start() throws Exception {
        server = StandInServer.start(0, Paths.get(StandInServer.DEFAULT_CATALOGUE));
        System.setProperty(StandIn.PROPERTY, server.baseUrl());
    }

    @After
    public void stop() {
        System.clearProperty(StandIn.PROPERTY);
        server.stop();
    }

    private String post(String endpoint, String fragment) throws Exception {
        String body = "{\"context\":{\"client\":{\"clientName\":\"WEB\"}}," + fragment + "}";
        Request request = new Request.Builder().url("https://www.youtube.com/youtubei/v1/" + endpoint)
            .post(RequestBody.create(body, MediaType.get("application/json"))).build();
        try (Response response = client.newCall(request).execute()) {
            assertEquals(200, response.code());
            return response.body().string();
        }
    }

    @Test
    public void searchFiltersTheCatalogueAndSubscribingChangesTheFeed() throws Exception {
        String found = post("search", "\"query\":\"sourdough\"");
        assertTrue(found.contains("\"videoId\":\"stv00000001\""));
        assertFalse(found.contains("\"videoId\":\"stv00000002\""));

        String channel = "UCstandinTrains00000002x";
        assertFalse(post("browse", "\"browseId\":\"FEsubscriptions\"").contains(channel));
        post("subscription/subscribe", "\"channelIds\":[\"" + channel + "\"]");
        assertTrue(post("browse", "\"browseId\":\"FEsubscriptions\"").contains("\"videoId\":\"stv00000007\""));
    }
}
