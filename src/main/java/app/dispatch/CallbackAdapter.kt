/*
 * Implements a dozen callback interfaces in one class. kind chooses the branch inside methods that
 * serve several call sites, and target holds the one captured value that each branch casts to the
 * type it needs. Most methods only forward: subscribe hands the emitter to a helper, accept and
 * test invoke a captured function, and state, dispatch and onItem delegate to the captured object.
 * The methods with logic of their own resize bitmaps, filter or reorder decoder lists, route
 * session results, decode speech results and run a controller task against a session host. A wrong
 * pairing of kind and target fails with ClassCastException at the cast.
 */
package app.dispatch

import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.os.RemoteException
import androidx.media3.exoplayer.mediacodec.MediaCodecInfo as CodecEntry
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil as CodecUtil
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil.DecoderQueryException as DecoderQueryError
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector as DecoderSelector
import com.eclipsesource.v8.JavaVoidCallback
import com.eclipsesource.v8.V8Array
import com.eclipsesource.v8.V8Object
import com.dortevo.mediaserviceinterfaces.SignInService
import com.dortevo.mediaserviceinterfaces.oauth.Account
import com.dortevo.sharedutils.misc.WeakHashSet
import com.dortevo.sharedutils.rx.RxHelper
import com.dortevo.youtubeapi.app.potokennp2.generators.PoTokenV8
import com.dortevo.youtubeapi.service.internal.YouTubeAccountManager
import dev.prilaria.tv.MainActivity
import dev.prilaria.tv.player.DecoderConfig
import com.google.common.base.Function as Transform
import futures.DoneFuture
import imageload.ImageRequest
import imagesize.DimensionRule
import com.google.common.collect.ImmutableList as ItemList
import media.MediaEntry
import androidx.media3.common.MimeTypes as MimeKinds
import media.PlayerEvent
import media.PlayerUpdate
import androidx.activity.result.ActivityResult as ResultData
import io.reactivex.ObservableEmitter as Emitter
import io.reactivex.ObservableOnSubscribe as SubscribeAction
import rxfunc.ItemConsumer
import session.BitmapLimits
import session.Controller
import session.ControllerCallback
import session.ControllerTask
import session.RemoteTask
import session.SessionCallbackTarget
import session.SessionHost
import session.SessionImpl
import session.SessionOutcome
import session.SessionStub
import session.SessionTask
import state.StateHolder
import state.StateOwner
import util.ValueConsumer
import java.util.concurrent.Callable
import java.util.concurrent.ConcurrentHashMap

/**
 * Callback shared by several call sites; [kind] selects the behaviour and
 * [target] holds the captured value.
 */
class CallbackAdapter(val kind: Int, val target: Any?) :
    ValueConsumer<Any?>,
    StateOwner,
    SessionTask,
    RemoteTask,
    ControllerTask,
    Transform<Any?, Any?>,
    JavaVoidCallback,
    SubscribeAction<Any?>,
    WeakHashSet.OnItem<Any?>,
    ItemConsumer<Any?>,
    DecoderSelector {

    /**
     * Kinds 12 and 28 pass the emitter to their own helpers, and every other kind treats target as
     * a Callable.
     */
    @Throws(Exception::class)
    override fun subscribe(emitter: Emitter<Any?>) {
        when (kind) {
            12 -> YouTubeAccountManager.b(target as YouTubeAccountManager, emitter)
            28 -> RxHelper.q(target as SubscribeAction<Any?>, emitter)
            else -> RxHelper.o(target as Callable<*>, emitter)
        }
    }

    override fun accept(o: Any?) {
        when (kind) {
            // Kinds 0 and 5 reverse the usual roles: target is the captured event or update, and
            // the argument is the listener it is delivered to.
            0 -> {
                val event = target as EventInfo
                (o as EventListener).onEvent(event)
            }
            5 -> {
                val update = target as PlayerUpdate
                (o as SessionCallbackTarget).onUpdate(update)
            }
            // The remaining kinds call the captured function with the argument and discard its
            // result.
            15 -> (target as FeedCallback).invoke(o)
            16 -> (target as FeedCallback).invoke(o)
            17 -> (target as MainCallback).invoke(o)
            18 -> (target as UpdateCallback).invoke(o)
            23 -> (target as ContentMapper).invoke(o)
            else -> (target as ContentMapper).invoke(o)
        }
    }

    override fun apply(o: Any?): Any? {
        when (kind) {
            // Each dimension the rule flags is reduced by one pixel, but only when the larger
            // dimension is flagged. Example: for a 1001x600 bitmap where only 1001 is flagged, the
            // result is 1000x600 with filtering. An unflagged bitmap is returned unchanged, and
            // asShared is applied only after scaling on API 31 and above.
            9 -> {
                val request = target as ImageRequest
                var bitmap = o as Bitmap
                val height = bitmap.height
                val width = bitmap.width
                val rule = request.sizePolicy as DimensionRule
                if (rule.needsAdjust(Math.max(height, width))) {
                    val newHeight = if (rule.needsAdjust(height)) height - 1 else height
                    bitmap = Bitmap.createScaledBitmap(
                        bitmap,
                        if (rule.needsAdjust(width)) width - 1 else width,
                        newHeight,
                        true,
                    )
                    if (Build.VERSION.SDK_INT >= 31) {
                        bitmap = bitmap.asShared()
                    }
                }
                return bitmap
            }
            10 -> {
                val limits = target as BitmapLimits
                var bitmap = o as Bitmap
                val width = bitmap.width
                val maxSize = limits.maxSize
                // Scales down with the aspect ratio kept, so the longer side becomes maxSize.
                // Example: maxSize 1000 and a 4000x2000 bitmap give scale min(0.25, 0.5) = 0.25
                // and a 1000x500 result; truncation to int can lose a pixel. Bitmaps already
                // within the limit are not scaled, but on API 31 and above every result goes
                // through asShared.
                if (width > maxSize || bitmap.height > maxSize) {
                    val currentWidth = bitmap.width
                    val currentHeight = bitmap.height
                    val max = maxSize.toFloat()
                    val widthF = currentWidth.toFloat()
                    val heightF = currentHeight.toFloat()
                    val scale = Math.min(max / widthF, max / heightF)
                    bitmap = Bitmap.createScaledBitmap(
                        bitmap,
                        (widthF * scale).toInt(),
                        (heightF * scale).toInt(),
                        true,
                    )
                }
                return if (Build.VERSION.SDK_INT >= 31) bitmap.asShared() else bitmap
            }
            // The captured mapper's result is cast to List, so a non-list result throws
            // ClassCastException.
            20 -> {
                val mapper = target as ContentMapper
                return mapper.invoke(o) as List<*>
            }
            21 -> {
                val mapper = target as ContentMapper
                return mapper.invoke(o) as List<*>
            }
            22 -> {
                val mapper = target as ContentMapper
                return mapper.invoke(o) as List<*>
            }
            else -> {
                val mapper = target as ContentMapper
                return mapper.invoke(o) as List<*>
            }
        }
    }

    @Throws(DecoderQueryError::class)
    override fun getDecoderInfos(
        mimeType: String,
        requiresSecureDecoder: Boolean,
        requiresTunnelingDecoder: Boolean,
    ): List<CodecEntry> {
        // Starts from CodecUtil's list for the MIME type and flags, and the config only narrows or
        // reorders that list.
        val config = target as DecoderConfig
        val list: List<CodecEntry> =
            CodecUtil.getDecoderInfos(mimeType, requiresSecureDecoder, requiresTunnelingDecoder)
        // For video with limiting on, secureOnly keeps only secure entries. Otherwise an entry
        // stays if its capabilities report at least two supported instances; missing capabilities
        // count as -1, so those entries are dropped. When the first entry is secure, only secure
        // entries stay. Example: [A secure with 4, B plain with 8, C secure with 1] keeps only A.
        if (config.limitVideoDecoders && MimeKinds.isVideo(mimeType)) {
            if (config.secureOnly) {
                return list.filter { it.secure }
            }
            val first = list.firstOrNull()
            val firstIsSecure = first != null && first.secure
            return list.filter {
                val capabilities = it.capabilities
                (capabilities?.maxSupportedInstances ?: -1) >= 2 && (!firstIsSecure || it.secure)
            }
        }
        // Applies only to non-secure, non-tunneling AVC, and only when the limiting branch did not
        // already return.
        if (config.preferHardwareAvc && mimeType == "video/avc" &&
            !requiresSecureDecoder && !requiresTunnelingDecoder
        ) {
            val hardware = list.firstOrNull { it.hardwareAccelerated }
            // Move the first hardware decoder to the front of the list.
            if (hardware != null && hardware !== list.first()) {
                return buildList(list.size) {
                    add(hardware)
                    for (info in list) {
                        if (info !== hardware) {
                            add(info)
                        }
                    }
                }
            }
            return list
        }
        return list
    }

    @Throws(RemoteException::class)
    override fun send(callback: ControllerCallback, sequence: Int) {
        // Kind 3 sends the captured session as the result; other kinds send the captured
        // PlayerEvent as state. Both are tagged with the caller's sequence.
        when (kind) {
            3 -> {
                val session = target as SessionImpl
                val extras = Bundle.EMPTY
                callback.sendResult(sequence, session)
            }
            else -> callback.sendState(sequence, target as PlayerEvent)
        }
    }

    /**
     * Hands the callback target to the captured consumer; the controller argument is not used.
     */
    override fun dispatch(callbackTarget: SessionCallbackTarget, controller: Controller) {
        (target as ValueConsumer<Any?>).accept(callbackTarget)
    }

    /**
     * Takes the first string of the speech RESULTS extra, so a null Intent, a missing list or an
     * empty list all give null. The callback gets the text only when resultCode is -1 and null
     * otherwise. It is cleared afterwards, so each request is answered once.
     */
    fun onActivityResult(o: Any?) {
        val activity = target as MainActivity
        val result = o as ResultData
        val counter = MainActivity.counter
        val data: Intent? = result.data
        var recognized: ArrayList<String>? = null
        val text: String? = if (data != null &&
            data.getStringArrayListExtra("android.speech.extra.RESULTS").also { recognized = it } != null
        ) {
            recognized!!.firstOrNull()
        } else {
            null
        }
        val callback = activity.speechCallback
        if (callback != null) {
            callback.invoke(if (result.resultCode != -1) null else text)
        }
        activity.speechCallback = null
    }

    /**
     * The captured filter's result is cast to Boolean, so a non-Boolean result throws.
     */
    fun test(o: Any?): Boolean {
        val filter = target as ContentFilter
        return filter.invoke(o) as Boolean
    }

    /**
     * Kind 6 runs the captured task only while the host is not released: prepareCall first, then
     * the task with the host's callback target, then an outcome with code 0 for this sequence. A
     * released host gets no outcome, and either way the returned future is already done. Other
     * kinds replace the host's items with the single captured MediaEntry, passing -1 and the long
     * constant unchanged.
     */
    override fun handle(host: SessionHost, controller: Controller, sequence: Int): Any? {
        val kind = this.kind
        val captured = target
        return when (kind) {
            6 -> {
                val task = captured as ControllerTask
                val done = DoneFuture.VOID
                if (!host.isReleased()) {
                    host.prepareCall()
                    task.dispatch(host.callbackTarget, controller)
                    SessionStub.sendOutcome(host, controller, sequence, SessionOutcome(0))
                }
                DoneFuture.VOID
            }
            else -> host.setItems(
                controller,
                ItemList.of(captured as MediaEntry),
                -1,
                -9223372036854775807L,
            )
        }
    }

    /**
     * Passes the captured map together with the V8 receiver and arguments to PoTokenV8.p.
     */
    override fun invoke(receiver: V8Object, parameters: V8Array) {
        PoTokenV8.p(target as ConcurrentHashMap<*, *>, receiver, parameters)
    }

    /**
     * Passes the listener taken from the set, together with the captured account, to the account
     * manager's helper.
     */
    override fun onItem(item: Any?) {
        val account = target as Account
        YouTubeAccountManager.a(item as SignInService.OnAccountChange, account)
    }

    /**
     * Reads the delegate at call time, so a replaced delegate is seen; the delegate must implement
     * StateOwner.
     */
    override fun state(): StateHolder {
        return ((target as DelegateHolder).delegate as StateOwner).state()
    }

    /**
     * Shorthand for kind 3 with a session target, the form that send uses to return the session.
     */
    constructor(session: SessionImpl) : this(3, session) {
        val extras = Bundle.EMPTY
    }
}

// The captured functions under the names the branches cast them to.
private typealias MainCallback = (Any?) -> Any?
private typealias UpdateCallback = (Any?) -> Any?
private typealias ContentFilter = (Any?) -> Any?
private typealias ContentMapper = (Any?) -> Any?
private typealias FeedCallback = (Any?) -> Any?
