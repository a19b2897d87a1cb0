/*
 * Covers parsing for the lounge protocol. Pairing calls yield a screen id and then a lounge token,
 * and bind opens a session whose answer is a stream of length-prefixed frames. LoungeParser reads
 * those frames into Message2 events. The first test pairs and opens a session, has the site push a
 * setVideo command, then binds again with the session id and the last seen event index to receive
 * it. The other tests pin framing, event filtering and seek-time rounding.
 */
package dev.prilaria.tv.content.youtube

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import dev.prilaria.tv.content.LoadEvent
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.RequestBody.Companion.toRequestBody
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.fail
import org.junit.Rule
import org.junit.Test
import java.io.IOException

class LoungeParserTest {
    @get:Rule val site = StandInSite()

    /**
     * Runs one pairing call and returns its body as text; formBody takes name/value pairs.
     */
    private fun pairing(path: String, vararg fields: Pair<String?, String?>): String =
        site.client.newCall(YouTubeResponseParser.loungePairingRequest(path, YouTubeResponseParser.formBody(*fields)))
            .execute().use { YouTubeResponseParser.loungeBody(it).readUtf8() }

    private fun bind(query: String): List<Message2> {
        val request = YouTubeResponseParser.loungeRequestBuilder("https://www.youtube.com/api/lounge/bc/bind?$query".toHttpUrl())
            .post("count=0".toRequestBody()).build()
        // The !! fails the test if no events could be read from the body.
        return site.client.newCall(request).execute().use { LoungeParser.readEvents(YouTubeResponseParser.loungeBody(it))!! }
    }

    @Test
    fun setVideoSentByARemoteArrivesAsALoadEvent() {
        val screenId = pairing("generate_screen_id")
        val token = JsonParser.parseString(pairing("get_lounge_token_batch", "screen_ids" to screenId))
            .asJsonObject["screens"].asJsonArray[0].asJsonObject["loungeToken"].asString
        val opened = bind("loungeIdToken=$token&VER=8&RID=1")
        // A new session first answers with c, S and loungeStatus events, and the argument of c is
        // the session id used below.
        assertEquals(listOf("c", "S", "loungeStatus"), opened.map { it.name })
        val sid = opened[0].argument!!.asString

        site.client.newCall(okhttp3.Request.Builder()
            .url("https://www.youtube.com/standin/lounge/command?cmd=setVideo&videoId=stv00000001&currentTime=12.3456&screen=$screenId")
            .build()).execute().close()
        // AID sends the index of the last event seen, so the next answer carries only the new
        // ones.
        val events = bind("loungeIdToken=$token&SID=$sid&RID=rpc&AID=${opened.last().index}&VER=8")
        val setVideo = events.single { it.name == "setVideo" }
        val payload = setVideo.argument as JsonObject
        // The currentTime of 12.3456 s becomes 12,346 ms after rounding.
        assertEquals(LoadEvent("stv00000001", 12346), LoungeParser.parseSeekCommand(payload, payload["videoId"].asString))
    }

    @Test
    fun framesOfWrongSizeBoundaryOrShapeAreRejected() {
        // An empty buffer gives null rather than an error.
        assertNull(LoungeParser.readFrame(Buffer()))
        // A bad length, a zero length, a surrogate pair overshooting the length, a non-array.
        for (frame in listOf("0000000x[]", "00000000[]", "00000001\uD83D\uDE00", "00000002{}")) {
            try {
                LoungeParser.readFrame(Buffer().writeUtf8(frame))
                fail(frame)
            } catch (expected: IOException) {
            }
        }
        // Two frames in a row are read one at a time.
        val two = Buffer().writeUtf8("00000002[]00000004[[]]")
        // The prefix 00000002 covers exactly "[]" and leaves the second frame, whose four
        // characters "[[]]" hold one element.
        assertEquals(0, LoungeParser.readFrame(two)!!.size())
        assertEquals(1, LoungeParser.readFrame(two)!!.size())
    }

    @Test
    fun malformedEventsAreSkippedAndTheRestKept() {
        val frame = """[["x",["a"]],["-1",["b"]],[2,"c"],[3,[true]],[4,["ok",{"k":1}]],5]"""
        // The "%08d" format builds the eight-digit length prefix each frame needs.
        val events = LoungeParser.readEvents(Buffer().writeUtf8("%08d".format(frame.length) + frame))!!
        // "x" is not a number, "-1" is negative, [2,"c"] has no array argument, [3,[true]] has no
        // string name, and 5 is not an array. Only event 4 survives, with its name and object
        // argument.
        assertEquals(listOf(Message2(4, "ok", JsonParser.parseString("""{"k":1}"""))), events)
    }

    @Test
    fun seekTimesAreCheckedAndRounded() {
        assertEquals(null, LoungeParser.toMillis("abc"))
        // 3e9 seconds is rejected rather than converted.
        assertEquals(null, LoungeParser.toMillis("3e9"))
        // 1.4999 s is 1,499.9 ms, which rounds to 1,500.
        assertEquals(1500L, LoungeParser.toMillis("1.4999"))
        // A video id that is not eleven characters gives null even when a payload is present.
        assertNull(LoungeParser.parseSeekCommand(JsonObject(), "short"))
        // Without a payload, the video loads from position 0.
        assertEquals(LoadEvent("stv00000001", 0), LoungeParser.parseSeekCommand(null, "stv00000001"))
    }
}
