/*
 * Drives one lounge session for phone casting: it opens a long-lived stream, turns the numbered
 * messages that arrive on it into remote-device bookkeeping and playback events, and posts the
 * TV's player state back as batched form updates. Every request goes through sendRequest, which
 * does nothing once this object is no longer lounge.connection, so a replaced connection falls
 * silent. All calls are tracked in activeCalls so that reconnect can cancel them together.
 * session.ackId and session.requestId advance as messages arrive and state is posted, and both are
 * carried on every later request by createSessionParams.
 */
package dev.prilaria.tv.content.youtube

import okhttp3.Call
import okhttp3.FormBody
import okhttp3.HttpUrl
import okhttp3.Request
import e9.PathParser as MessageCallback
import dev.prilaria.tv.DispatchedAction as ControllerBridge
import dev.prilaria.tv.ActionLambda2 as PairingCallback
import dev.prilaria.tv.ActionDispatcher as ReconnectAction
import dev.prilaria.tv.browse.BrowseTask2
import dev.prilaria.tv.content.ConnectionState
import dev.prilaria.tv.content.ContentTag
import dev.prilaria.tv.content.ContinuationMode
import dev.prilaria.tv.content.ControlEvent
import dev.prilaria.tv.content.LoungeCallback
import dev.prilaria.tv.content.PhoneCastStatus
import dev.prilaria.tv.player.NextCommand
import dev.prilaria.tv.player.PauseCommand
import dev.prilaria.tv.player.PlayCommand
import dev.prilaria.tv.player.PlaybackPhase
import dev.prilaria.tv.player.SeekCommand
import dev.prilaria.tv.player.PreviousCommand
import dev.prilaria.tv.player.StopCommand
import app.dispatch.DispatchTask2
import java.util.concurrent.TimeUnit

/**
 * Only the instance stored in lounge.connection does any work; reconnect clears that field, after
 * which this instance ignores further input.
 */
class LoungeConnection(val lounge: LoungeSession) {

    var session: LoungeScreen? = null
    var status: ContinuationMode = ContinuationMode.NONE
    var backChannel: Call? = null
    /**
     * Every call started by openStream or sendRequest is added here, and clearCalls cancels
     * each of them before emptying the set.
     */
    val activeCalls = HashSet<Call>()

    var retryCount = 0
    val retryTask = DispatchTask2(22, this)
    /**
     * Holds only the newest state waiting to be posted, so several updates that arrive while a
     * POST is in flight collapse into one.
     */
    var pendingState: Publication? = null
    /**
     * Stays true while a state POST is outstanding, so sendPendingState never has two in flight.
     */
    var sending = false

    val isActiveSession: Boolean
        get() = lounge.connection === this

    // The names the pairing and bind callbacks use for these members.
    var screen: LoungeScreen?
        get() = session
        set(value) { session = value }
    var mode: ContinuationMode
        get() = status
        set(value) { status = value }
    var state: ContinuationMode
        get() = status
        set(value) { status = value }
    fun isActive(): Boolean = isActiveSession
    // The state post's completion names: whether a post is out, the back channel and the open calls,
    // retrying the stream, and whether a newer state waits to be sent.
    var busy: Boolean
        get() = sending
        set(value) { sending = value }
    var currentCall: Call?
        get() = backChannel
        set(value) { backChannel = value }
    val calls: HashSet<Call> get() = activeCalls
    fun scheduleNext() = scheduleRetry()
    fun hasQueued(): Boolean = pendingState != null
    fun send(screen: LoungeScreen) = sendPendingState(screen)
    /** The open back channel, the job a delayed restart checks it still belongs to. */
    val currentJob: Call? get() = backChannel
    var attempt: Int
        get() = retryCount
        set(value) { retryCount = value }
    /** Reopens the back channel for [screen]; the delivered items are already handled. */
    fun start(screen: LoungeScreen, items: List<Any?>) = openStream(screen)
    /** The calls in flight under the name the lookup tasks drop finished ones by. */
    val jobs: HashSet<Call> get() = activeCalls
    val handler: android.os.Handler get() = lounge.api.handler
    fun attach(session: LoungeScreen) = notifyStatus(session)
    fun handleMessages(session: LoungeScreen, messages: List<Message2>) = handleEvents(session, messages)
    fun startPolling() = requestPairingCode()
    /** Links a known screen: fetches its lounge token, then binds. */
    fun connect(screenId: String) = bind2(screenId)

    /**
     * Backs off by doubling: with a 350 ms base, the first three retries wait 350, 700 and 1400
     * ms, and the call after the third gives up and runs reconnect instead.
     */
    fun scheduleRetry() {
        if (retryCount == 3) return reconnect()
        val handler = lounge.api.handler
        retryCount++
        handler.postDelayed(retryTask, (RETRY_INTERVAL_MS shl (retryCount - 1)))
    }

    /**
     * Also removes any pending retryTask, so a retry cannot fire after the calls have been
     * cancelled.
     */
    fun clearCalls() {
        for (call in activeCalls) call.cancel()
        activeCalls.clear()
        lounge.api.handler.removeCallbacks(retryTask)
    }

    /**
     * Common parameter set for every lounge request; rid is "rpc" for the stream and the
     * incrementing session.requestId for state posts.
     */
    fun createBaseParams(token: String, rid: String): HttpUrl.Builder {
        return LoungeConstants.LOUNGE_BIND_URL.newBuilder().apply {
            removeAllQueryParameters("RID")
            addQueryParameter("RID", rid)
            removeAllQueryParameters("AID")
            removeAllQueryParameters("zx")
            removeAllQueryParameters("capabilities")
            addQueryParameter("capabilities", "dsp")
            addQueryParameter("name", "PrilaRia")
            addQueryParameter("id", lounge.deviceId)
            addQueryParameter("loungeIdToken", token)
        }
    }

    /**
     * Adds the session ids and the last acknowledged message index (AID), so after a reconnect the
     * server knows which messages were already handled.
     */
    fun createSessionParams(session: LoungeScreen, rid: String): HttpUrl.Builder {
        return createBaseParams(session.loungeToken, rid).apply {
            addQueryParameter("SID", session.sessionId)
            addQueryParameter("gsessionid", session.gsessionId)
            addQueryParameter("AID", session.ackId.toString())
        }
    }

    /**
     * The LOADING guard keeps the pairing-code request from being started twice; notifyStatus
     * reports LOADING to the UI before the request is sent.
     */
    fun requestPairingCode() {
        val session = session ?: return
        val screenId = lounge.screenId ?: return
        if (status == ContinuationMode.LOADING) return

        status = ContinuationMode.LOADING
        notifyStatus(session)

        val endpoint = LoungeParser.loungeRequest(
            "get_pairing_code?ctx=pair",
            LoungeParser.formBody(
                Pair("lounge_token", session.loungeToken),
                Pair("screen_id", screenId),
                Pair("screen_name", "PrilaRia"),
                Pair("access_type", "permanent"),
                Pair("app", "lb-v4"),
                Pair("device_id", lounge.deviceId),
                Pair("qr", "1")
            )
        )

        sendRequest(
            endpoint,
            StringCallback(16),
            ControllerBridge(21, this, session),
            PairingCallback(lounge, this, session, 12)
        )
    }

    fun bind2(screenId: String) {
        sendRequest(
            LoungeParser.loungeRequest(
                "get_lounge_token_batch",
                LoungeParser.formBody(Pair("screen_ids", screenId))
            ),
            com.dortevo.youtubeapi.app.potokennp2.misc.b_2(screenId, 10),
            ResultConsumer(lounge, this, 1),
            ControlsHeaderController(1, this, LoungeConnection::class.java, "bind", "bind(Ljava/lang/String;)V", 11)
        )
    }

    /**
     * Runs only for the active connection, so it is a no-op when called twice. The delay doubles
     * after each scheduled attempt up to 30 s, for example 20000 becomes 30000 rather than 40000.
     */
    fun reconnect() {
        if (!isActiveSession) return
        lounge.pairingCode = null
        lounge.connection = null
        clearCalls()

        lounge.onStatus(PhoneCastStatus(ConnectionState.RECONNECTING))
        if (lounge.autoReconnect) {
            lounge.api.handler.postDelayed(lounge.reconnectTask, lounge.reconnectDelay)
            lounge.reconnectDelay = minOf(lounge.reconnectDelay * 2, MAX_RECONNECTION_DELAY_MS)
        }
    }

    /**
     * The stream is stored as backChannel so that sendPendingState can pass it to BrowseTask2, and
     * it is tracked in activeCalls so that clearCalls reaches it.
     */
    fun openStream(session: LoungeScreen) {
        val params = createSessionParams(session, "rpc").apply {
            addQueryParameter("CI", "0")
            addQueryParameter("TYPE", "xmlhttp")
        }

        val url = params.build()
        val client = lounge.api.client.value
        val stream = client.newCall(LoungeParser.requestBuilder(url).build())
        backChannel = stream
        activeCalls += stream
        stream.enqueue(MessageCallback(9, this, session))
    }

    /**
     * Returns without starting a call once this connection has been replaced; otherwise the three
     * handlers are wrapped in one LoungeCallback together with this connection: the body goes
     * through the parser, and the result, or the failure handler, runs on the lounge's handler.
     */
    fun sendRequest(
        req: Request,
        errorHandler: Function1<*, *>,
        jsonHandler: Function0<*>,
        textHandler: Function1<*, *>
    ) {
        val api = lounge.api
        if (!isActiveSession) return

        val client = api.client.value
        val call = client.newCall(req)
        activeCalls += call
        call.timeout().timeout(15, TimeUnit.SECONDS)
        @Suppress("UNCHECKED_CAST")
        call.enqueue(
            LoungeCallback(
                errorHandler as (okio.BufferedSource) -> Any?,
                this,
                this,
                jsonHandler as () -> Unit,
                textHandler as (Any?) -> Unit
            )
        )
    }

    /**
     * Once no remote device is left, both the queued and the last sent state are dropped, so the
     * next post counts as a new video and carries every field. A true flag also emits SyncRequest,
     * the same event that getNowPlaying produces.
     */
    fun updateConnection(session: LoungeScreen, flag: Boolean) {
        if (session.remoteIds.isEmpty()) {
            pendingState = null
            session.lastState = null
        }

        notifyStatus(session)
        if (flag) lounge.onEvent(dev.prilaria.tv.content.SyncRequest)
    }

    /**
     * pendingState is cleared before the request is built, so a state that arrives during the POST
     * waits there for the next call.
     */
    fun sendPendingState(session: LoungeScreen) {
        if (sending) return

        val pending = pendingState ?: return
        val state = pending.state
        val force = pending.force
        pendingState = null

        val lastState = session.lastState
        val pgn = session.offset
        val updatePosition = state.seekable
        val position = state.positionMs
        val playerState = state.phase
        val prevEnabled = state.hasPrevious
        val nextEnabled = state.hasNext
        val videoId = state.videoId
        val duration = state.durationMs

        // Only the parts that differ from the last sent state go into the batched form
        val box = if (!force && state == lastState) {
            null
        } else {
            val form = FormBody.Builder()
            val videoChanged = force || lastState == null || videoId != lastState.videoId
            val stateChanged = videoChanged ||
                lastState == null ||
                prevEnabled != lastState.hasPrevious ||
                nextEnabled != lastState.hasNext

            val detailsChanged = videoChanged ||
                lastState == null ||
                playerState != lastState.phase ||
                position != lastState.positionMs ||
                duration != lastState.durationMs ||
                updatePosition != lastState.seekable

            var req = 0

            if (detailsChanged) {
                BrowsePresenter.addField(form, "_sc", if (videoChanged) "nowPlaying" else "onStateChange")
                if (videoChanged) BrowsePresenter.addField(form, "videoId", videoId ?: "")
                BrowsePresenter.addField(form, "state", when (playerState) {
                    PlaybackPhase.IDLE -> "-1"
                    PlaybackPhase.ENDED -> "0"
                    PlaybackPhase.BUFFERING -> "3"
                    PlaybackPhase.PLAYING -> "1"
                    PlaybackPhase.PAUSED -> "2"
                })

                // Player times are milliseconds and are sent as seconds, so 12345 becomes
                // "12.345".
                BrowsePresenter.addField(form, "currentTime", (position / 1000.0).toString())
                BrowsePresenter.addField(form, "duration", (duration / 1000.0).toString())
                BrowsePresenter.addField(form, "loadedTime", "0")
                BrowsePresenter.addField(form, "seekableStartTime", "0")
                BrowsePresenter.addField(form, "seekableEndTime", if (updatePosition) (duration / 1000.0).toString() else "0")
                req++
            }

            if (stateChanged) {
                val key = "req${req}_"
                form.add("${key}_sc", "onHasPreviousNextChanged")
                form.add("${key}hasPrevious", prevEnabled.toString())
                form.add("${key}hasNext", nextEnabled.toString())
                req++
            }

            form.add("count", req.toString())
            form.add("ofs", pgn.toString())
            val body = form.build()
            Report(body, req)
        }

        // When the state is unchanged and not forced, nothing is sent and sending stays false.
        if (box == null) return
        sending = true
        // requestId is read and then incremented, so each state post carries a distinct RID.
        val params = createSessionParams(session, (session.requestId++).toString()).build()
        val stream = backChannel
        val builder = LoungeParser.requestBuilder(params)
        builder.method("POST", box.body)
        val req = builder.build()

        sendRequest(
            req,
            ControlsHeaderController(1, BrowsePresenter, BrowsePresenter::class.java, "backChannelMissing", "backChannelMissing(Lokio/BufferedSource;)Z", 10),
            ReconnectAction(0, this, LoungeConnection::class.java, "reconnect", "reconnect()V", 20),
            BrowseTask2(session, box, state, this, stream, 3)
        )
    }

    /**
     * The loop re-checks isActiveSession on every message, so once "stop" has triggered reconnect,
     * the rest of the batch is dropped.
     */
    fun handleEvents(session: LoungeScreen, messages: List<Message2>) {
        for (message in messages) {
            if (!isActiveSession) return

            val index = message.index
            val id = message.payload
            val name = message.name

            // Skips replayed messages: with ackId 5, messages 4, 5 and 6 leave only 6 to be
            // handled, and ackId becomes 6.
            if (index <= session.ackId) continue
            session.ackId = index

            val devices = session.remoteIds

            when (name) {
                "loungeStatus" -> {
                    val arr = BrowsePresenter.asObject(id)?.get("devices")
                    // The devices value can be either a JSON array or a string that contains one,
                    // so both forms are parsed.
                    val list = BrowsePresenter.asArray(arr) ?: BrowsePresenter.asString(arr)?.let { BrowsePresenter.asArray(BrowsePresenter.parseJson(it)) }

                    val content = list?.let { json ->
                        val fetched = HashSet<String>()
                        for (r in json) {
                            (BrowsePresenter.asObject(r)?.takeIf { BrowsePresenter.asString(it.get("type")) == "REMOTE_CONTROL" }?.let { obj ->
                                BrowsePresenter.asString(obj.get("id"))?.takeIf { !it.isBlank() }
                            })?.let { fetched.add(it) }
                        }
                        fetched
                    }

                    // retainAll followed by addAll makes devices equal to ids; the event flag is
                    // true only if at least one id is new.
                    content?.let { ids ->
                        val added = ids.any { it !in devices }
                        if (ids != devices) {
                            devices.retainAll(ids)
                            devices.addAll(ids)
                            updateConnection(session, added)
                        }
                    }
                    continue
                }

                "remoteConnected" -> {
                    val ids = BrowsePresenter.asObject(id)?.let { BrowsePresenter.asString(it.get("id")) }?.takeIf { !it.isBlank() }
                    if (ids != null && devices.add(ids)) {
                        updateConnection(session, true)
                    }
                    continue
                }

                "remoteDisconnected" -> {
                    val ids = BrowsePresenter.asObject(id)?.let { BrowsePresenter.asString(it.get("id")) }?.takeIf { !it.isBlank() }
                    if (ids != null && devices.remove(ids)) {
                        updateConnection(session, false)
                    }
                    continue
                }

                "stop" -> {
                    reconnect()
                    continue
                }
            }

            // Playback commands are ignored while no remote device is connected.
            if (devices.isEmpty()) continue
            val json = BrowsePresenter.asObject(id)
            val videoId = json?.let { BrowsePresenter.asString(it.get("videoId")) }
            val event: Any? = when (name) {
                "setPlaylist" -> run playlist@{
                    // Without a video id the entry at currentIndex of videoIds is played; an invalid index drops the command
                    val playlistVideoId = if (!videoId.isNullOrEmpty()) {
                        videoId
                    } else {
                        val currentIndex = json?.let { BrowsePresenter.asString(it.get("currentIndex")) }?.takeIf { it.isNotEmpty() }
                        // Example: videoIds "a,b,c" with currentIndex "1" plays "b"; "-1" or a
                        // non-number yields no event, and an index past the end passes a null id
                        // to loadVideoEvent.
                        val position = if (currentIndex != null) {
                            currentIndex.toIntOrNull()?.takeIf { it >= 0 } ?: return@playlist null
                        } else {
                            0
                        }
                        json?.let { BrowsePresenter.asString(it.get("videoIds")) }?.splitToSequence(',')?.elementAtOrNull(position)
                    }
                    BrowsePresenter.loadVideoEvent(json, playlistVideoId)
                }
                "setVideo" -> BrowsePresenter.loadVideoEvent(json, videoId)
                "next" -> if (!videoId.isNullOrEmpty()) BrowsePresenter.loadVideoEvent(json, videoId) else ControlEvent(NextCommand)
                "previous" -> if (!videoId.isNullOrEmpty()) BrowsePresenter.loadVideoEvent(json, videoId) else ControlEvent(PreviousCommand)
                "stopVideo" -> ControlEvent(StopCommand)
                "play" -> ControlEvent(PlayCommand)
                "pause" -> ControlEvent(PauseCommand)
                "seekTo" -> BrowsePresenter.parseNumber(json?.let { BrowsePresenter.asString(it.get("newTime")) })?.let { ControlEvent(SeekCommand(it.toLong())) }
                "getNowPlaying" -> dev.prilaria.tv.content.SyncRequest
                else -> null
            }

            if (event != null) lounge.onEvent(event)
        }
    }

    /**
     * Reports WAITING while no remote device is connected and CONNECTED otherwise, together with
     * the current pairing code and request status.
     */
    fun notifyStatus(session: LoungeScreen) {
        val state = if (session.remoteIds.isEmpty()) ConnectionState.WAITING else ConnectionState.CONNECTED
        lounge.onStatus(PhoneCastStatus(state, lounge.pairingCode, status))
    }

    companion object {
        private const val RETRY_INTERVAL_MS = 350L
        private const val MAX_RECONNECTION_DELAY_MS = 30000L

        @JvmStatic
        fun findField(key: String, messages: List<Message2>): String? = findParamValue(key, messages)

        @JvmStatic
        fun findParamValue(key: String, messages: List<Message2>): String? =
            messages.firstOrNull { it.name == key }
                ?.let { BrowsePresenter.asString(it.payload) }
                ?.takeIf { !it.isBlank() }
    }

    /**
     * The lounge ended this connection's session (the stream's SESSION_GONE outcome): it stops
     * being the session's connection, its calls are cancelled and the phase is reported OFF.
     */
    fun disconnect() {
        if (!isActiveSession) return
        lounge.connection = null
        clearCalls()
        lounge.onStatus(PhoneCastStatus(ConnectionState.OFF))
    }
}

/** The pairing-code reader under the name the lounge connection builds it by (ScriptHost kind 16). */
typealias StringCallback = ScriptHost
/** The token-batch failure handler: counts a retry and reconnects (ReleaseTask). */
typealias ResultConsumer = ReleaseTask
/** The bound references the connection hands its requests (bind, backChannelMissing): DelegatingFunction. */
typealias ControlsHeaderController = DelegatingFunction

// The state post's parts under the names its completion task takes them by.
typealias PendingReport = LoungeScreen
typealias ReportEntry = Report
typealias ReportSender = LoungeConnection
