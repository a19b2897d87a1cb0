package dev.prilaria.tv.content.youtube

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.rules.ExternalResource
import standin.StandIn
import standin.StandInServer
import java.nio.file.Paths

/** Test rule: the loopback stand-in site, and a client routed to it as the app's client is. */
class StandInSite : ExternalResource() {
    private lateinit var server: StandInServer
    val client: OkHttpClient = OkHttpClient.Builder().addInterceptor(StandIn.RouteInterceptor()).build()

    override fun before() {
        server = StandInServer.start(0, Paths.get("stubs/standin/catalogue.json"))
        System.setProperty(StandIn.PROPERTY, server.baseUrl())
    }

    override fun after() {
        System.clearProperty(StandIn.PROPERTY)
        server.stop()
    }

    /** The answer to a GET of [url] as text. */
    fun get(url: String): String =
        client.newCall(Request.Builder().url(url).build()).execute().use { it.body!!.string() }

    /** The answer of an InnerTube call as text. */
    fun innertube(endpoint: String, body: String): String =
        client.newCall(
            Request.Builder().url("https://www.youtube.com/youtubei/v1/$endpoint")
                .post(body.toRequestBody()).build()
        ).execute().use { it.body!!.string() }
}
