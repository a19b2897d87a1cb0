package dev.prilaria.tv.content.youtube

import android.content.Context
import android.os.SystemClock
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import prefs.ScreenId
import java.io.IOException

/**
 * The services' link to the paired lounge screen. connect(token) asks the lounge for the screen's
 * lounge token (get_lounge_token_batch, parsed as in LoungeConnection.bind2); request is the call in
 * flight, nextAttempt the earliest time of the next try after a failure, screen the linked screen.
 */
class ScreenLink(private val lounge: LoungeConstants) {
    var request: Call? = null
    var nextAttempt: Long = 0L
    var screen: ScreenId? = null
    var loungeToken: String? = null

    fun connect(token: String?) {
        if (token == null || request != null || SystemClock.elapsedRealtime() < nextAttempt) return
        val call = lounge.client.value.newCall(
            LoungeParser.loungeRequest(
                "get_lounge_token_batch",
                LoungeParser.formBody(Pair("screen_ids", token)),
            ),
        )
        request = call
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) = lounge.mainHandler.post { done(call, null) }.let {}

            override fun onResponse(call: Call, response: Response) {
                val result = runCatching {
                    response.use { com.dortevo.youtubeapi.app.potokennp2.misc.b_2(token, 10).invoke(it.body!!.source()) as String }
                }.getOrNull()
                lounge.mainHandler.post { done(call, result) }
            }
        })
    }

    private fun done(call: Call, result: String?) {
        // A call cancelled or replaced meanwhile leaves the link as it is.
        if (request !== call) return
        request = null
        loungeToken = result
        // A failed bind waits 30 s before the next try.
        if (result == null) nextAttempt = SystemClock.elapsedRealtime() + 30_000L
    }

    companion object {
        /** Screen-id tokens linked in this process. */
        @JvmField
        val known: MutableSet<String> = HashSet()
    }
}

/** The stored screen-id token of the paired screen. */
class ScreenIdSource(context: Context) {
    private val prefs = context.getSharedPreferences("lounge", 0)

    fun get(): String? = prefs.getString("screen_id", null)

    fun set(id: String?) = prefs.edit().putString("screen_id", id).apply()
}
