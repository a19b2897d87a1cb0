/*
 * Holds one of many unrelated roles in a single object: the kind chosen by the constructor decides
 * what the three untyped slots target, extra and state contain, and each method casts those slots
 * back to the types its role put there. The roles include a settings-list and page-stack builder
 * on a FocusScope, a controller registry keyed two ways with a weakly held session, extractor
 * sniffing, a line reader with one line of lookahead, styled-attribute and font lookup, reflective
 * method calls and constructor-free instance creation, encoding-segment sizing, HDR flags and
 * quality labels for video tracks, paged content loading with continuation tokens, and a bounded
 * counter map. A method used on an instance built for another role fails at its first cast, so
 * callers must pair each method with the constructor that set up its slots.
 */
package app.dispatch

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.content.res.Resources
import android.content.res.TypedArray
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.location.LocationManager
import android.media.LoudnessCodecController
import android.media.MediaCodec
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.RemoteException
import android.os.SystemClock
import android.util.AttributeSet
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Space
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.media3.common.DataReader
import androidx.media3.common.Format
import androidx.media3.common.MediaMetadata
import androidx.media3.common.MimeTypes
import androidx.media3.common.Player
import androidx.media3.common.Timeline
import androidx.media3.common.Tracks
import androidx.media3.common.util.Log as MediaLog
import androidx.media3.common.util.Util
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.UnrecognizedInputFormatException
import androidx.media3.extractor.DefaultExtractorInput
import androidx.media3.extractor.Extractor
import androidx.media3.extractor.ExtractorOutput
import androidx.media3.extractor.ExtractorsFactory
import androidx.media3.extractor.SniffFailure
import androidx.media3.session.SessionCommand
import androidx.media3.session.SessionCommands
import com.google.common.base.Preconditions
import com.google.common.collect.ImmutableList
import com.google.common.collect.Lists
import com.google.common.util.concurrent.FutureCallback
import com.google.common.util.concurrent.ListenableFuture
import com.google.common.util.concurrent.MoreExecutors
import com.google.gson.internal.ObjectConstructor
import com.google.gson.internal.UnsafeAllocator
import androidx.core.view.OneShotPreDrawListener
import com.google.common.primitives.Ints
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import com.google.zxing.qrcode.decoder.Mode
import com.google.zxing.qrcode.decoder.Version
import com.jayway.jsonpath.Option
import com.jayway.jsonpath.internal.Utils as JsonPathUtils
import com.jayway.jsonpath.spi.json.JsonProvider
import com.jayway.jsonpath.spi.mapper.MappingProvider
import io.reactivex.schedulers.Schedulers

import com.dortevo.mediaserviceinterfaces.ContentService
import com.dortevo.mediaserviceinterfaces.data.MediaGroup
import com.dortevo.mediaserviceinterfaces.data.MediaItem

import dev.prilaria.tv.ReferenceDispatcher as ChangeListener
import dev.prilaria.tv.R
import dev.prilaria.tv.ActionLambda2 as RequestCallback
import dev.prilaria.tv.ValueSupplier as ServiceProvider
import dev.prilaria.tv.account.AccountAction
import dev.prilaria.tv.account.CallbackClickListener
import dev.prilaria.tv.browse.ActionInvoker
import dev.prilaria.tv.browse.ContinuationPageTask
import dev.prilaria.tv.browse.BrowseClickListener2 as SwitchClickListener
import dev.prilaria.tv.browse.TypedLruCache
import dev.prilaria.tv.content.ContentException
import dev.prilaria.tv.content.ErrorKind
import dev.prilaria.tv.content.ItemPage
import dev.prilaria.tv.content.TextJoiner
import dev.prilaria.tv.content.youtube.CancelFlag as CancelHandle
import dev.prilaria.tv.content.youtube.ContinuationKey
import dev.prilaria.tv.content.youtube.DelayedTask
import dev.prilaria.tv.content.youtube.TaskRunnable2 as EndActionRunnable
import dev.prilaria.tv.content.youtube.SourceMapper
import dev.prilaria.tv.content.youtube.VideoMetadataLoader
import dev.prilaria.tv.content.youtube.YouTubeContentRepository as VideoRepository
import dev.prilaria.tv.focus.FocusScope
import dev.prilaria.tv.player.HlsVariantKey
import dev.prilaria.tv.player.RenderTarget
import dev.prilaria.tv.player.VariantSelectorKt
import dev.prilaria.tv.player.VideoQuality
import dev.prilaria.tv.settings.IndexProvider
import dev.prilaria.tv.settings.LocaleNames
import dev.prilaria.tv.settings.LocaleRowClickListener
import dev.prilaria.tv.settings.OptionClickListener
import dev.prilaria.tv.settings.SettingRows
import dev.prilaria.tv.shell.OverlayHost
import dev.prilaria.tv.shell.ShellPage
import dev.prilaria.tv.ui.FadeInterpolator
import dev.prilaria.tv.ui.ScaleFocusListener
import dev.prilaria.tv.ui.TvSwitch
import prefs.HintStore

import java.io.BufferedReader
import java.io.EOFException
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectStreamClass
import java.lang.ref.WeakReference
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.lang.reflect.Modifier
import java.lang.reflect.Type
import java.util.ArrayDeque
import java.util.Arrays
import java.util.Collections
import java.util.EnumSet
import java.util.Locale
import java.util.Queue
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference
import java.util.concurrent.locks.ReentrantReadWriteLock

import javax.net.ssl.SSLSocket

import kotlin.jvm.internal.Ref

import org.xmlpull.v1.XmlPullParserException

/**
 * Each constructor fixes kind once, and only toString branches on it, so every other method relies
 * on the caller having built the instance with the matching constructor.
 */
@Suppress("UNCHECKED_CAST")
class ComponentHolder : z8.a_2, FutureCallback<Any?>, ObjectConstructor<Any?> {
    /**
     * Role selector set by the constructor; kinds 23 and 27 also get their own toString text.
     */
    @JvmField
    val kind: Int
    /**
     * First untyped slot, for example the FocusScope for page and settings builders, the
     * key-to-controller map for the registry, or the BufferedReader for line reading.
     */
    @JvmField
    var target: Any? = null
    /**
     * Second untyped slot, for example the controller-to-info map, the TypedArray, the chosen
     * extractor or the pushback deque of lines.
     */
    @JvmField
    var extra: Any? = null
    /**
     * Third slot, often mutable per-call state: the peeked line, the last extractor input, the
     * page stack, the weak session or the reused TypedValue.
     */
    @JvmField
    var state: Any? = null

    /** Kind 15's quality-menu entries (state) under the names the track selector and player read. */
    val keys: List<VideoQuality> get() = state as List<VideoQuality>
    val third: Any? get() = state
    val value: Any? get() = state

    /** Kind 15's updateTrackFormats; an id set of another type counts as empty. */
    fun update(tracks: Tracks, manifest: Any?, hdrFormatIds: Any?) =
        updateTrackFormats(tracks, manifest, hdrFormatIds as? Set<String> ?: emptySet())

    /** Kind 14's updateHdrFormats and isSupportedFormat under the HDR selector's names. */
    fun update(manifest: Any?, hdrFormatIds: Set<*>) = updateHdrFormats(manifest, hdrFormatIds as Set<String>)
    fun isHdr(sampleMimeType: String?, format: Format): Boolean = isSupportedFormat(sampleMimeType, format)

    /**
     * Stores only the kind; flag is not read and all three slots start null.
     */
    constructor(kind: Int, flag: Boolean) {
        this.kind = kind
    }

    /**
     * Fills the slots by position; findPublicMethod reads them as return type, method name and
     * parameter types, and launchActivityResult reads them as registry, key and contract.
     */
    constructor(first: Any?, name: String?, second: Any?, kind: Int) {
        this.kind = kind
        target = first
        extra = name
        state = second
    }

    /**
     * extra is the list handed back by setCurrentName; state, the current name, starts null, so
     * the first non-null name counts as a change.
     */
    constructor(listener: ChangeListener) {
        kind = 12
        target = listener
        extra = ArrayList<Any?>()
    }

    /**
     * state maps a video id to the item list that cacheVideoList stores before it starts loading
     * metadata.
     */
    constructor(repository: VideoRepository) {
        kind = 9
        target = repository
        extra = TypedLruCache<String, Any?>(16, 0.75f, true, 0)
        state = HashMap<String, Any?>()
    }

    /**
     * state is the continuation cache that buildGroupResult fills with fresh tokens and
     * loadGroupFromSession consumes; extra supplies the ContentService.
     */
    constructor(handler: Handler, provider: ServiceProvider) {
        kind = 11
        target = handler
        extra = provider
        state = TypedLruCache<String, ContinuationKey>(32, 0.75f, true, 7)
    }

    constructor(host: FocusScope, overlays: OverlayHost, kind: Int) {
        this.kind = kind
        // Kind 17 keeps a page stack in state for pushPage, popPage and replaceRootPage; any other
        // kind keeps a LayoutInflater there for the settings row builders, which inflate into
        // target.
        when (kind) {
            17 -> {
                target = host
                extra = overlays
                state = a8.r_2(1)
            }
            else -> {
                target = host
                extra = overlays
                state = LayoutInflater.from(host.context)
            }
        }
    }

    constructor(view: View, videoId: String, action: AccountAction) {
        kind = 13
        target = view
        extra = videoId
        state = action
    }

    /**
     * state is the runnable that showMenuHint posts to hide the hint after four seconds and
     * hideMenuHint cancels.
     */
    constructor(hint: TextView, hintState: HintStore) {
        kind = 10
        target = hint
        extra = hintState
        state = DeferredAction(12, this)
    }

    constructor(kind: Int) {
        this.kind = kind
        // A kind without a case gets a fresh Any as target, which getDrmSession locks on; extra
        // then starts null, so the first getDrmSession call with a configuration always builds a
        // manager.
        when (kind) {
            1 -> {
                val name = UUID.randomUUID().toString()
                extra = a8.z_2.e
                state = ArrayList<Any?>()
                target = name
            }
            // The empty per-variant map and id set leave isSupportedFormat with only the Dolby
            // Vision and color-transfer tests until updateHdrFormats fills them.
            14 -> {
                target = emptyMap<Any?, Any?>()
                state = emptySet<Any?>()
            }
            // Empty track options and labels, plus a nested kind-14 instance in extra that
            // updateTrackFormats refreshes and buildVideoFormatLabel queries.
            15 -> {
                val empty = emptyList<Any?>()
                target = empty
                extra = MediaSessionStub(14)
                state = empty
            }
            // target holds the MediaCodecs that createLoudnessController attaches and
            // removeMediaCodec detaches; state stays null until a controller exists.
            18 -> {
                target = HashSet<MediaCodec>()
                extra = e1.i_2.k
            }
            // A non-fair read-write lock guards the counter map; state counts the updates that
            // updateCounter rejected.
            28 -> {
                target = ReentrantReadWriteLock(false)
                extra = HashMap<String, t8.a_2>()
                state = AtomicInteger()
            }
            else -> target = Any()
        }
    }

    /**
     * extra, the chosen extractor, starts null, so the first selectExtractor call picks one.
     */
    constructor(extractors: ExtractorsFactory) {
        kind = 21
        target = extractors
    }

    /**
     * Each argument is checked for null with its own message before anything is stored. The
     * unmodifiable wrappers are views, so later changes to the passed collections still show
     * through.
     */
    constructor(jsonProvider: JsonProvider, mappingProvider: MappingProvider, options: EnumSet<Option>, listeners: ArrayList<*>) {
        kind = 25
        JsonPathUtils.notNull(jsonProvider, "jsonProvider can not be null")
        JsonPathUtils.notNull(mappingProvider, "mappingProvider can not be null")
        JsonPathUtils.notNull(options, "setOptions can not be null")
        JsonPathUtils.notNull(listeners, "evaluationListeners can not be null")
        target = jsonProvider
        extra = Collections.unmodifiableSet(options)
        state = Collections.unmodifiableCollection(listeners)
    }

    /**
     * Wraps a TypedArray for the attribute getters; recycleAttributes must be the last call, since
     * a recycled array cannot be read.
     */
    constructor(context: Context, attributes: TypedArray) {
        kind = 24
        target = context
        extra = attributes
    }

    constructor(context: Context, locationManager: LocationManager) {
        kind = 20
        state = g.u_2()
        target = context
        extra = locationManager
    }

    /**
     * target maps a controller key to its controller and extra maps each controller to its info
     * record; the session is held weakly so the registry does not keep it alive, and lookups first
     * check the session's thread.
     */
    constructor(session: b3.m0_2) {
        kind = 4
        target = q.e<Any?, Any?>(0)
        extra = q.e<Any?, Any?>(0)
        state = WeakReference(session)
    }

    constructor(data: ByteArray, future: ListenableFuture<*>) {
        kind = 3
        target = data
        extra = null
        state = future
    }

    constructor(source: MediaMetadata, future: ListenableFuture<*>) {
        kind = 3
        target = source.artworkData
        extra = source.artworkUri
        state = future
    }

    constructor(builder: a8.n_2, first: okhttp3.Request, second: Any?) {
        kind = 19
        state = builder
        target = first
        extra = second
    }

    /**
     * extra and state start at the same empty holder; toString prints the chain that follows
     * extra, skipping this head node.
     */
    constructor(className: String) {
        kind = 27
        val holder = e9.m_2(23, false)
        extra = holder
        state = holder
        target = className
    }

    /**
     * Picks the first allocator that creates instances without running a constructor:
     * Unsafe.allocateInstance, then ObjectStreamClass.newInstance with Object's constructor id,
     * then ObjectInputStream.newInstance, and finally b4.s_2 when every reflective lookup throws.
     * The search runs once here, so y() only calls the chosen allocator.
     */
    constructor(type: Class<*>, genericType: Type) {
        kind = 6
        extra = type
        state = genericType
        var allocator: UnsafeAllocator
        try {
            val unsafeClass = Class.forName("sun.misc.Unsafe")
            val field = unsafeClass.getDeclaredField("theUnsafe")
            field.isAccessible = true
            val unsafe = field.get(null)
            val allocate = unsafeClass.getMethod("allocateInstance", Class::class.java)
            allocator = b4.p_2(unsafe, allocate)
        } catch (e: Exception) {
            try {
                val getConstructorId = ObjectStreamClass::class.java.getDeclaredMethod("getConstructorId", Class::class.java)
                getConstructorId.isAccessible = true
                // The constructor id is looked up once for Object and later handed to newInstance
                // along with each class to create.
                val constructorId = getConstructorId.invoke(null, Any::class.java) as Int
                val newInstance = ObjectStreamClass::class.java
                    .getDeclaredMethod("newInstance", Class::class.java, Integer.TYPE)
                newInstance.isAccessible = true
                allocator = b4.q_2(newInstance, constructorId)
            } catch (objectStreamError: Exception) {
                try {
                    val newInstance = ObjectInputStream::class.java
                        .getDeclaredMethod("newInstance", Class::class.java, Class::class.java)
                    newInstance.isAccessible = true
                    allocator = b4.r_2(newInstance)
                } catch (objectInputStreamError: Exception) {
                    allocator = b4.s_2()
                }
            }
        }
        target = allocator
    }

    /**
     * Collapses a backward-linked chain of encoding nodes ending at last into segments in forward
     * order, then picks the smallest version within the input version's range whose check passes
     * for the total bit length.
     */
    constructor(hints: a1.i0_2, version: Version, last: k4.d_2?) {
        kind = 23
        state = hints
        val nodes = ArrayList<k4.e>()
        target = nodes
        var current = last
        var length = 0
        var needsEci = false
        val eci = Mode.ECI
        // Walking back from the last node, length accumulates until the mode or charset changes;
        // the segment is then inserted at the front with the start of the earliest node in the
        // run, so the finished list reads first to last. Example: BYTE of length 2, BYTE of length
        // 3, then a node of another mode give one BYTE segment of length 5 ahead of it.
        while (current != null) {
            val charsetIndex = current.c
            length += current.d
            val previous = current.e
            val mode = current.a
            // A charset change is either a BYTE first node with a non-zero charset index or any
            // node whose charset differs from its predecessor's; its ECI segment is inserted after
            // the data segment and so lands in front of it.
            val charsetChanged = (mode == Mode.BYTE && previous == null && charsetIndex != 0) ||
                    (previous != null && charsetIndex != previous.c)
            if (charsetChanged) {
                needsEci = true
            }
            if (previous == null || previous.a != mode || charsetChanged) {
                nodes.add(0, k4.e(this, mode, current.b, charsetIndex, length))
                length = 0
            }
            if (charsetChanged) {
                nodes.add(0, k4.e(this, eci, current.b, current.c, 0))
            }
            current = previous
        }
        val gs1 = hints.k
        val level = hints.n as ErrorCorrectionLevel
        // With hints.k set, an ECI goes to the very front when one is needed and none is there
        // yet, and FNC1_FIRST_POSITION goes right after a leading ECI, or first when there is
        // none.
        if (gs1) {
            val first = nodes[0]
            if (first != null && first.a != eci && needsEci) {
                nodes.add(0, k4.e(this, eci, 0, 0, 0))
            }
            val head = nodes[0]
            nodes.add(if (head.a == eci) 1 else 0, k4.e(this, Mode.FNC1_FIRST_POSITION, 0, 0, 0))
        }
        // The when narrows the default bounds of 1 to 26 to 1..9, 10..26 or 27..40 according to
        // the input version's group; the loops below never leave these bounds.
        var versionNumber = version.versionNumber
        var lowerLimit = 1
        var upperLimit = 26
        when (f3.c_2.a(if (versionNumber <= 9) 1 else if (versionNumber <= 26) 2 else 3)) {
            0 -> upperLimit = 9
            1 -> lowerLimit = 10
            else -> {
                lowerLimit = 27
                upperLimit = 40
            }
        }
        // The bit length is computed once with the input version and reused for every candidate.
        // Example: starting from version 5, with versions 3 to 5 passing and 2 failing, the upward
        // loop stops at once and the downward loop settles on 3.
        val size = calculateBitLength(version)
        while (versionNumber < upperLimit && !k4.b_2.c(size, Version.getVersionForNumber(versionNumber), level)) {
            versionNumber++
        }
        while (versionNumber > lowerLimit && k4.b_2.c(size, Version.getVersionForNumber(versionNumber - 1), level)) {
            versionNumber--
        }
        extra = Version.getVersionForNumber(versionNumber)
    }

    constructor(legacyStub: b3.g1_2, key: c3.x_2, callback: b3.d1_2, controller: b3.x_2) {
        kind = 5
        state = legacyStub
        target = key
        extra = controller
    }

    constructor(extraLines: ArrayDeque<String>, reader: BufferedReader) {
        kind = 7
        extra = extraLines
        target = reader
    }

    constructor(player: ExoPlayer, context: Context) {
        kind = 29
        state = player
        target = WeakReference(context)
        val listener = v0.v_2(this)
        extra = listener
        val handler = player.clock.createHandler(player.applicationLooper, null)
        context.registerDeviceIdChangeListener(b3.e0_2(3, handler), listener)
    }

    /**
     * Adds an 18dp vertical gap; at density 2.0 the Space is 36 px tall and zero wide.
     */
    fun addSpacer() {
        val container = target as FocusScope
        container.addView(
            Space(container.context),
            ViewGroup.LayoutParams(0, (18 * container.context.resources.displayMetrics.density).toInt())
        )
    }

    /**
     * Without a DRM configuration this returns the shared a1.y_2.b. Otherwise it reuses the
     * manager built for the last configuration and builds a new one only when the configuration is
     * no longer equal. The check and the swap share the lock on target, so concurrent callers
     * never build two managers for one change. mediaItem.b must be non-null.
     */
    fun getDrmSession(mediaItem: androidx.media3.common.MediaItem): a1.y_2 {
        val drmConfiguration = mediaItem.localConfiguration!!.drmConfiguration ?: return a1.y_2.b
        val manager: a1.l_2
        synchronized(target!!) {
            if (drmConfiguration != extra as androidx.media3.common.MediaItem.DrmConfiguration?) {
                extra = drmConfiguration
                state = createDrmSession(drmConfiguration)
            }
            manager = state as a1.l_2
        }
        return manager
    }

    /**
     * A referenced resource is resolved through the context first; an inline value, or a lookup
     * that returns null, falls back to the TypedArray's own color state list.
     */
    fun getColorStateListAttr(index: Int): ColorStateList? {
        val array = extra as TypedArray
        if (array.hasValue(index)) {
            val resourceId = array.getResourceId(index, 0)
            if (resourceId != 0) {
                val context = target as Context
                val colorStateList = context.getColorStateList(resourceId)
                if (colorStateList != null) {
                    return colorStateList
                }
            }
        }
        return array.getColorStateList(index)
    }

    /**
     * Returns the values of the key-to-controller map, so every registered controller, wrapped by
     * s3.m0_2.j.
     */
    fun getTrackGroups(): ImmutableList<Any?> {
        checkThread()
        return ImmutableList.copyOf((target as q.e<Any?, Any?>).values)
    }

    /** The slots as TaggedHolder's Cronet response copy reads them: the call. */
    val call: Any? get() = target

    /** The slots as TaggedHolder's Cronet response copy reads them: the request. */
    val request: Any? get() = extra

    /** The slots as TaggedHolder's Cronet response copy reads them: the callback futures. */
    val callback: Any? get() = state

    /** Kind 9 as the request cache of BranchLambda kind 7: the waiters by video id. */
    val pending: Any? get() = state

    /** Kind 9 as the request cache of BranchLambda kind 7: the loaded entries. */
    val cache: Any? get() = extra

    /**
     * Maps a controller key to the controller registered under it, or null.
     */
    fun getMappedCommand(key: Any?): b3.x_2? {
        checkThread()
        return (target as q.e<Any?, Any?>)[key] as b3.x_2?
    }

    /**
     * Top of the page stack, or null when the stack is empty.
     */
    fun getCurrentPage(): ShellPage? {
        return (state as a8.r_2).a.lastOrNull() as ShellPage?
    }

    /**
     * Read position of the input that selectExtractor stored last, or -1 before any call.
     */
    fun getLastTimestamp(): Long {
        return (state as DefaultExtractorInput?)?.position ?: -1L
    }

    /**
     * Resource ids go through h.a_2.a with the context; only inline values use the TypedArray's
     * own drawable.
     */
    fun getDrawableAttr(index: Int): Drawable? {
        val array = extra as TypedArray
        if (array.hasValue(index)) {
            val resourceId = array.getResourceId(index, 0)
            if (resourceId != 0) {
                return AppCompatResources.getDrawable(target as Context, resourceId)
            }
        }
        return array.getDrawable(index)
    }

    /**
     * Resolves only resource ids, under the lock of the shared n.q_2 manager; an inline value or a
     * missing attribute gives null instead of falling back to the TypedArray.
     */
    fun getDrawableAttrCompat(index: Int): Drawable? {
        val array = extra as TypedArray
        if (array.hasValue(index)) {
            val resourceId = array.getResourceId(index, 0)
            if (resourceId != 0) {
                val manager = n.q_2.a()
                val context = target as Context
                synchronized(manager) {
                    return manager.a.g(context, resourceId, true)
                }
            }
        }
        return null
    }

    /**
     * Returns the typeface when it is ready now and also reports the outcome through callback:
     * success is posted to the main looper, while failure calls callback.b() directly. A missing
     * attribute or a restricted context returns null without any callback.
     */
    fun loadFontResource(index: Int, style: Int, callback: l2.e): Typeface? {
        val resourceId = (extra as TypedArray).getResourceId(index, 0)
        var typeface: Typeface? = null
        if (resourceId != 0) {
            // One TypedValue is created lazily and reused by every later call.
            if (state as TypedValue? == null) {
                state = TypedValue()
            }
            val context = target as Context
            val value = state as TypedValue
            if (!context.isRestricted) {
                val resources = context.resources
                resources.getValue(resourceId, value, true)
                // A font resource must resolve to a file path string; any other value throws
                // Resources.NotFoundException naming the resource.
                val string = value.string
                    ?: throw Resources.NotFoundException(
                        "Resource \"" + resources.getResourceName(resourceId) + "\" (" +
                                Integer.toHexString(resourceId) + ") is not a Font: " + value
                    )
                val path = string.toString()
                // Only paths under res/ are loaded; anything else is reported as a failure and
                // returns null.
                if (!path.startsWith("res/")) {
                    callback.b()
                } else {
                    val assetCookie = value.assetCookie
                    val cache: h3.u1 = x.e.b
                    // The cache key combines resources, id, path, asset cookie and style, so the
                    // same file in another style is loaded separately.
                    val cached = cache.f(x.e.b(resources, resourceId, path, assetCookie, style)) as Typeface?
                    if (cached != null) {
                        // Even a cache hit reaches the callback asynchronously through the main
                        // looper.
                        Handler(Looper.getMainLooper()).post(h1.i0_2(21, callback, cached))
                        typeface = cached
                    } else {
                        try {
                            // XML resources describe a font family; x.e.a then handles both the
                            // loading and the callback, and its result is returned directly.
                            if (path.lowercase(Locale.getDefault()).endsWith(".xml")) {
                                val family = w.b_2.h(resources.getXml(resourceId), resources)
                                if (family == null) {
                                    Log.e("ResourcesCompat", "Failed to find font-family tag")
                                    callback.b()
                                    return typeface
                                }
                                return x.e.a(context, family, resources, resourceId, path, value.assetCookie, style, callback)
                            }
                            val cookie = value.assetCookie
                            val loaded = x.e.a.k(context, resources, resourceId, path, style)
                            if (loaded != null) {
                                // Only successful loads are cached, so a null result lets the next
                                // call try again.
                                cache.j(x.e.b(resources, resourceId, path, cookie, style), loaded)
                            }
                            if (loaded != null) {
                                Handler(Looper.getMainLooper()).post(h1.i0_2(21, callback, loaded))
                            } else {
                                callback.b()
                            }
                            return loaded
                        } catch (e: XmlPullParserException) {
                            Log.e("ResourcesCompat", "Failed to parse xml resource $path", e)
                        } catch (e: IOException) {
                            Log.e("ResourcesCompat", "Failed to read xml resource $path", e)
                        }
                        // Parse and read errors arrive here after logging and end in a failure
                        // callback and a null result.
                        callback.b()
                    }
                }
                return typeface
            }
        }
        return null
    }

    /** Looks up the named public method, rejecting it when its return type doesn't fit. */
    fun findPublicMethod(receiverClass: Class<*>): Method? {
        val name = extra as String
        val parameterTypes = state as Array<Class<*>>
        var method: Method? = try {
            receiverClass.getMethod(name, *parameterTypes)
        } catch (e: NoSuchMethodException) {
            null
        }
        // A method that is not public counts as absent.
        if (method != null && !Modifier.isPublic(method.modifiers)) {
            method = null
        }
        if (method != null) {
            // A null target accepts any return type; otherwise the declared return type must be
            // assignable to it, so a target of String rejects a method declared to return Object.
            val returnType = target as Class<*>?
            if (returnType != null && !returnType.isAssignableFrom(method.returnType)) {
                return null
            }
        }
        return method
    }

    /**
     * Returns the b3.v2_2 created for this controller at registration, or null when the controller
     * isn't registered.
     */
    fun getCommandHolder(controller: b3.x_2): b3.v2_2? {
        checkThread()
        val info = (extra as q.e<Any?, Any?>)[controller] as b3.j_2?
        if (info != null) {
            return info.b
        }
        return null
    }

    /**
     * Each segment costs 4 bits, plus the version-dependent count field from mode.a(version), plus
     * its data bits. Ordinal 1 packs 3 characters into 10 bits with 4 or 7 bits for a remainder;
     * ordinal 2 packs 2 into 11 with 6 for a leftover; ordinal 4 takes 8 bits per node.a() unit;
     * ordinal 6 takes 13 per character; ordinal 5 becomes countBits + 12. Example: ordinal 1,
     * count 8, countBits 10 gives 14 + 20 + 7 = 41.
     */
    fun calculateBitLength(version: Version): Int {
        var size = 0
        for (node in target as ArrayList<k4.e>) {
            val count = node.d
            val mode = node.a
            val countBits = mode.getCharacterCountBits(version)
            var bits = countBits + 4
            when (mode.ordinal) {
                1 -> bits += count / 3 * 10 + when (count % 3) {
                    1 -> 4
                    2 -> 7
                    else -> 0
                }
                2 -> bits += count / 2 * 11 + (if (count % 2 == 1) 6 else 0)
                4 -> bits += node.a() * 8
                5 -> bits = countBits + 12
                6 -> bits += count * 13
            }
            size += bits
        }
        return size
    }

    @Throws(IOException::class)
    fun hasNextLine(): Boolean {
        val extraLines = extra as ArrayDeque<String>
        if (state as String? == null) {
            if (!extraLines.isEmpty()) {
                state = extraLines.poll()!!
                return true
            }
            // Read lines until we get an EOF or a non-empty line
            var line: String
            do {
                val read = (target as BufferedReader).readLine()
                state = read
                if (read == null) {
                    return false
                }
                line = read.trim { it <= ' ' }
                state = line
            } while (line.isEmpty())
        }
        return true
    }

    /**
     * Inflates without attaching so the header takes layout params from the container, then adds
     * it explicitly.
     */
    fun addSectionHeader(titleRes: Int, hint: String?) {
        val inflater = state as LayoutInflater
        val container: ViewGroup = target as FocusScope
        val view = inflater.inflate(R.layout.view_section_header, container, false)
        view.findViewById<TextView>(R.id.title).setText(titleRes)
        view.findViewById<TextView>(R.id.hint).text = hint
        container.addView(view)
    }

    /**
     * Wraps the reader in a new input on every call, so getLastTimestamp follows it; once an
     * extractor is chosen, later calls only swap the input. A single candidate is used without
     * sniffing. Otherwise the first extractor whose sniff returns true wins, failing ones add
     * their f() to the error, and an EOF while sniffing moves on to the next.
     */
    @Throws(UnrecognizedInputFormatException::class)
    fun selectExtractor(
        reader: DataReader,
        uri: Uri,
        responseHeaders: Map<*, *>,
        position: Long,
        length: Long,
        output: ExtractorOutput
    ) {
        val input = DefaultExtractorInput(reader, position, length)
        state = input
        if (extra as Extractor? != null) {
            return
        }
        val extractors = (target as ExtractorsFactory).createExtractors(uri, responseHeaders as Map<String, List<String>>)
        Preconditions.checkArgument(extractors.size >= 0, "expectedSize")
        val sniffFailures = ImmutableList.builderWithExpectedSize<SniffFailure>(extractors.size)
        if (extractors.size != 1) {
            for (extractor in extractors) {
                try {
                    if (extractor.sniff(input)) {
                        extra = extractor
                        break
                    }
                    sniffFailures.addAll(extractor.sniffFailureDetails)
                } catch (e: EOFException) {
                    // End of input while sniffing; try the next extractor.
                } finally {
                    // Sniffing may only peek: unless an extractor was chosen, the read position
                    // must still equal the start, and the peek position is reset before the next
                    // candidate.
                    Preconditions.checkState(extra != null || input.position == position)
                    input.resetPeekPosition()
                }
            }
            // No candidate recognised the stream, so the error lists their names joined with
            // commas and carries the collected sniff results.
            if (extra as Extractor? == null) {
                val message = "None of the available extractors (" +
                        TextJoiner(", ").join(Lists.transform(ImmutableList.copyOf(extractors)) { it.underlyingImplementation.javaClass.simpleName }) +
                        ") could read the stream."
                throw UnrecognizedInputFormatException(message, uri, sniffFailures.build())
            }
        } else {
            extra = extractors[0]
        }
        (extra as Extractor).init(output)
    }

    /**
     * Calls the named method on the socket and returns its result. A missing method or an
     * IllegalAccessException becomes an AssertionError, while an InvocationTargetException passes
     * through unchanged.
     */
    fun invokeSocketMethod(socket: SSLSocket, vararg args: Any?): Any? {
        val method = findPublicMethod(socket.javaClass)
            ?: throw AssertionError("Method " + (extra as String) + " not supported for object " + socket)
        try {
            return method.invoke(socket, *args)
        } catch (e: IllegalAccessException) {
            val error = AssertionError("Unexpectedly could not call: $method")
            error.initCause(e)
            throw error
        }
    }

    /**
     * Does nothing when the method is missing or inaccessible. An exception thrown by the method
     * itself is rethrown as is when unchecked and otherwise wrapped in an AssertionError.
     */
    fun invokeSocketMethodIfSupported(socket: SSLSocket, vararg args: Any?) {
        try {
            val method = findPublicMethod(socket.javaClass) ?: return
            try {
                method.invoke(socket, *args)
            } catch (e: IllegalAccessException) {
                // An inaccessible method is treated like a missing one.
            }
        } catch (e: InvocationTargetException) {
            val cause = e.targetException
            if (cause is RuntimeException) {
                throw cause
            }
            val error = AssertionError("Unexpected exception")
            error.initCause(cause)
            throw error
        }
    }

    /**
     * True when the controller has an info record, that is, when it is registered.
     */
    fun containsCommand(controller: b3.x_2): Boolean {
        checkThread()
        return (extra as q.e<Any?, Any?>)[controller] != null
    }

    /**
     * Dolby Vision always counts as supported. Other formats are tested in order: the per-variant
     * flag from updateHdrFormats when it is decided, then the id set, where only the part of the
     * id before the first ':' is looked up ("137:1" checks "137"), and finally the color transfer.
     */
    fun isSupportedFormat(sampleMimeType: String?, format: Format): Boolean {
        if (sampleMimeType != "video/dolby-vision") {
            val known = target as Map<Any?, Any?>
            if (!known.isEmpty()) {
                // A null flag means the playlist gave no range or conflicting ranges, so the later
                // tests decide.
                val cached = known[HlsVariantKey(format)] as Boolean?
                if (cached != null) {
                    return cached
                }
            }
            val hdrIds = state as Set<Any?>
            if (!hdrIds.isEmpty()) {
                if (hdrIds.contains(format.id?.substringBefore(':'))) {
                    return true
                }
            }
            val colorTransfer = format.colorInfo?.colorTransfer
            // 6 = ST 2084 (PQ), 7 = HLG
            if (colorTransfer != 6 && colorTransfer != 7) {
                return false
            }
        }
        return true
    }

    /**
     * @return Whether the controller may use the player command and the player currently allows it.
     */
    fun canExecuteCommand(controller: b3.x_2, command: Int): Boolean {
        checkThread()
        val info = (extra as q.e<Any?, Any?>)[controller] as b3.j_2?
        val session = (state as WeakReference<b3.m0_2>).get()
        // Both gates must pass: the controller's own player commands in info.e, and the player's
        // current commands, read after session.w().
        if (info != null && info.e.contains(command) && session != null) {
            session.w()
            if (session.t.availableCommands.contains(command)) {
                return true
            }
        }
        return false
    }

    /**
     * Scans the controller's session commands for a matching code; code 0 is rejected because it
     * marks custom commands.
     */
    fun hasCommandCode(controller: b3.x_2, code: Int): Boolean {
        checkThread()
        val info = (extra as q.e<Any?, Any?>)[controller] as b3.j_2?
        if (info != null) {
            val commands = info.d
            Preconditions.checkArgument(code != 0, "Use contains(Command) for custom command")
            for (command in commands.commands) {
                if ((command as SessionCommand).commandCode == code) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Accepts a command already granted to the controller, or any command whose b passes b3.f_2.j
     * even if it was not granted.
     */
    fun hasCustomCommand(controller: b3.x_2, command: SessionCommand): Boolean {
        checkThread()
        val info = (extra as q.e<Any?, Any?>)[controller] as b3.j_2?
        if (info != null) {
            val commands = info.d.commands
            if (commands.contains(command) || b3.f_2.j(command.customAction)) {
                return true
            }
        }
        return false
    }

    /**
     * Dispatches through the registry under the request code registered for key, and an
     * unregistered key throws. The key is recorded as launched before dispatch and removed again
     * if dispatch throws, so the list holds only launches that went out.
     */
    fun launchActivityResult(input: Intent) {
        val registry = target as b.i_2
        val keyToRequestCode = registry.b as Map<Any?, Any?>
        val launchedKeys = registry.d as ArrayList<String>
        val key = extra as String
        val requestCode = keyToRequestCode[key]
        val contract = state as a1.v_2
        if (requestCode == null) {
            throw IllegalStateException(
                "Attempting to launch an unregistered ActivityResultLauncher with contract " + contract +
                        " and input " + input +
                        ". You must ensure the ActivityResultLauncher is registered before calling launch()."
            )
        }
        val code = (requestCode as Number).toInt()
        launchedKeys.add(key)
        try {
            registry.b(code, contract, input)
        } catch (e: Exception) {
            launchedKeys.remove(key)
            throw e
        }
    }

    /**
     * The ObjectRef is shared with the click listener, so the row text and the value used by later
     * clicks follow the latest choice rather than the initial one.
     */
    fun addChoiceItem(
        labelRes: Int,
        value: String?,
        options: List<Pair<String?, Number>>,
        showCode: Boolean,
        onChanged: (String?) -> Unit
    ) {
        val view = inflateValueItem(labelRes)
        val locale = Locale.getDefault()
        val container = target as FocusScope
        val label = container.context.getString(labelRes)
        val text = view.findViewById<TextView>(R.id.value)
        val selected = Ref.ObjectRef<String?>()
        selected.element = value
        text.text = resolveSettingLabel(options, showCode, locale, this, value)
        view.setOnClickListener(
            // The listener works on the settings rows over this container and overlay host.
            LocaleRowClickListener(
                showCode, locale, options as List<Pair<String, *>>, selected,
                SettingRows(container, extra as OverlayHost), view, label, text, onChanged
            )
        )
        container.addView(view)
    }

    /**
     * These listener callbacks turn their arguments into events through enqueueEvent; message
     * strings are dropped, and e and f record no arguments.
     */
    override fun a(o: Any?) {
        enqueueEvent(arrayOf(o))
    }

    /**
     * Returns the peeked line and clears it so the next hasNextLine reads further; throws
     * NoSuchElementException at end of input.
     */
    @Throws(IOException::class)
    fun consumeLine(): String {
        if (!hasNextLine()) {
            throw NoSuchElementException()
        }
        val result = state as String
        state = null
        return result
    }

    /**
     * Always true.
     */
    override fun b(): Boolean {
        return true
    }

    override fun c(o: Any?, b2: Boolean?) {
        enqueueEvent(arrayOf(o, b2))
    }

    /**
     * Completion of a pending connection for key: the pending entries are removed first. If the
     * legacy stub's i does not report j() and a result arrived, the controller is registered with
     * the result's commands, its 1001 message is replaced by one delayed by s, and each waiting
     * listener is notified. A RemoteException is logged per listener, so one failure doesn't stop
     * the rest.
     */
    override fun onSuccess(o: Any?) {
        val result = o as b3.v_2?
        val legacyStub = state as b3.g1_2
        val key = target as c3.x_2
        legacyStub.g.remove(key)
        val listeners = legacyStub.h.remove(key) as List<*>?
        if (!legacyStub.i.j() && result != null) {
            val stub = legacyStub.f as MediaSessionStub
            val controller = extra as b3.x_2
            stub.registerCommand(controller.a, controller, result.a, result.b)
            val handler = legacyStub.l
            handler.removeMessages(1001, controller)
            handler.sendMessageDelayed(handler.obtainMessage(1001, controller), legacyStub.s)
            if (listeners != null) {
                for (listener in listeners) {
                    try {
                        (listener as b3.f1_2).a(controller)
                    } catch (e: RemoteException) {
                        MediaLog.w("MediaSessionLegacyStub", "Exception in $controller", e)
                    }
                }
            }
        }
    }

    /**
     * The root page is never popped: with one page or none this returns unchanged. The page below
     * is shown and focused before the old view is removed, so the container is never empty, and
     * the popped page is destroyed.
     */
    fun popPage() {
        val stack = state as a8.r_2
        val pages = stack.a
        // Direction -1 slides the revealed page in from the left, and restoreFocusTarget gives
        // back the view pushPage saved.
        val last = (if (pages.size > 1) pages.removeAt(pages.lastIndex) else null) as ShellPage? ?: return
        val top = stack.a.lastOrNull()!! as ShellPage
        showPage(top, true, -1)
        focusPageView(top, top.restoreFocusTarget())
        val container: ViewGroup = target as FocusScope
        container.removeView(last.view(container))
        last.destroy()
    }

    override fun e(s2: String?) {
        enqueueEvent(null)
    }

    /**
     * Weakly saves the focused view on the outgoing page, slides the new page in from the right,
     * and removes the old view without destroying it, so popPage can show it again. Throws when no
     * root page exists.
     */
    /** TaskDispatcher's name for pushPage. */
    fun openPage(page: ShellPage) = pushPage(page)

    fun pushPage(page: ShellPage) {
        val container = target as FocusScope
        val stack = state as a8.r_2
        val current = stack.a.lastOrNull() as ShellPage? ?: throw IllegalStateException("no root page")
        // Save focus on the outgoing page so popping returns to the exact option.
        val focused = container.findFocus()
        current.savedFocus = if (focused != null) WeakReference(focused) else null
        val pages = stack.a
        if (pages.isEmpty()) {
            throw IllegalStateException("push before a root was set")
        }
        pages.add(page)
        showPage(page, true, 1)
        focusPageView(page, page.defaultFocusTarget())
        container.removeView(current.view(container))
    }

    override fun f() {
        enqueueEvent(null)
    }

    /** Builds the quality-menu entry for a video format, or null when its size has no quality. */
    fun buildVideoFormatLabel(format: Format): VideoQuality? {
        val quality = VariantSelectorKt.qualityLabel(format.width, format.height)
        // A non-positive result from qualityLabel(w, x) means the size maps to no menu entry.
        if (quality <= 0) {
            return null
        }
        // When p is null, the MIME type is derived from l.
        val mime = format.sampleMimeType ?: MimeTypes.getVideoMediaMimeType(format.codecs)
        // HDR support comes from the nested instance that updateTrackFormats keeps current.
        val supported = (extra as MediaSessionStub).isSupportedFormat(mime, format)
        // Unlisted types show the MIME type without its video/ prefix.
        val codec = when (mime) {
            "video/dolby-vision" -> "Dolby Vision"
            "video/av01" -> "AV1"
            "video/hevc" -> "H.265"
            "video/avc" -> "H.264"
            "video/x-vnd.on2.vp8" -> "VP8"
            "video/x-vnd.on2.vp9" -> "VP9"
            else -> mime?.removePrefix("video/")
        }
        // i is preferred, and j is used only when i is not positive; if neither is positive there
        // is no bitrate.
        val bitrate: Int? = format.averageBitrate.takeIf { it > 0 } ?: format.peakBitrate.takeIf { it > 0 }
        // Rounds bits per second to the nearest kbps with a floor of 1: 1499500 gives 1500, and
        // 300 gives 1 rather than 0.
        val bitrateKbps = if (bitrate != null) {
            ((bitrate.toLong() + 500) / 1000).toInt().coerceAtLeast(1)
        } else {
            null
        }
        val rate = format.frameRate
        // The bound test rejects NaN and infinity; 29.97 fps is stored as 2997, and a rate that
        // rounds to 0 gives null.
        val frameRateX100 = if (Math.abs(rate) <= Float.MAX_VALUE && rate > 0f) {
            Math.round(rate * 100).takeIf { it > 0 }
        } else {
            null
        }
        return VideoQuality(quality, supported, frameRateX100, codec, bitrateKbps)
    }

    override fun g(s2: String?, vararg os: Any?) {
        enqueueEvent(os)
    }

    /**
     * Submits the work to q6.f_2.c with its start time and returns a handle that shares the cancel
     * flag with the DelayedTask.
     */
    fun runAsync(done: (Any?) -> Any?, work: (Any?) -> Any?): CancelHandle {
        val cancelled = AtomicBoolean()
        val start = SystemClock.elapsedRealtime()
        Schedulers.io().scheduleDirect(DelayedTask(cancelled, work, start, this, done))
        return CancelHandle(cancelled, 1)
    }

    /**
     * Valid only when target holds a String.
     */
    override fun getName(): String {
        return target as String
    }

    override fun h(s2: String?, vararg os: Any?) {
        enqueueEvent(os)
    }

    /**
     * The common case takes only the read lock. A new key needs the write lock, and the read lock
     * is released first because a ReentrantReadWriteLock cannot be upgraded. Every update that
     * counter.a refuses, and every new key beyond 256 distinct keys, increments the rejected
     * count.
     */
    fun updateCounter(key: String, value: Boolean) {
        val rejected = state as AtomicInteger
        val counters = extra as HashMap<String, t8.a_2>
        val lock = target as ReentrantReadWriteLock
        lock.readLock().lock()
        try {
            val counter = counters[key]
            if (counter != null) {
                if (!counter.a(if (value) 1 else 0)) {
                    rejected.incrementAndGet()
                }
                return
            }
        } finally {
            lock.readLock().unlock()
        }
        lock.writeLock().lock()
        try {
            // Another thread may have added the key between the two locks, so the lookup repeats
            // under the write lock.
            var counter = counters[key]
            if (counter == null) {
                if (counters.size >= 256) {
                    rejected.incrementAndGet()
                    return
                }
                counter = t8.a_2(1, key)
                counters[key] = counter
            }
            if (!counter.a(if (value) 1 else 0)) {
                rejected.incrementAndGet()
            }
        } finally {
            lock.writeLock().unlock()
        }
    }

    override fun i(o: Any?) {
        enqueueEvent(arrayOf(o))
    }

    /**
     * Builds an event that carries extra and args and appends it to the queue in state.
     */
    fun enqueueEvent(args: Array<out Any?>?) {
        val event = a9.a_2()
        System.currentTimeMillis()
        event.a = extra as b9.b_2
        event.b = args
        Thread.currentThread().name
        (state as Queue<a9.a_2>).add(event)
    }

    override fun onFailure(t: Throwable) {
        val legacyStub = state as b3.g1_2
        val key = target as c3.x_2
        legacyStub.g.remove(key)
        legacyStub.h.remove(key)
    }

    /**
     * The TypedArray must not be read after this.
     */
    fun recycleAttributes() {
        (extra as TypedArray).recycle()
    }

    /**
     * Inflates a value row, runs action when it is clicked, adds it to the container and returns
     * it.
     */
    fun addClickableItem(titleRes: Int, action: (Any?) -> Any?): View {
        val view = inflateValueItem(titleRes)
        view.setOnClickListener(CallbackClickListener(action, view, 1))
        (target as FocusScope).addView(view)
        return view
    }

    /**
     * Unregisters a controller from both maps. Its sequencer is closed and its pending entries
     * copied and cleared under the sequencer lock, and each entry then gets n() after the lock is
     * released. The session is told on its own thread through r0.k0_2.V unless it reports j().
     */
    fun removeCommandHolder(controller: b3.x_2) {
        checkThread()
        val info = (extra as q.e<Any?, Any?>).remove(controller) as b3.j_2?
        if (info != null) {
            (target as q.e<Any?, Any?>).remove(info.a)
            val sequencer = info.b
            val pending: ArrayList<Any?>
            synchronized(sequencer.a) {
                sequencer.d = true
                pending = ArrayList(sequencer.c.values)
                sequencer.c.clear()
            }
            for (entry in pending) {
                (entry as b3.u2_2).n()
            }
            val session = (state as WeakReference<b3.m0_2>).get()
            if (session != null && !session.j()) {
                Util.postOrRun(session.l, b3.g_2(session, controller, 0))
            }
        }
    }

    /**
     * A new key maps to controller and gets an info record holding snapshots of the current
     * timeline, and of the tracks only when the player allows command 30; without a live session
     * the empty timeline and tracks are used. A known key only updates the commands on the info of
     * the controller already stored, and the passed controller is not stored.
     */
    fun registerCommand(key: Any?, controller: b3.x_2, commands: SessionCommands, playerCommands: Player.Commands) {
        val infos = extra as q.e<Any?, Any?>
        checkThread()
        val existing = getMappedCommand(key)
        if (existing == null) {
            (target as q.e<Any?, Any?>)[key] = controller
            val emptyTimeline = Timeline.EMPTY
            var tracks = Tracks.EMPTY
            val session = (state as WeakReference<b3.m0_2>).get()
            val timeline: Timeline
            if (session != null) {
                session.w()
                val player = session.t
                timeline = player.currentTimeline
                if (player.isCommandAvailable(30)) {
                    tracks = player.currentTracks
                }
            } else {
                timeline = emptyTimeline
            }
            infos[controller] = b3.j_2(key, b3.v2_2(), commands, playerCommands, timeline, tracks)
            return
        }
        val info = infos[existing] as b3.j_2
        info.d = commands
        info.e = playerCommands
    }

    /**
     * The loudness controller is told only about codecs this set was tracking.
     */
    fun removeMediaCodec(codec: MediaCodec) {
        if ((target as HashSet<MediaCodec>).remove(codec)) {
            val controller = state as LoudnessCodecController?
            controller?.removeMediaCodec(codec)
        }
    }

    /**
     * Adds command to the controller's command set g and queues task; an unregistered controller
     * is ignored.
     */
    fun addCommandListener(controller: b3.x_2, command: Int, task: b3.i_2) {
        checkThread()
        val info = (extra as q.e<Any?, Any?>)[controller] as b3.j_2?
        if (info != null) {
            val current = info.g
            val builder = current.buildUpon()
            builder.add(command)
            info.g = builder.build()
            info.c.add(task)
        }
    }

    /**
     * Wraps a no-argument supplier so it can run through runAsync.
     */
    fun runAsyncSupplier(done: (Any?) -> Unit, work: () -> Any?): CancelHandle {
        return runAsync(done, ActionInvoker(work, 1))
    }

    /**
     * The list is cached under videoId before the metadata load is queued on the service's
     * scheduler, and both callbacks share one scheduler token.
     */
    fun cacheVideoList(videoId: String, items: ArrayList<*>) {
        (state as HashMap<String, Any?>)[videoId] = items
        val repository = target as VideoRepository
        val callback = o7.c_2(7, this, videoId)
        val service = repository.mediaRepository
        val scheduler = service.suggestionState
        val loader = VideoMetadataLoader(service, videoId, 0)
        val token = scheduler.newToken()
        (scheduler.runner as MediaSessionStub).runAsync(
            RequestCallback(callback, token, scheduler, 16),
            RequestCallback(token, scheduler, loader, 17)
        )
    }

    /**
     * A non-focusable 13sp hint at full width and wrapped height; the first hint gets 4dp of top
     * padding and later ones 18dp to set sections apart.
     */
    fun addHintText(textRes: Int, isFirst: Boolean) {
        val container = target as FocusScope
        val density = container.context.resources.displayMetrics.density
        val view = TextView(container.context, null, 0, R.style.Text_Hint)
        view.setText(textRes)
        view.textSize = 13f
        view.typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
        view.letterSpacing = 0.04f
        view.isFocusable = false
        view.setPadding(
            (4 * density).toInt(),
            ((if (isFirst) 4 else 18) * density).toInt(),
            0,
            (8 * density).toInt()
        )
        container.addView(view, ViewGroup.LayoutParams(-1, -2))
    }

    /**
     * Sets this instance as the page's host, lets children take focus before the page view itself,
     * and adds the view. The slide runs only once the container has been laid out: direction 1
     * starts 14dp to the right, -1 starts 14dp to the left, and 0 only fades in over 160 ms.
     */
    fun showPage(page: ShellPage, animate: Boolean, direction: Int) {
        page.host = this
        val container = target as FocusScope
        val view = page.view(container)
        if (view is ViewGroup) {
            view.descendantFocusability = ViewGroup.FOCUS_AFTER_DESCENDANTS
        }
        container.addView(view)
        if (animate && container.isLaidOut) {
            view.animate().cancel()
            val density = view.resources.displayMetrics.density
            view.alpha = 0f
            view.translationX = direction * 14f * density
            view.animate()
                .alpha(1f)
                .translationX(0f)
                .setDuration(160L)
                .setInterpolator(FadeInterpolator.enter)
                .start()
        }
    }

    /**
     * Closes any previous controller, then attaches every tracked codec; codecs the new controller
     * refuses are dropped from the set, so it lists only attached ones.
     */
    fun createLoudnessController(sessionId: Int) {
        val current = state as LoudnessCodecController?
        if (current != null) {
            current.close()
            state = null
        }
        val controller = LoudnessCodecController.create(sessionId, MoreExecutors.directExecutor(), e1.h_2(this))
        state = controller
        val iterator = (target as HashSet<MediaCodec>).iterator()
        while (iterator.hasNext()) {
            if (!controller.addMediaCodec(iterator.next())) {
                iterator.remove()
            }
        }
    }

    /**
     * Clears the stack and makes page its only entry. Old pages, top first, are destroyed only
     * after the new page is shown and the old top view is removed; the animation is skipped when
     * there was no previous page.
     */
    fun replaceRootPage(page: ShellPage, focus: Boolean) {
        val stack = state as a8.r_2
        val current = stack.a.lastOrNull() as ShellPage?
        val pages = stack.a
        val previous: Iterable<*>
        if (pages.isEmpty()) {
            previous = emptyList<Any?>()
        } else {
            previous = pages.asReversed().toList()
            pages.clear()
        }
        pages.add(page)
        val container = target as FocusScope
        // Cleared so any focus the container kept pending does not carry over to the new root.
        container.lastFocused = null
        showPage(page, current != null, 0)
        if (focus) {
            focusPageView(page, page.defaultFocusTarget())
        }
        if (current != null) {
            container.removeView(current.view(container))
        }
        for (old in previous) {
            (old as ShellPage).destroy()
        }
    }

    /**
     * Shows the hint at most once per hintState and at most three times by the count in the store,
     * and never when retired or detached. Each showing increments the count, fades the hint in
     * over 220 ms and reschedules the hide for 4 seconds later.
     */
    fun showMenuHint() {
        val hideTask = state as Runnable
        val hint: View = target as TextView
        val hintState = extra as HintStore
        val store = hintState
        if (!hintState.shown && store.getFlag("menu_hint_retired") != true) {
            val shown = store.getValue("menu_hint_count")?.toIntOrNull() ?: 0
            if (shown < 3 && hint.isAttachedToWindow) {
                hintState.shown = true
                // The count is read again for the update; a missing or non-numeric value reads as
                // 0 both times, so the stored count becomes 1.
                val count = store.getValue("menu_hint_count")?.toIntOrNull() ?: 0
                store.update(mapOf("menu_hint_count" to (count + 1).toString()))
                hint.visibility = View.VISIBLE
                hint.animate().cancel()
                hint.alpha = 0f
                hint.animate()
                    .alpha(1f)
                    .setDuration(220L)
                    .setInterpolator(FadeInterpolator.enter)
                    .start()
                hint.removeCallbacks(hideTask)
                hint.postDelayed(hideTask, 4000L)
            }
        }
    }

    /**
     * Runs a ContinuationPageTask through runAsync with continuation, scope, mapper and a
     * first-page source built from loader.
     */
    fun loadGroupAsync(
        continuation: String?,
        scope: String?,
        done: (Any?) -> Unit,
        mapper: (Any?) -> Any?,
        loader: () -> Any?
    ): CancelHandle {
        val firstPage = SourceMapper(loader, 0)
        return runAsync(done, ContinuationPageTask(continuation, this, scope, mapper, firstPage))
    }

    /**
     * Without a continuation, the loader supplies the groups. A continuation must be a cached
     * token stored with the same scope, or ContentException(UNAVAILABLE) is thrown; its group is
     * then fetched directly or through the observable call. The token is removed only after the
     * page is built, so a failed fetch leaves it usable and a successful one uses it up.
     */
    fun loadGroupFromSession(
        continuation: String?,
        mapper: (MediaItem) -> Any?,
        scope: String?,
        synchronous: Boolean,
        loader: () -> Any?
    ): ItemPage {
        val cache = state as MutableMap<String, ContinuationKey>
        val list: List<MediaGroup>
        if (continuation != null) {
            var key = synchronized(cache) { cache[continuation] }
            if (key != null && key.owner != scope) {
                key = null
            }
            if (key == null) {
                throw ContentException(ErrorKind.UNAVAILABLE)
            }
            val service = (extra as ServiceProvider).get() as ContentService
            val group: MediaGroup? = if (!synchronous) {
                service.continueGroupObserve(key.group).blockingFirst() as MediaGroup?
            } else {
                service.continueGroup(key.group)
            }
            list = if (group != null) listOf(group) else emptyList()
        } else {
            list = loader() as List<MediaGroup>
        }
        val page = buildGroupResult(list, mapper, scope)
        if (continuation != null) {
            synchronized(cache) {
                cache.remove(continuation)
            }
        }
        return page
    }

    /**
     * Uses the same focus ring and 1.015 focus scale as the value rows; the click listener gets
     * the toggle and onToggle.
     */
    fun addSwitchItem(onToggle: (Any?) -> Any?, labelRes: Int, isChecked: Boolean): View {
        val inflater = state as LayoutInflater
        val container: ViewGroup = target as FocusScope
        val view = inflater.inflate(R.layout.item_setting_switch, container, false)
        FadeInterpolator.attachFocusRing(view)
        val listener = view.onFocusChangeListener
        view.onFocusChangeListener = ScaleFocusListener(listener, 1.015f)
        view.findViewById<TextView>(R.id.label).setText(labelRes)
        val toggle = view.findViewById<TvSwitch>(R.id.toggle)
        toggle.setChecked(isChecked, false)
        view.setOnClickListener(SwitchClickListener(7, toggle, onToggle))
        container.addView(view)
        return view
    }

    /** Rebuilds the HDR flag of each HLS variant from the VIDEO-RANGE of the multivariant playlist. */
    fun updateHdrFormats(manifest: Any?, hdrFormatIds: Set<String>) {
        val hlsManifest = manifest as? b1.l_2
        val playlist = hlsManifest?.a
        // The per-variant flags are rebuilt only when the playlist object changes by identity,
        // while the id set in state is replaced on every call.
        if (playlist !== extra as c1.p_2?) {
            extra = playlist
            var result: Map<*, *>? = null
            if (playlist != null) {
                // Indices count only variant tags, including ones without VIDEO-RANGE. Example:
                // STREAM-INF with SDR, I-FRAME-STREAM-INF without a range, then STREAM-INF with PQ
                // give {"0": false, "2": true}.
                val rangeByVariant = buildMap<String, Boolean>(8) {
                    var index = 0
                    for (tag in playlist.b as List<String>) {
                        if (!tag.startsWith("#EXT-X-STREAM-INF:") && !tag.startsWith("#EXT-X-I-FRAME-STREAM-INF:")) {
                            continue
                        }
                        val range = VariantSelectorKt.videoRangeRegex.find(tag, 0)?.groupValues?.get(1)
                        if (range != null) {
                            put(index.toString(), range != "SDR")
                        }
                        index++
                    }
                }
                // With no VIDEO-RANGE anywhere, the map stays empty and isSupportedFormat skips
                // it.
                result = if (rangeByVariant.isEmpty()) {
                    emptyMap<Any?, Any?>()
                } else {
                    buildMap<HlsVariantKey, Boolean?>(8) {
                        for (variant in playlist.d) {
                            val format = (variant as c1.o_2).b
                            val key = HlsVariantKey(format)
                            // The variant format's a is looked up as the index string.
                            var hdr = rangeByVariant[format.id]
                            // Variants sharing a key but disagreeing on HDR stay undecided.
                            if (containsKey(key) && get(key) != hdr) {
                                hdr = null
                            }
                            put(key, hdr)
                        }
                    }
                }
            }
            // A null or non-HLS manifest leaves an empty map.
            target = result ?: emptyMap<Any?, Any?>()
        }
        state = hdrFormatIds
    }

    /**
     * Cancels the scheduled auto-hide, then fades a visible hint out over 160 ms and runs b.s_2
     * when the fade ends; a hint that is already hidden is left alone.
     */
    fun hideMenuHint() {
        val hint: View = target as TextView
        hint.removeCallbacks(state as Runnable)
        if (hint.visibility != View.VISIBLE) {
            return
        }
        val onHidden = b.s_2(5, this)
        hint.animate().cancel()
        hint.animate()
            .alpha(0f)
            .setDuration(160L)
            .setInterpolator(FadeInterpolator.exit)
            .withEndAction(EndActionRunnable(onHidden, 1))
            .start()
    }

    /** Collects the selectable video tracks and rebuilds the quality-menu labels. */
    fun updateTrackFormats(tracks: Tracks, manifest: Any?, hdrFormatIds: Set<String>) {
        (extra as MediaSessionStub).updateHdrFormats(manifest, hdrFormatIds)
        // Keeps tracks from groups whose b.c is 2, entries whose support flag in d is 4, and
        // formats without flag 0x4000 in f that yield a quality label.
        val options = buildList {
            for (item in tracks.groups) {
                val group = item as Tracks.Group
                if (group.mediaTrackGroup.type != 2) {
                    continue
                }
                for (index in 0 until group.length) {
                    if (group.getTrackSupport(index) != 4) {
                        continue
                    }
                    val format = group.getTrackFormat(index)
                    // Skip trick-play tracks.
                    if (format.roleFlags and 0x4000 != 0) {
                        continue
                    }
                    val quality = buildVideoFormatLabel(format)
                    if (quality != null) {
                        add(RenderTarget(group, index, quality))
                    }
                }
            }
        }
        // Labels are built from the options' qualities in the same order; no options give an empty
        // label list.
        target = options
        state = if (options.isEmpty()) {
            emptyList<Any?>()
        } else {
            VariantSelectorKt.buildLabels(options.map { it.format })
        }
    }

    /**
     * Kind 23 joins its segments with commas. Kind 27 prints target and then the holder chain as
     * "name{a, b}", showing arrays through deepToString with the outer brackets cut, so an int
     * array of 1 and 2 shows as [1, 2]. Other kinds use the default.
     */
    override fun toString(): String {
        when (kind) {
            23 -> {
                val builder = StringBuilder()
                var previous: k4.e? = null
                for (node in target as ArrayList<k4.e>) {
                    if (previous != null) {
                        builder.append(",")
                    }
                    builder.append(node.toString())
                    previous = node
                }
                return builder.toString()
            }
            27 -> {
                val builder = StringBuilder(32)
                builder.append(target as String)
                builder.append('{')
                var holder = (extra as e9.m_2).m as e9.m_2?
                var separator = ""
                while (holder != null) {
                    val value = holder.l
                    builder.append(separator)
                    if (value != null && value.javaClass.isArray) {
                        val arrayString = Arrays.deepToString(arrayOf(value))
                        builder.append(arrayString, 1, arrayString.length - 1)
                    } else {
                        builder.append(value)
                    }
                    holder = holder.m as e9.m_2?
                    separator = ", "
                }
                return builder.append('}').toString()
            }
            else -> return super.toString()
        }
    }

    /**
     * Runs an AccountAction through runAsyncSupplier with the loader, fallback, mapper, id and
     * scope.
     */
    fun loadAccountAsync(
        id: String?,
        done: (Any?) -> Unit,
        mapper: (Any?) -> Any?,
        scope: String?,
        loader: () -> Any?,
        fallback: () -> Any?
    ): CancelHandle {
        return runAsyncSupplier(done, AccountAction(loader, this, id, mapper, scope, fallback, 2))
    }

    /**
     * As in addChoiceItem, the IndexProvider ref is shared with the click listener, so later
     * clicks see the current selection; the row starts with initial's label.
     */
    fun addOptionItem(
        labelRes: Int,
        options: List<*>,
        initial: IndexProvider,
        onSelected: (Any?) -> Any?,
        onValueChanged: (Any?) -> Any?
    ): View {
        val view = inflateValueItem(labelRes)
        val container = target as FocusScope
        val label = container.context.getString(labelRes)
        val valueText = view.findViewById<TextView>(R.id.value)
        val selected = Ref.ObjectRef<IndexProvider>()
        selected.element = initial
        valueText.setText(initial.labelRes())
        view.setOnClickListener(
            OptionClickListener(
                SettingRows(container, extra as OverlayHost), view, label, options as List<Any?>,
                selected as Ref.ObjectRef<Any?>, onSelected as (Any?) -> String, valueText, onValueChanged as (Any?) -> Unit
            )
        )
        container.addView(view)
        return view
    }

    /**
     * Runs queued tasks in order while each returns an already completed future; the first pending
     * future gets a ChainedAction attached on x3.r_2.INSTANCE. An empty queue clears f. Does
     * nothing once the session is gone.
     */
    fun drainCommandQueue(info: b3.j_2) {
        val session = (state as WeakReference<b3.m0_2>).get() ?: return
        checkThread()
        var future: ListenableFuture<*>
        do {
            val task = info.c.poll() as b3.i_2?
            if (task == null) {
                info.f = false
                return
            }
            val result = AtomicReference<Any?>()
            getMappedCommand(info.a)
            result.set(task.run())
            future = result.get() as ListenableFuture<*>
        } while (future.isDone)
        future.addListener(ChainedAction(this, session, info, 2), MoreExecutors.directExecutor())
    }

    /**
     * Inflates the shared value-row layout without attaching, adds the focus ring, wraps the focus
     * listener to scale to 1.015 and sets the title; callers add the row to the container.
     */
    fun inflateValueItem(titleRes: Int): View {
        val view = (state as LayoutInflater).inflate(R.layout.item_setting_value, target as FocusScope, false)
        FadeInterpolator.attachFocusRing(view)
        val listener = view.onFocusChangeListener
        view.onFocusChangeListener = ScaleFocusListener(listener, 1.015f)
        view.findViewById<TextView>(R.id.label).setText(titleRes)
        return view
    }

    /**
     * Resets the controller's command set g to empty and queues a b3.h_2 task that holds the
     * previous set; a drain starts only when f shows that none is running.
     */
    fun flushCommandQueue(controller: b3.x_2) {
        checkThread()
        val info = (extra as q.e<Any?, Any?>)[controller] as b3.j_2?
        if (info != null) {
            val previous = info.g
            info.g = Player.Commands.EMPTY
            info.c.add(b3.h_2(this, controller, previous))
            if (!info.f) {
                info.f = true
                drainCommandQueue(info)
            }
        }
    }

    /**
     * Requires the calling thread's looper to be the session handler's; skipped once the session
     * has been collected.
     */
    fun checkThread() {
        val session = (state as WeakReference<b3.m0_2>).get()
        if (session != null) {
            Preconditions.checkState(Looper.myLooper() == session.l.looper)
        }
    }

    /**
     * Tries preferred first. Failing that, the page prepares its focus, and a listener on its view
     * waits for attach or the next pre-draw to run BoundAction(27) with this page.
     */
    fun focusPageView(page: ShellPage, preferred: View?) {
        if (preferred != null && preferred.requestFocus()) {
            return
        }
        page.prepareFocus()
        val pageView = page.view(target as FocusScope)
        OneShotPreDrawListener.add(pageView, BoundAction(27, this, page))
    }

    /**
     * Creates an instance of the class in extra through the allocator chosen at construction; any
     * failure is rethrown with the generic type from state in the message.
     */
    override fun construct(): Any? {
        try {
            return (target as UnsafeAllocator).newInstance(extra as Class<*>)
        } catch (e: Exception) {
            throw RuntimeException(
                "Unable to invoke no-args constructor for " + (state as Type?) +
                        ". Registering an InstanceCreator with Gson for this type may fix this problem.",
                e
            )
        }
    }

    /**
     * A changed name clears a non-empty list and calls the listener with false; the same name or
     * an empty list changes nothing. The live list is returned either way.
     */
    fun setCurrentName(name: String?): ArrayList<*> {
        val items = extra as ArrayList<*>
        if (state as String? != name) {
            state = name
            if (!items.isEmpty()) {
                items.clear()
                (target as ChangeListener).invoke(false)
            }
        }
        return items
    }

    /**
     * Flattens every group's items through mapper and drops nulls. The continuation comes from the
     * last group with a non-blank nextPageKey and items; with stopWhenEmpty and nothing mapped
     * there is none. A continuation is stored under a fresh random UUID together with the scope,
     * which loadGroupFromSession later checks.
     */
    fun buildGroupResult(
        loaded: List<MediaGroup>,
        mapper: (MediaItem) -> Any?,
        scope: String? = null,
        stopWhenEmpty: Boolean = false
    ): ItemPage {
        val items = ArrayList<Any>()
        for (group in loaded) {
            for (item in group.mediaItems ?: emptyList()) {
                val mapped = mapper(item)
                if (mapped != null) {
                    items.add(mapped)
                }
            }
        }
        val next = if (!stopWhenEmpty || items.isNotEmpty()) {
            loaded.lastOrNull {
                val nextPageKey = it.nextPageKey
                !(nextPageKey == null || nextPageKey.isBlank()) && !it.mediaItems.isNullOrEmpty()
            }
        } else {
            null
        }
        var token: String? = null
        if (next != null) {
            token = UUID.randomUUID().toString()
            val cache = state as MutableMap<String, ContinuationKey>
            synchronized(cache) {
                cache[token] = ContinuationKey(next, scope)
            }
        }
        return ItemPage(items, token)
    }

    companion object {
        /**
         * Static slot for one shared instance, null until assigned.
         */
        @JvmField
        var sharedInstance: MediaSessionStub? = null

        /**
         * A key found in list shows its string resource; otherwise LocaleNames names the key
         * itself, as a code label when showCode is set. A null key not in the list throws
         * IllegalStateException.
         */
        @JvmStatic
        fun resolveSettingLabel(
            list: List<Pair<String?, Number>>,
            showCode: Boolean,
            locale: Locale,
            stub: MediaSessionStub,
            key: String?
        ): String {
            val match = list.firstOrNull { it.first == key }
            if (match != null) {
                return (stub.target as FocusScope).context.getString(match.second.toInt())
            }
            if (key == null) {
                throw IllegalStateException("Required value was null.")
            }
            return if (showCode) LocaleNames.countryName(key, locale) else LocaleNames.languageName(key, locale)
        }

        /**
         * Wraps the styled attributes with no default style resource; call recycleAttributes when
         * done.
         */
        @JvmStatic
        fun obtainStyledAttributes(context: Context, set: AttributeSet?, attrs: IntArray, defStyleAttr: Int): MediaSessionStub {
            return MediaSessionStub(context, context.obtainStyledAttributes(set, attrs, defStyleAttr, 0))
        }

        /**
         * A fresh builder with an empty option set and an empty list.
         */
        @JvmStatic
        fun createFeed(): a8.n_2 {
            val builder = a8.n_2()
            builder.m = EnumSet.noneOf(Option::class.java)
            builder.n = ArrayList<Any?>()
            return builder
        }

        /**
         * Builds a manager from the configuration: the license URI (which may be null) and f go to
         * the callback, each request header is copied into its property map under that map's lock,
         * and the key-set id is copied so later changes to the configuration's array don't reach
         * the manager.
         */
        @JvmStatic
        fun createDrmSession(config: androidx.media3.common.MediaItem.DrmConfiguration): a1.l_2 {
            val dataSourceFactory = androidx.media3.datasource.DefaultHttpDataSource.Factory()
            val licenseUri = config.licenseUri
            val callback = a1.i0_2(licenseUri?.toString(), config.forceDefaultLicenseUri, dataSourceFactory)
            val headers = config.licenseRequestHeaders
            val iterator = headers.entries.iterator()
            while (iterator.hasNext()) {
                val entry = iterator.next() as Map.Entry<*, *>
                val key = entry.key as String
                val value = entry.value as String
                val properties = callback.n as HashMap<String, String>
                synchronized(properties) {
                    properties[key] = value
                }
            }
            val keyRequestParameters = HashMap<String, String>()
            val loadErrorPolicy = f3.j_2(18)
            val uuid = config.scheme
            val multiSession = config.multiSession
            val playClearContent = config.playClearContentWithoutKey
            val trackTypes = Ints.toArray(config.forcedSessionTrackTypes)
            // Only track types 1 and 2 are allowed.
            for (trackType in trackTypes) {
                Preconditions.checkArgument(trackType == 2 || trackType == 1)
            }
            val manager = a1.l_2(
                uuid, callback, keyRequestParameters, multiSession, trackTypes.clone(), playClearContent, loadErrorPolicy
            )
            val keySetId = config.keySetId
            val keySetIdCopy = keySetId?.copyOf(keySetId.size)
            // The key-set id may only be set while v is still empty, as it is on a new manager.
            Preconditions.checkState(manager.v.isEmpty())
            manager.E = keySetIdCopy
            return manager
        }
    }
}

/** The name the library-copy roles of this file use for the same class. */
typealias MediaSessionStub = ComponentHolder

/**
 * The runnable a kind-10 holder posts to hide its menu hint after four seconds (kind 12).
 */
class DeferredAction(private val kind: Int, private val owner: ComponentHolder) : Runnable {
    override fun run() {
        owner.hideMenuHint()
    }
}

/**
 * Runs once page's view is attached or about to draw (kind 27): focuses the page's default
 * focus view, the retry that focusPageView leaves for after the layout pass.
 */
class BoundAction(private val kind: Int, private val owner: ComponentHolder, private val page: ShellPage) : Runnable {
    override fun run() {
        page.defaultFocus()?.requestFocus()
    }
}

/**
 * Attached to the first pending future of a command queue (kind 2): once it completes, the
 * drain goes on with the rest of the queue on the session's application thread.
 */
class ChainedAction(
    private val owner: ComponentHolder,
    private val session: b3.m0_2,
    private val info: b3.j_2,
    private val kind: Int
) : Runnable {
    override fun run() {
        Util.postOrRun(session.l) { owner.drainCommandQueue(info) }
    }
}
