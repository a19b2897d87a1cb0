/*
 * Implements many small interfaces in one class, whose kind field changes behaviour in only a few
 * methods. The DRM-style methods do nothing, return fixed values or throw, so no session or key
 * operation ever succeeds. The codec methods read MediaCodecList and create, configure and start a
 * MediaCodec. Other methods build renderers, choose a collection type, log profile install results
 * and produce preference summaries. The companion holds three shared nullable instances and static
 * helpers for codec creation, enum lookups, feedback requests and merging futures.
 */
package app.dispatch

import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaCodecList
import android.media.MediaCrypto
import android.media.MediaDrmException
import android.media.MediaFormat
import android.os.Build
import android.os.Looper
import android.os.Trace
import android.text.TextUtils
import android.util.Log
import android.view.Surface
import androidx.preference.EditTextPreference
import androidx.preference.ListPreference
import androidx.preference.Preference
import app.callbacks.Handler2
import app.codec.CandidateLookup
import com.google.gson.internal.ObjectConstructor as Adapter
import app.constructors.SimpleCollection
import app.crypto.KeySession
import app.events.EventSink
import app.format.EngineHolder
import app.format.PendingEntry
import app.futures.ErrorFuture
import app.futures.FutureTask2
import app.futureutils.Preconditions
import org.slf4j.Logger
import app.mediacodec.CodecDescriptor
import app.mediacodec.CodecFactory
import app.mediacodec.CodecInstance
import app.mediacodec.CodecRegistry
import org.slf4j.helpers.NOPLogger
import app.render.RendererConfig
import app.render.RendererFactory
import app.render.RendererImpl
import app.render.RendererSpec
import app.renderer.Renderer
import app.viewcompat.SecureFlagProvider
import dev.prilaria.tv.R
import dev.prilaria.tv.content.FeedbackRequest
import dev.prilaria.tv.content.PanelInfo
import dev.prilaria.tv.content.SegmentCategory
import dev.prilaria.tv.content.youtube.TintHelper
import dev.prilaria.tv.launcher.WatchNextStore
import dev.prilaria.tv.shell.RailDestination
import org.slf4j.ILoggerFactory
import java.io.IOException
import java.util.ArrayDeque
import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.LinkedHashSet
import java.util.TreeMap
import java.util.TreeSet
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentSkipListMap

/**
 * kind is read only by getSummary, dispatch and construct. All other members behave the
 * same for every kind.
 */
class DummyMediaDrm(val kind: Int) :
    DrmApi,
    AccountList,
    Adapter<Any>,
    ILoggerFactory,
    CodecRegistry,
    CodecFactory,
    Handler2,
    RendererFactory,
    SecureFlagProvider {

    override fun hasFeature(): Boolean = false

    override fun registerListener(key: ByteArray, listener: EventSink) {}

    override fun verifySignature(algorithm: String, message: ByteArray): Boolean {
        throw IllegalStateException()
    }

    /**
     * The preference's text (kind 24, an EditTextPreference) or chosen entry (any other kind, a
     * ListPreference), or "Not set" when it is empty. Passing the other preference type throws
     * ClassCastException.
     */
    fun getSummary(preference: Preference): CharSequence? = when (kind) {
        24 -> {
            val pref = preference as EditTextPreference
            if (TextUtils.isEmpty(pref.text)) pref.context.getString(R.string.not_set) else pref.text
        }
        else -> {
            val pref = preference as ListPreference
            if (TextUtils.isEmpty(pref.entry)) pref.context.getString(R.string.not_set) else pref.entry
        }
    }

    override fun getCodecInfo(index: Int): MediaCodecInfo = MediaCodecList.getCodecInfoAt(index)

    override fun queryKeyStatus(sessionId: ByteArray): Map<*, *> {
        throw IllegalStateException()
    }

    /**
     * Returns 1 when init data is present and 0 when it is absent.
     */
    override fun requiresSecureFlag(drmInitData: EngineHolder): Int = if (drmInitData.initData != null) 1 else 0

    override fun createSession(): SessionRequest {
        throw IllegalStateException()
    }

    /**
     * Returns true only for the exact pair of the name "secure-playback" and the "video/avc" MIME
     * type.
     */
    override fun isSecureCodec(
        name: String,
        mimeType: String,
        capabilities: MediaCodecInfo.CodecCapabilities,
    ): Boolean = "secure-playback" == name && "video/avc" == mimeType

    /**
     * Instances with kind 27 ignore every result. For all others, only codes 6, 7 and 8 are logged
     * as errors, together with the throwable. Code 9 and unknown codes map to an empty name and
     * are never logged.
     */
    override fun dispatch(resultCode: Int, error: Any?) {
        if (kind == 27) return
        val name = when (resultCode) {
            1 -> "RESULT_INSTALL_SUCCESS"
            2 -> "RESULT_ALREADY_INSTALLED"
            3 -> "RESULT_UNSUPPORTED_ART_VERSION"
            4 -> "RESULT_NOT_WRITABLE"
            5 -> "RESULT_DESIRED_FORMAT_UNSUPPORTED"
            6 -> "RESULT_BASELINE_PROFILE_NOT_FOUND"
            7 -> "RESULT_IO_EXCEPTION"
            8 -> "RESULT_PARSE_EXCEPTION"
            10 -> "RESULT_INSTALL_SKIP_FILE_SUCCESS"
            11 -> "RESULT_DELETE_SKIP_FILE_SUCCESS"
            else -> ""
        }
        if (resultCode == 6 || resultCode == 7 || resultCode == 8) {
            Log.e("ProfileInstaller", name, error as Throwable?)
        }
    }

    override fun openKeySession(sessionId: ByteArray): KeySession {
        throw IllegalStateException()
    }

    /**
     * Always throws the checked MediaDrmException, so callers must handle it whenever they try to
     * open a session here.
     */
    @Throws(MediaDrmException::class)
    override fun openSession(): ByteArray = throw MediaDrmException(
        "Attempting to open a session using a dummy ExoMediaDrm.",
    )

    /**
     * Creates the codec by name, configures and starts it inside trace sections, and wraps it in a
     * CandidateLookup. Flag 8 is used only when there is no output surface, the descriptor prefers
     * a surface and the device runs API 35 or later.
     */
    @Throws(IOException::class)
    override fun createCodecInstance(request: TintHelper): CodecInstance {
        var codec: MediaCodec? = null
        try {
            codec = createCodec(request)
            Trace.beginSection("configureCodec")
            val output = request.anchor as Surface?
            val flags = if (output == null && (request.host as CodecDescriptor).preferSurface &&
                Build.VERSION.SDK_INT >= 35
            ) 8 else 0
            codec!!.configure(request.stateIds as MediaFormat?, output, request.tintIds as MediaCrypto?, flags)
            Trace.endSection()
            Trace.beginSection("startCodec")
            codec.start()
            Trace.endSection()
            return CandidateLookup(codec, request.cache as MediaSessionStub?)
        } catch (cause: IOException) {
            codec?.release()
            throw cause
        } catch (cause: RuntimeException) {
            codec?.release()
            throw cause
        }
    }

    override fun setEventListener(listener: DrmEventListener) {}

    override fun getLogger(name: String): Logger = NOPLogger.NOP_LOGGER

    override fun restoreKeys(keySetId: ByteArray, data: ByteArray) {
        throw IllegalStateException()
    }

    override fun closeSession(sessionId: ByteArray) {}

    /**
     * Without init data no engine is created and null is returned. With init data, every call
     * builds a new engine chain.
     */
    override fun createEngine(info: LoadCallbackInfo, drmInitData: EngineHolder): EngineHandle? {
        return if (drmInitData.initData == null) null else BrowseParser(LookupAttempts(ControlsMode(), 6001))
    }

    override fun onScrollProgress(deviceId: Int, source: Int, axis: Int, delta: Int) {}

    override fun provideKeyResponse(keySetId: ByteArray, data: ByteArray): ByteArray {
        throw IllegalStateException()
    }

    override fun createRenderer(spec: RendererSpec, config: RendererConfig): Renderer =
        RendererImpl(spec, config)

    override fun removeKeys(keySetId: ByteArray) {
        throw IllegalStateException()
    }

    override fun release() {}

    private fun reset() {}

    override fun isSoftwareOnly(name: String, capabilities: MediaCodecInfo.CodecCapabilities): Boolean = false

    override fun getCodecCount(): Int = MediaCodecList.getCodecCount()

    override fun getKeyRequest(
        keySetId: ByteArray,
        entries: List<*>,
        keyType: Int,
        parameters: HashMap<*, *>,
    ): KeyRequest {
        throw IllegalStateException()
    }

    /**
     * Always reports one session, whatever has been opened or closed.
     */
    override fun getSessionCount(): Int = 1

    override fun getTrackState(info: LoadCallbackInfo, drmInitData: EngineHolder): BinderToken = BinderToken.INSTANCE

    override fun createEmptyRenderer(): Renderer = RendererImpl(RendererSpec.DEFAULT, null)

    override fun onScrollLimit(deviceId: Int, source: Int, axis: Int, atStart: Boolean) {}

    override fun onStart() {}

    override fun attachLooper(looper: Looper, listener: EventSink) {}

    /**
     * Each call returns a new empty container chosen by kind, from 4 to 11. Any other kind, such
     * as 3, gets a ConcurrentSkipListMap.
     */
    override fun construct(): Any = when (kind) {
        4 -> ConcurrentHashMap<Any, Any>()
        5 -> TreeMap<Any, Any>()
        6 -> LinkedHashMap<Any, Any>()
        7 -> SimpleCollection<Any>()
        8 -> TreeSet<Any>()
        9 -> LinkedHashSet<Any>()
        10 -> ArrayDeque<Any>()
        11 -> ArrayList<Any>()
        else -> ConcurrentSkipListMap<Any, Any>()
    }

    private fun handleEvent(eventType: Int, payload: Any?) {}

    private fun clearState() {}

    companion object {
        @JvmField
        var fallbackInstance: DummyMediaDrm? = null

        @JvmField
        var sharedInstance: DummyMediaDrm? = null

        @JvmField
        var defaultInstance: DummyMediaDrm? = null

        @JvmStatic
        fun withGuestDefault(value: String?): String {
            WatchNextStore.EXECUTOR
            return (value ?: "guest") + "\n"
        }

        @JvmStatic
        @Throws(IOException::class)
        fun createCodec(request: TintHelper): MediaCodec {
            val name = (request.host as CodecDescriptor).codecName
            Trace.beginSection("createCodec:$name")
            val codec = MediaCodec.createByCodecName(name)
            Trace.endSection()
            return codec
        }

        @JvmStatic
        fun findByKey(key: String): SegmentCategory? {
            val items = SegmentCategory.entries
            for (item in items as Iterable<SegmentCategory>) {
                if (item.key == key) return item
            }
            return null
        }

        @JvmStatic
        fun createOwnerInfo(
            owner: String,
            notInterested: String?,
            notChannel: String?,
            panel: PanelInfo? = null,
            channelId: String? = null,
        ): FeedbackRequest? {
            val interest = notInterested?.takeIf { !it.isBlank() }
            val exclusion = notChannel?.takeIf { !it.isBlank() }
            return if (interest == null && exclusion == null && panel == null) {
                null
            } else {
                FeedbackRequest(owner, interest, exclusion, panel, channelId)
            }
        }

        @JvmStatic
        fun mergeResults(list: List<PendingEntry>): FutureTask2 {
            for (it in list) {
                if (it.target == null) {
                    return ErrorFuture().apply { setException(UnsupportedOperationException()) }
                }
            }
            return Preconditions.allOf(list)
        }

        @JvmStatic
        fun listVisibleShells(includeHidden: Boolean): ArrayList<RailDestination> {
            val result = ArrayList<RailDestination>()
            for (shell in RailDestination.entries) {
                if (includeHidden || !shell.hidden) {
                    result.add(shell)
                }
            }
            return result
        }
    }
}
