/*
 * Bundles many unrelated roles into one class whose behaviour depends on an integer kind and a
 * single untyped target, which each method casts to the type it needs: SharedPreferences, a
 * reflective constructor, a merged media period, a MediaCodec, a scroll view, an auth cache map, a
 * byte stream or Cronet request state. The constructors choose the kind and target, and
 * createTarget supplies a fresh target when only a kind is given. Callers must use only the
 * methods that match the held target, because every cast is unchecked and a mismatch throws
 * ClassCastException. The kind also selects branches in onFailure, dispatchResult and toString.
 * fetchResponse waits on two futures in turn and builds an HTTP response from the response info
 * and the body source.
 */
package app.dispatch

import android.content.Context
import android.content.SharedPreferences
import android.media.MediaCodec
import android.os.Bundle
import android.util.Log
import android.util.Pair
import android.util.SparseArray
import androidx.core.widget.NestedScrollView
import androidx.profileinstaller.ProfileInstallReceiver
import app.codec.CryptoInfo
import app.collections.Dispatcher
import app.collections.SparseBooleanArrayBuilder
import app.common.CueList
import app.common.IterTools
import com.google.gson.internal.ObjectConstructor as Adapter
import app.construct.TypedAdapter
import app.convert.Converter
import app.cronet.CallbackFutures
import app.cronet.ContentEncodings
import app.cronet.Manager
import app.dispatch2.IdHolder
import app.error.ErrorWithCode
import app.handler.Handler2
import app.listener.Listener
import app.media.Event
import app.media.Lifecycle
import app.media.Snapshot
import app.response.ResponseInfo
import e9.Callback
import e9.Mapper
import e9.Response
import app.ring.EventQueue
import app.socket.HeaderChecks
import app.socket.HttpCall
import okhttp3.Request as HttpRequest
import okhttp3.Response as HttpResponse
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Protocol
import okhttp3.ResponseBody
import okhttp3.ResponseBody.Companion.asResponseBody
import okhttp3.Response.Builder as ResponseBuilder
import app.socket.ResponseListener
import app.split.SplitIterable
import app.stream.ByteSource
import app.support.AppHelpers
import app.task.ResultFuture
import app.task.Task
import app.text.TextMatch
import app.track.TrackSet
import app.util.ChildPeriod
import app.util.LoadSettings
import app.util.MergedPeriod
import com.google.gson.reflect.TypeToken
import dev.prilaria.tv.content.youtube.AuthCache
import dev.prilaria.tv.player.PlayerEvent
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.lang.reflect.Constructor
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.ParameterizedType
import java.net.ProtocolException
import java.util.Collections
import java.util.Optional
import java.util.concurrent.ConcurrentMap
import java.util.concurrent.ConcurrentNavigableMap
import java.util.concurrent.ExecutionException
import org.chromium.net.impl.CronetUrlRequest

/**
 * kind tags the role this instance plays and target is the one piece of state that every method
 * casts. The prefs constructor fixes kind 13, and the Cronet constructor fixes kind 25 with the
 * owner as target.
 */
class TaggedHolder(
    val kind: Int,
    var target: Any?
) : Lifecycle, Adapter<Any?>, Converter, Mapper,
    Handler2, Task, Listener {

    /** File-specific SharedPreferences constructor. */
    constructor(ctx: Context, prefsName: String?) : this(13, ctx.getSharedPreferences(prefsName, 0))

    /**
     * Returns null rather than false when the key is absent, so callers can tell an unset flag
     * from a stored false. The false default passed to getBoolean is never used, because contains
     * is checked first.
     */
    fun getBooleanPref(k: String): Boolean? {
        val p = target as SharedPreferences
        return if (p.contains(k)) p.getBoolean(k, false) else null
    }

    /**
     * Null when the key is missing. A stored value of another type makes SharedPreferences throw
     * ClassCastException.
     */
    fun getStringPref(k: String?): String? = (target as SharedPreferences).getString(k, null)

    fun writePreferences(entries: Map<String, *>) {
        val editor = (target as SharedPreferences).edit()
        for ((name, value) in entries) {
            // Any other value type, including null, throws IllegalStateException before apply
            // runs, so none of the entries are written.
            when (value) {
                is String  -> editor.putString(name, value)
                is Boolean -> editor.putBoolean(name, value)
                else       -> error("unsupported value for ${name}")
            }
        }
        // apply updates the in-memory preferences at once and writes them to disk in the
        // background, without reporting failures.
        editor.apply()
    }

    /** Fresh-state constructor. */
    constructor(kind: Int) : this(kind, createTarget(kind))

    /** Cronet request constructor; only the state holder is kept. */
    constructor(recorder: CronetUrlRequest, owner: MediaSessionStub) : this(25, owner)

    /**
     * Synchronized on this holder. The target must be the LinkedHashSet created for kind 17, and
     * removing an absent listener does nothing.
     */
    @Synchronized
    fun removeListener(listener: ResponseListener?) {
        (target as LinkedHashSet<ResponseListener?>).remove(listener)
    }

    /**
     * Every element must be an Int, or the cast throws. The target must be the HashSet created for
     * kind 6.
     */
    fun addIds(list: List<*>) {
        for (i in 0 until list.size) {
            val id = IdHolder(list[i] as Int)
            (target as HashSet<IdHolder>).add(id)
        }
    }

    /**
     * Picks an instance-construction strategy for a Gson type token. A type already present in the
     * target map, looked up first by full type and then by raw class, throws ClassCastException.
     * Otherwise a declared no-args constructor wins, then collection and map interfaces get
     * SessionController kinds, and anything else falls back to MediaSessionStub.
     */
    fun createAdapter(type: TypeToken<*>): Adapter<*> {
        val resolved = type.type
        val raw = type.rawType as Class<*>
        val builders = target as Map<Any?, Any?>

        // Registered types are rejected, first by type
        val fromFactory = builders[resolved]
        if (fromFactory != null) {
            throw ClassCastException()
        }

        // Check by raw type next
        val assignableFactory = builders[raw]
        if (assignableFactory != null) {
            throw ClassCastException()
        }

        var result: Adapter<*>? = null
        var noArgsAdapter: TaggedHolder? = null
        try {
            // getDeclaredConstructor also finds private constructors. NoSuchMethodException just
            // means there is no no-args constructor, and the code moves on to the interface
            // checks.
            val javaConstructor = raw.getDeclaredConstructor()
            if (!javaConstructor.isAccessible) {
                // Making the constructor accessible lets instantiate call non-public constructors
                // without IllegalAccessException.
                javaConstructor.isAccessible = true
            }
            // A kind 7 holder keeps the constructor as its target, and instantiate later calls it.
            noArgsAdapter = TaggedHolder(7, javaConstructor)
        } catch (ignored: NoSuchMethodException) {
            // ignore
        }

        result = noArgsAdapter
        if (result != null) {
            return result
        }

        // Order matters: SortedSet is tested before Set because every SortedSet is also a Set.
        // EnumSet gets a TypedAdapter carrying the full type instead of a fixed kind.
        if (Collection::class.java.isAssignableFrom(raw)) {
            result = when {
                java.util.SortedSet::class.java.isAssignableFrom(raw) -> SessionController(8)
                java.util.EnumSet::class.java.isAssignableFrom(raw) -> TypedAdapter(0, resolved)
                java.util.Set::class.java.isAssignableFrom(raw) -> SessionController(9)
                java.util.Queue::class.java.isAssignableFrom(raw) -> SessionController(10)
                else -> SessionController(11)
            }
        } else if (java.util.Map::class.java.isAssignableFrom(raw)) {
            // ConcurrentNavigableMap is tested before ConcurrentMap and SortedMap because it
            // extends both. For example, Map<Integer, String> has a key type that is not String
            // and gets kind 6, while Map<String, X> or a raw Map gets kind 7.
            result = when {
                ConcurrentNavigableMap::class.java.isAssignableFrom(raw) -> SessionController(12)
                ConcurrentMap::class.java.isAssignableFrom(raw) -> SessionController(4)
                java.util.SortedMap::class.java.isAssignableFrom(raw) -> SessionController(5)
                resolved is ParameterizedType &&
                    !String::class.java.isAssignableFrom(
                        TypeToken.get(resolved.actualTypeArguments[0]).rawType
                    ) -> {
                    SessionController(6)
                }
                else -> SessionController(7)
            }
        }

        // result is still null here only when the raw class is neither a Collection nor a Map.
        if (result != null) {
            return result
        }

        return MediaSessionStub(raw, resolved)
    }

    /** Appends a player event, keeping at most eight of them. */
    fun addEntry(key: String?, value: String?, timestampMs: Long?) {
        // Keeps a sliding window of eight events. When eight are held the oldest is dropped first,
        // so after nine adds the queue holds events two through nine.
        val buf = target as EventQueue
        if (buf.itemCount == 8) {
            buf.removeFirst()
        }
        buf.addLast(PlayerEvent(key, value, timestampMs))
    }

    /** Creates a new instance through the held no-args constructor. */
    override fun construct(): Any? {
        // An abstract class raises InstantiationException. A constructor that throws is unwrapped
        // so its own exception becomes the cause. IllegalAccessException is treated as impossible
        // because createAdapter already made the constructor accessible.
        val constructorValue = target as Constructor<*>

        try {
            return constructorValue.newInstance()
        } catch (e: InstantiationException) {
            throw RuntimeException(
                "Failed to invoke $constructorValue with no args",
                e
            )
        } catch (e: InvocationTargetException) {
            throw RuntimeException(
                "Failed to invoke $constructorValue with no args",
                e.targetException
            )
        } catch (e: IllegalAccessException) {
            throw AssertionError(e)
        }
    }

    // ---- lifecycle hooks ----

    override fun onCreate() = Unit
    override fun start() = Unit

    /**
     * Reports the merged period, not the child, so the callback only ever sees one period.
     */
    override fun onContinueLoading(source: Event?) {
        val child = source as ChildPeriod?
        val period = target as MergedPeriod
        period.callback.onContinueLoading(period)
    }

    /** Called when a child period is prepared; once all are, merges their track groups. */
    fun onPeriodPrepared() {
        val period = target as MergedPeriod
        // Each prepared child decrements the counter, and only the call that brings it to zero
        // merges the groups. Earlier calls return at once.
        if (--period.pendingChildren > 0) {
            return
        }
        // Two passes: the first sizes the array and the second copies groups child by child. For
        // example, children with 2, 1 and 3 groups fill indices 0–1, 2 and 3–5 of a six-slot
        // array.
        var total = 0
        for (child in period.children) {
            child.assertPrepared()
            total += child.trackGroups.length
        }
        val groups = arrayOfNulls<TrackSet>(total)
        var index = 0
        for (child in period.children) {
            child.assertPrepared()
            val count = child.trackGroups.length
            var j = 0
            while (j < count) {
                child.assertPrepared()
                groups[index] = child.trackGroups.get(j)
                j++
                index++
            }
        }
        period.trackGroups = Snapshot(groups)
        period.callback.onPrepared(period)
    }

    // ---- other callbacks ----

    override fun convert(input: Any?): Any? =
        Optional.ofNullable((target as Mapper).convert(input as ResponseBody?))
    override fun shutdown() = Unit
    override fun flush() = Unit

    override fun onResult(d: Any?) = Unit

    /**
     * Kinds 18 and 19 resume their callback with the error. Any other kind records the failure in
     * the Manager state, then polls one waiter and fails its future. Other waiters stay queued,
     * and with no waiter it just returns.
     */
    override fun onFailure(e: Throwable) {
        when (kind) {
            18 -> Dispatcher.resumeWithError(target as Callback, e)
            19 -> Dispatcher.resumeResponseWithError(target as Callback, e)
            else -> {
                val state = (target as Manager).state
                state.failure.set(e)
                val pair = state.waiters.poll() as Pair<*, *>? ?: return
                (pair.second as ResultFuture).fail(e)
            }
        }
    }

    /**
     * For kind 18, a successful raw response resumes with the body, while a failure becomes
     * ErrorWithCode, for example "HTTP 404 Not Found". Every other kind receives the whole
     * Response whatever its status.
     */
    fun dispatchResult(d: Response) {
        when (kind) {
            18 -> {
                val cb = target as Callback
                val resp = d.raw()
                if (resp.isSuccessful) {
                    Dispatcher.resumeWithBody(cb, d.body())
                } else {
                    Dispatcher.resumeWithHttpError(
                        cb,
                        ErrorWithCode("HTTP ${resp.code} ${resp.message}", 1)
                    )
                }
            }
            else -> Dispatcher.resumeWithResponse(target as Callback, d)
        }
    }

    // ---- onInstallResult (logs the cause of failed installs) ----

    override fun onInstallResult(resultCode: Int, cause: Any?) {
        // Codes outside the list leave the name empty.
        var resultName = ""
        when (resultCode) {
            1 -> resultName = "RESULT_INSTALL_SUCCESS"
            2 -> resultName = "RESULT_ALREADY_INSTALLED"
            3 -> resultName = "RESULT_UNSUPPORTED_ART_VERSION"
            4 -> resultName = "RESULT_NOT_WRITABLE"
            5 -> resultName = "RESULT_DESIRED_FORMAT_UNSUPPORTED"
            6 -> resultName = "RESULT_BASELINE_PROFILE_NOT_FOUND"
            7 -> resultName = "RESULT_IO_EXCEPTION"
            8 -> resultName = "RESULT_PARSE_EXCEPTION"
            10 -> resultName = "RESULT_INSTALL_SKIP_FILE_SUCCESS"
            11 -> resultName = "RESULT_DELETE_SKIP_FILE_SUCCESS"
        }
        // Only codes 6, 7 and 8 are logged as errors with their cause, which must be a Throwable
        // or null. Every code is still passed to the receiver.
        if (resultCode == 6 || resultCode == 7 || resultCode == 8) {
            Log.e("ProfileInstaller", resultName, cause as Throwable?)
        }
        (target as ProfileInstallReceiver).setResultCode(resultCode)
    }

    // ---- Scrolling ----

    override fun abortScroll() {
        val host = target as app.task.FlingHost
        val scroller = host.n
        scroller.abortAnimation()
    }

    /**
     * A zero delta returns false and leaves the view untouched. Otherwise any running animation is
     * aborted first so it does not keep moving the view, and the delta is truncated toward zero,
     * so 2.9 becomes 2 and -2.9 becomes -2.
     */
    override fun scrollByDelta(x: Float): Boolean {
        if (x == 0.0f) return false
        abortScroll()
        (target as app.task.FlingHost).j(x.toInt())
        return true
    }

    override fun getScrollFactor(): Float {
        // Returns the view's vertical scroll factor with its sign flipped.
        return -(target as app.task.FlingHost).getVerticalScrollFactorCompat()
    }

    override fun queueInputBuffer2(index: Int, size: Int, presentationTimeUs: Long, flags: Int) {
        val codec = target as MediaCodec
        // The offset is always 0, so size bytes are read from the start of the input buffer.
        codec.queueInputBuffer(index, 0, size, presentationTimeUs, flags)
    }

    override fun queueSecureBuffer(index: Int, info: CryptoInfo, presentationTimeUs: Long, flags: Int) {
        val codec = target as MediaCodec
        // The app's CryptoInfo is passed to the codec through its platformInfo.
        codec.queueSecureInputBuffer(index, 0, info.platformInfo, presentationTimeUs, flags)
    }

    override fun setCodecParameters(params: Bundle) {
        val codec = target as MediaCodec
        codec.setParameters(params)
    }

    /**
     * Bumps the timestamp only for an owner that already has an entry. Unknown owners are ignored.
     * Locks the same map as updateOwnerState.
     */
    fun incrementOwnerCount(owner: String) {
        val store = target as HashMap<String, AuthCache>
        synchronized(store) {
            val entry = store[owner] ?: return
            entry.timestamp += 1
        }
    }

    /**
     * A new owner starts with null auth and timestamp 0. The timestamp rises when force is set or
     * the auth value changes. For example, a new owner given true goes to timestamp 1, and
     * repeating the same call leaves it at 1. A tag whose values equal the owner is marked built
     * exactly when auth is non-null.
     */
    fun updateOwnerState(owner: String, auth: Boolean?, tag: SparseBooleanArrayBuilder?, force: Boolean) {
        val store = target as HashMap<String, AuthCache>
        synchronized(store) {
            val entry = store[owner] ?: AuthCache().also {
                it.cachedAuth = null
                it.timestamp = 0L
                store[owner] = it
            }
            if (force || entry.cachedAuth != auth) {
                entry.timestamp += 1
            }
            entry.cachedAuth = auth
            if (tag != null && (tag.values as String?) == owner) {
                tag.built = auth != null
            }
        }
    }

    /**
     * Kind 8 prints the contents of the held map, and every other kind uses the default.
     */
    override fun toString(): String = when (kind) {
        8 -> (target as Map<*, *>).toString()
        else -> super.toString()
    }

    // ---- HTTP response assembly ----

    @Throws(IOException::class)
    fun fetchResponse(): HttpResponse {
        // The target holds the call, the request and the Cronet callback futures.
        val paths = target as MediaSessionStub
        val server = (paths.call as HttpCall).owner
        val req = paths.request as HttpRequest
        val f = paths.callback as CallbackFutures
        val builder = ResponseBuilder()
        val infoFuture = f.responseInfoFuture
        val supported = ContentEncodings.decodable

        // wait through interrupts, restoring the interrupt flag afterwards
        var interrupted = false
        var headers: Any? = infoFuture
        while (true) {
            try {
                headers = infoFuture.get()
                break
            } catch (e: InterruptedException) {
                interrupted = true
            } catch (e: Throwable) {
                if (interrupted) {
                    Thread.currentThread().interrupt()
                }
                if (e is ExecutionException) {
                    throw IOException(e)
                }
                throw e
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt()
        }
        val resp = headers as ResponseInfo

        // Only one Content-Type value is used, and it comes from IterTools.pick.
        val ct = resp.headerMap()["Content-Type"] as List<*>?
        val raw = if (ct.isNullOrEmpty()) null else IterTools.pick(ct) as String?
        val code = resp.statusCode

        // content-encoding detection
        val algoMap = ArrayList<String>()
        val encodings = (resp.headerMap()["Content-Encoding"] ?: Collections.EMPTY_LIST) as List<String>
        encodings.forEach { h ->
            val parts = SplitIterable(ContentEncodings.splitter, h)
            if ((parts as Any) is Collection<*>) {
                algoMap.addAll(parts as Collection<String>)
            } else {
                IterTools.addAll(algoMap, parts.iterator())
            }
        }
        // The body counts as identity when no encoding is listed or any listed encoding cannot be
        // decoded. Content-Length is used only then, because a decoded body no longer matches the
        // length on the wire.
        val usingIdentity = algoMap.isEmpty() || !ContentEncodings.decodable.containsAll(algoMap)
        val explicitLen = if (usingIdentity) {
            val lengths = resp.headerMap()["Content-Length"] as List<*>?
            if (lengths.isNullOrEmpty()) null else IterTools.pick(lengths) as String?
        } else null

        // body stream
        val bodyFuture = f.bodySourceFuture
        // Waits for the body source the same way as for the headers, including restoring the
        // interrupt flag.
        var body: Any? = bodyFuture
        var bodyInterrupted = false
        while (true) {
            try {
                body = bodyFuture.get()
                break
            } catch (e: InterruptedException) {
                bodyInterrupted = true
            } catch (e: Throwable) {
                if (bodyInterrupted) {
                    Thread.currentThread().interrupt()
                }
                if (e is ExecutionException) {
                    throw IOException(e)
                }
                throw e
            }
        }
        if (bodyInterrupted) {
            Thread.currentThread().interrupt()
        }
        val sink = body as ByteSource

        // ---- responseLength ----
        val len = when {
            // A HEAD response always has length 0. A missing or unparsable length becomes -1,
            // meaning unknown.
            req.method == "HEAD" -> 0L
            explicitLen == null -> -1L
            else -> explicitLen.toLongOrNull() ?: -1L
        }

        // Status 204 or 205 with a positive declared length throws ProtocolException. An unknown
        // length (-1) passes.
        if ((code == 204 || code == 205) && len > 0) {
            throw ProtocolException("HTTP $code had non-zero Content-Length: $explicitLen")
        }

        var contentType: MediaType? = null
        // An unparsable Content-Type leaves the media type null instead of failing the response.
        if (raw != null) {
            try {
                contentType = raw.toMediaType()
            } catch (e: IllegalArgumentException) {
            }
        }

        val source = AppHelpers.toBuffer(sink)
        val responseBody = source.asResponseBody(contentType, len)

        // ---- protocol ----
        val negotiated = resp.negotiatedProtocol
        // The checks are substring matches on the negotiated protocol, in order, and anything
        // unmatched becomes HTTP/1.0.
        val proto = when {
            negotiated.contains("quic") || negotiated.contains("h3")   -> Protocol.QUIC
            negotiated.contains("spdy") || negotiated.contains("h2")   -> Protocol.HTTP_2
            negotiated.contains("http1.1")                             -> Protocol.HTTP_1_1
            else                                                       -> Protocol.HTTP_1_0
        }

        builder.request(req)
        builder.protocol(proto)
        builder.code(code)
        builder.message(resp.statusText)
        builder.body(responseBody)

        (resp.headerBlock.headerList as List<Map.Entry<*, *>>).forEach { entry ->
            // the decoder already decoded the body, so drop the encoding headers
            if (!usingIdentity && (TextMatch.sameIgnoringCase(entry.key as CharSequence?, "Content-Length")
                    || TextMatch.sameIgnoringCase(entry.key as CharSequence?, "Content-Encoding"))) {
                return@forEach
            }
            val k = entry.key as String?
            val v = entry.value as String?
            val headerBuilder = builder
            // The name and value are checked before append, so a rejected header stops the build
            // partway through.
            HeaderChecks.checkName(k)
            HeaderChecks.checkValue(v, k)
            headerBuilder.addHeader(k!!, v!!)
        }

        return builder.build()
    }

    /** Writes [value] as an unsigned varint, seven bits per byte. */
    fun writeVarint(value: Int) {
        var value = value
        val out = target as ByteArrayOutputStream
        // Each byte carries seven bits, least significant first, with the high bit set while more
        // bytes follow. For example, 300 writes 0xAC and then 0x02.
        while ((value and 0x7F.inv()) != 0) {
            out.write(0x80 or (value and 0x7F))
            value = value ushr 7
        }
        out.write(value)
    }
}

/** Initial held value for the given kind. */
private fun createTarget(kind: Int): Any? = when (kind) {
    // Kind 14 starts with a null target, and every kind not listed here gets CueList.create().
    2 -> LoadSettings(5, 1.0f, false, 0)
    5 -> SparseArray<Any?>()
    6 -> HashSet<Any?>()
    10 -> ByteArrayOutputStream()
    11 -> HashMap<Any?, Any?>()
    12 -> EventQueue(0)
    14 -> null
    17 -> LinkedHashSet<ResponseListener?>()
    else -> CueList.create()
}

/** The name the library page uses for the prefs role (kind 13): its `l` is target, its `x` writePreferences. */
typealias j0_2 = TaggedHolder
