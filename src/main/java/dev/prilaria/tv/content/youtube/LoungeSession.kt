/*
 * Runs a YouTube lounge pairing session for a TV, or collects request headers, depending on which
 * constructor built it. show() marks the session active, sends a CONNECTING status to the listener
 * and calls connect(). connect() stores a new LoungeConnection in headers, then either connects
 * with a known request string or first asks the pairing endpoint for one. close() clears active
 * and state, removes reconnectTask from the lounge's main handler and drops the connection.
 * headers therefore holds a header list in request form and the live connection in session form.
 */
package dev.prilaria.tv.content.youtube

import android.util.Log
import android.util.Pair
import dev.prilaria.tv.ActionDispatcher
import dev.prilaria.tv.content.ConnectionState
import dev.prilaria.tv.content.ControllerCallback
import dev.prilaria.tv.content.PhoneCastStatus
import x3.r_2
import java.util.UUID
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl

class LoungeSession {
    /**
     * When non-null, connect() hands this string straight to the connection and skips the pairing
     * request.
     */
    var request: String? = null
    var active: Boolean = false
    var lounge: Any? = null
    val listener: Any?
    val callback: Any?
    val url: String
    /**
     * Starts at -1 in request form and at 1000 in session form; close() restores 1000.
     */
    var delayMs: Long
    var reconnectTask: Runnable? = null
    var headers: Any? = null
    var priority: Int = 0
    var state: Any? = null

    // Request form: collects headers for the given URL.
    constructor(url: String?, callback: f4.f_2?, listener: w8.c_2?) {
        // addHeader appends pairs here, so insertion order is kept and duplicate names are
        // allowed.
        headers = ArrayList<Pair<String, String>>()
        priority = 3
        delayMs = -1L
        if (url == null) {
            throw NullPointerException("URL is required.")
        }
        this.url = url
        this.callback = callback
        state = r_2
        this.listener = listener
    }

    // Session form: talks to the lounge and reconnects through reconnectTask.
    constructor(lounge: LoungeConstants, listener: ControllerCallback, callback: ControllerCallback) {
        this.lounge = lounge
        this.listener = listener
        this.callback = callback
        url = UUID.randomUUID().toString()
        request = lounge.screens?.get()
        delayMs = 1000L
        reconnectTask = Runnable { connect() }
    }

    fun addHeader(name: String?, value: String?): LoungeSession {
        if (name == null) {
            throw NullPointerException("Invalid header name.")
        }
        if (value == null) {
            throw NullPointerException("Invalid header value.")
        }
        // The name check ignores case, so "accept-encoding" is dropped too; the call still returns
        // this for chaining.
        if ("Accept-Encoding".equals(name, ignoreCase = true)) {
            Log.w("d2", "It's not necessary to set Accept-Encoding on requests - cronet will do this automatically for you, and setting it yourself has no effect. See https://crbug.com/581399 for details.", Exception())
            return this
        }

        @Suppress("UNCHECKED_CAST")
        (headers as ArrayList<Pair<String, String>>).add(Pair.create(name, value))
        return this
    }

    fun connect() {
        // The body runs only while active and with no connection stored, so repeated calls are
        // harmless; show() sets active first so its own call passes.
        if (active && headers == null) {
            val connection = LoungeConnection(this)
            // The connection is stored before any request is sent, so a second connect() while the
            // request is pending finds it and returns.
            headers = connection

            // Copying to a local lets the null check smart-cast, which a mutable property does not
            // allow.
            val request = request

            if (request != null) {
                connection.connect(request)
                return
            }

            val bindUrl = LoungeConstants.LOUNGE_BIND_URL
            val address = "https://www.youtube.com/api/lounge/pairing/" + "generate_screen_id"

            val parsed: HttpUrl? = try {
                address.toHttpUrl()
            } catch (e: IllegalArgumentException) {
                null
            }
            // An IllegalArgumentException from toHttpUrl becomes null here, which is then raised as
            // IllegalStateException.
            val pairingUrl = parsed ?: throw IllegalStateException("Required value was null.")

            val httpRequest = NodeUtils.createRequestBuilder(pairingUrl).build()

            val mapper = YoutubeMappingFunction(15)
            val onResponse = o7.c_2(26, this, connection)
            connection.sendRequest(httpRequest, mapper, ActionDispatcher(0, connection, LoungeConnection::class.java, "reconnect", "reconnect()V", 20), onResponse)
        }
    }

    // The names the lounge connection reads this session's state under: headers holds the live
    // connection, request the screen id, state the pairing code, priority the retry count and
    // delayMs the reconnect delay; reconnecting is automatic while the session is shown.
    var connection: LoungeConnection?
        get() = headers as? LoungeConnection
        set(value) { headers = value }
    val api: LoungeConstants get() = lounge as LoungeConstants
    val owner: LoungeConstants get() = lounge as LoungeConstants
    val deviceId: String get() = url
    var screenId: String?
        get() = request
        set(value) { request = value }
    var pairingCode: String?
        get() = state as? String
        set(value) { state = value }
    var pendingId: String?
        get() = pairingCode
        set(value) { pairingCode = value }
    var retryCount: Int
        get() = priority
        set(value) { priority = value }
    var reconnectDelay: Long
        get() = delayMs
        set(value) { delayMs = value }
    val autoReconnect: Boolean get() = active
    // The activity pauses the session while it is stopped and resumes it on start.
    fun pause() = close()
    fun resume() = show()
    fun onStatus(status: PhoneCastStatus) { (listener as ControllerCallback).invoke(status) }
    fun onEvent(event: Any) { (callback as ControllerCallback).invoke(event) }

    fun show() {
        if (active) {
            return
        }

        active = true
        (listener as ControllerCallback).invoke(PhoneCastStatus(ConnectionState.CONNECTING))
        connect()
    }

    fun close() {
        active = false
        state = null
        (lounge as LoungeConstants).mainHandler.removeCallbacks(reconnectTask as Runnable)
        val connection = headers as LoungeConnection?
        headers = null
        connection?.clearCalls()
        delayMs = 1000L
    }
}
