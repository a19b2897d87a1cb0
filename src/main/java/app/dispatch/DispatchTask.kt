/*
 * Packs many unrelated deferred actions into one Runnable class, so that a single object type can
 * be posted to handlers and executors. The integer kind picks the branch, and the branch casts the
 * target and payload to the types it expects. Most branches re-check state when they run, such as
 * focus, identity, a pending flag or a current key, so an action that has gone stale by then does
 * nothing. Branches that touch storage or decode images catch their failures and turn them into
 * logs, status codes or null results.
 */
package app.dispatch

import android.content.ContentUris
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.net.Uri
import android.os.ResultReceiver
import android.view.View

import app.cache.CacheEntry
import app.cache.LoadTask

import com.google.common.base.Preconditions

import app.collections.Collections2

import app.core.ContentKey

import app.dispatch2.KeyEventTarget
import app.dispatch2.PlaybackResult
import app.dispatch2.PlaybackSession
import app.dispatch2.PlayerState
import app.dispatch2.SessionResult

import app.engine.EngineHolder


import java.util.function.Supplier
import app.function.ValueCallback

import app.lifecycle.backpress.BackPressedOwner
import app.lifecycle.backpress.ResultCallbackHolder
import app.lifecycle.backpress.ResultForwarder
import app.lifecycle.backpress.TaskDispatcher

import app.log.Log2

import app.mapping.ResultMapper

import android.media.tv.TvContract

import app.sequence.FilterSequence
import app.sequence.SequenceUtils

import app.session.CommandHolder

import app.socket.ShellHost

import app.text.StringUtils

import app.util.RequestQueue
import app.util.TrackController
import app.util.TrackHolder
import app.util.TrackRequest

import com.dortevo.mediaserviceinterfaces.SignInService
import com.dortevo.mediaserviceinterfaces.oauth.Account
import com.dortevo.youtubeapi.app.potokennp2.generators.PoTokenWebView
import com.dortevo.youtubeapi.app.potokennp2.generators.PoTokenWebView2
import com.dortevo.youtubeapi.app.potokennp2.generators.PoTokenWebView3
import com.dortevo.youtubeapi.app.potokennp2.misc.a
import com.dortevo.youtubeapi.app.potokennp2.misc.b_2
import com.dortevo.youtubeapi.service.internal.YouTubeAccountManager

import dev.prilaria.tv.R
import dev.prilaria.tv.browse.CommentSheet
import dev.prilaria.tv.browse.VideoDetailPage
import dev.prilaria.tv.content.CacheEntry2
import dev.prilaria.tv.content.ImageCallback
import dev.prilaria.tv.content.ImageLoader
import dev.prilaria.tv.content.PagingController
import dev.prilaria.tv.content.SerialTaskRunnable
import dev.prilaria.tv.content.youtube.ScriptController
import dev.prilaria.tv.content.youtube.YouTubeStreamSource
import dev.prilaria.tv.launcher.WatchNextStore
import dev.prilaria.tv.player.PlaybackCommands
import dev.prilaria.tv.player.PlaybackController
import dev.prilaria.tv.player.PlaybackQueue
import dev.prilaria.tv.player.StreamResolveHandler
import dev.prilaria.tv.shell.OverlayHost
import dev.prilaria.tv.shell.ShellPage
import dev.prilaria.tv.ui.FocusCaption
import dev.prilaria.tv.ui.UiHelper
import dev.prilaria.tv.update.UpdateManager2

import java.io.Serializable
import java.util.concurrent.CancellationException
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutionException

/**
 * Runs one of several small deferred actions, selected by [kind], on [target] with [payload].
 */
class DispatchTask(val kind: Int, val target: Any?, val payload: Any?) : Runnable {

    /**
     * Each branch casts target and payload without checking first, so a task built with a kind
     * that does not match its objects throws ClassCastException here, not when it is created.
     */
    override fun run() {
        val obj = target
        val arg = payload
        when (kind) {
            0 -> run {
                val owner = obj as NodeKeys
                val param = arg as EngineHolder
                val mgr = owner.manager
                // A mode of 0 or a cancelled owner stops the attach completely, so the owner is
                // never added to the waiters.
                if (mgr.mode == 0 || owner.cancelled) return
                val looper = mgr.looper
                // The handle is stored before the owner joins the waiters, so any code that walks
                // the waiters finds it already set.
                owner.handle = mgr.attach(looper, owner.key, param, false)
                mgr.waiters.add(owner)
            }
            1 -> run {
                val owner = obj as ResultCallbackHolder
                // The forwarding is posted through the owner's dispatcher, not run inline, so it
                // happens later on that dispatcher's terms.
                owner.dispatcher.post(ResultForwarder(arg as BackPressedOwner, owner))
            }
            2 -> run {
                val owner = obj as RequestQueue
                val param = arg as String
                // This fails fast if the queue is not ready, before anything is removed.
                Preconditions.checkState(owner.ready)
                owner.pending.remove(param)
                // Rescheduling happens only when a timer exists. Removing the key still happens
                // without one.
                if (owner.timer != null) owner.scheduleAt(-9223372036854775807L)
            }
            3 -> run {
                val owner = obj as TrackHolder
                val param = arg as TrackRequest
                val store = (owner.service.target as TrackController).store
                val uriString = param.uri
                val entry = store.entries[uriString]
                // A URI that has no entry in the store is ignored. A present entry is reloaded
                // with the flag set to true.
                if (entry != null) CacheEntry.reload(entry, uriString, true)
            }
            4 -> (obj as ComponentHolder).drainCommandQueue(arg as PlaybackResult)
            5 -> run {
                val owner = obj as PlaybackSession
                val param = arg as PlaybackCommands
                val state = owner.state
                // This compares by reference, so a different but equal commands object still
                // causes a transition.
                if (param !== state.commands) {
                    owner.transition(state, PlayerState(param))
                }
            }
            6 -> run {
                obj as PlaybackSession
                (arg as Runnable).run()
            }
            // The transition is given no previous state, only the new one.
            7 -> (obj as PlaybackSession).transition(null, arg as PlayerState)
            8 -> run {
                val owner = obj as CommandHolder
                val param = arg as ResultReceiver
                // The stored result becomes a code. Cancellation gives 1, and an execution failure
                // or interruption gives -1. Any other exception escapes.
                val result = try {
                    val value = owner.result as SessionResult?
                    Preconditions.checkNotNull(value, "SessionResult must not be null")
                    value!!
                } catch (e: CancellationException) {
                    Log2.log("MediaSessionLegacyStub", "Custom command cancelled", e)
                    SessionResult(1)
                } catch (e: ExecutionException) {
                    Log2.log("MediaSessionLegacyStub", "Custom command failed", e)
                    SessionResult(-1)
                } catch (e: InterruptedException) {
                    Log2.log("MediaSessionLegacyStub", "Custom command failed", e)
                    SessionResult(-1)
                }
                // The receiver always gets a code and extras, whether the command succeeded or
                // failed.
                param.send(result.resultCode, result.extras)
            }
            9 -> run {
                val owner = obj as LoadTask
                val param = arg as Uri
                // The pending flag is cleared even when the load below is skipped.
                owner.pending = false
                // The load runs only if this task's key still matches the loader's current key, or
                // if the task is forced. For example, a task whose key has been replaced does
                // nothing unless forced is true.
                if (owner.key.equals(owner.loader.currentKey) || owner.forced) owner.load(param)
            }
            10 -> PoTokenWebView.p(obj as PoTokenWebView, arg as String)
            11 -> PoTokenWebView2.p(obj as PoTokenWebView2, arg as String)
            12 -> PoTokenWebView3.p(obj as PoTokenWebView3, arg as String)
            13 -> (obj as CountDownLatch).a(arg as Supplier<*>)
            14 -> YouTubeAccountManager.c(obj as SignInService.OnAccountChange, arg as Account)
            15 -> run {
                val owner = obj as CommentSheet
                val param = arg as PagingController
                // More items load only once the list has an adapter attached.
                if (owner.list.adapter != null) param.loadMore()
            }
            16 -> run {
                val owner = obj as PagingController?
                val param = arg as VideoDetailPage
                // Only the controller the page is still waiting on loads more. A null or replaced
                // controller is ignored.
                if (owner != null && param.pendingLoad === owner) owner.loadMore()
            }
            17 -> run {
                val owner = obj as SerialTaskRunnable
                val param = arg as String
                val svc = owner.delegate!!
                // A missing preference is treated as an empty string, so the steps below always
                // have text to split.
                val existing = (svc.target as SharedPreferences).getString("videos", null) ?: ""
                // The stored text is split into lines, passed through two filters, and joined
                // again with newlines.
                val merged = SequenceUtils.joinToString(
                    FilterSequence(
                        FilterSequence(StringUtils.lineSequence(existing), true, ResultMapper(22)),
                        true, b_2(param, 3)),
                    "\n", null, 62
                )
                // The merged text replaces the previous value under the same key.
                svc.writePreferences(Collections2.mapOf(ContentKey("videos", merged)))
            }
            18 -> run {
                val source = obj as String
                val callback = arg as ImageCallback
                var bitmap: Bitmap? = null
                try {
                    // Decoding runs on the thread that runs this task. Only the callback is sent
                    // to the main thread.
                    bitmap = ImageLoader.download(source)
                } catch (e: Throwable) {
                    // a failed decode is delivered as a null bitmap
                }
                // The callback always runs on the main handler, with either the decoded bitmap or
                // null.
                ImageLoader.mainHandler.post(CallbackTask(source, bitmap, callback, 10))
            }
            // BrowseService's step after its sign-in prompt: the retry's handle is kept for its PendingTask.
            19 -> if (obj is kotlin.jvm.internal.Ref.ObjectRef<*>) {
                @Suppress("UNCHECKED_CAST")
                (obj as kotlin.jvm.internal.Ref.ObjectRef<Any?>).element =
                    (arg as () -> Any?)() as? dev.prilaria.tv.content.Cancellable
            } else run {
                val owner = obj as kotlin.jvm.internal.Ref.BooleanRef
                val param = arg as Supplier<*>
                // The supplier runs only while k is false, and its return value is discarded.
                if (!owner.element) param.get()
            }
            20 -> run {
                val owner = obj as ScriptController
                val param = arg as TaskDispatcher
                val (holder, reporter) = owner.scriptValue to owner.errorReporter
                // The call runs only while the lazy value has not been initialized. Exceptions and
                // linkage errors are reported under the "WebView" tag, and other errors propagate.
                if (!holder.isInitialized()) {
                    try { param.invoke() }
                    catch (e: Exception) { reporter("WebView", e) }
                    catch (e: LinkageError) { reporter("WebView", e) }
                }
            }
            21 -> run {
                val owner = obj as StreamResolveHandler
                // The payload is ignored. The handler always receives a sign-in-required failure.
                owner.invoke(Result.failure<Any?>(YouTubeStreamSource.signInRequiredError()))
            }
            // The delayed retry of a lookup that was cut short: it carries on only while it is
            // still the source's current lookup.
            22 -> run {
                val source = obj as YouTubeStreamSource
                val lookup = arg as CacheEntry2
                if (source.listener === lookup) source.lookups.retry(lookup)
            }
            23 -> run {
                val owner = obj as ValueCallback
                val param = arg as Serializable
                // The payload is wrapped as a successful Result before it reaches the callback.
                owner.invoke(Result.success(param))
            }
            24 -> run {
                val owner = obj as WatchNextStore
                val param = arg as ValueCallback
                try {
                    // The cursor is closed by use even if a row throws. A null cursor skips the
                    // scan.
                    owner.resolver.query(TvContract.WatchNextPrograms.CONTENT_URI, WatchNextStore.PROJECTION, null, null, null)?.use { c ->
                        while (c.moveToNext()) {
                            val pkg = c.getString(1)
                            // A row is a deletion candidate only if column 1 equals this app's
                            // package name and the callback returns true for the row's data.
                            if (pkg == owner.packageName && (param.invoke(WatchNextStore.readDataString(c)) as Boolean)) {
                                // The row is deleted by appending its id from column 0 to the
                                // content URI. A RuntimeException anywhere in the scan is logged,
                                // and it ends the scan.
                                owner.resolver.delete(ContentUris.withAppendedId(TvContract.WatchNextPrograms.CONTENT_URI, c.getLong(0)), null, null)
                            }
                        }
                    }
                } catch (e: RuntimeException) { WatchNextStore.logUnavailable(e) }
            }
            25 -> run {
                val owner = obj as PlaybackController
                val param = arg as PlaybackQueue
                // The end is handled only if the queue item is still the current one by reference
                // and an advance is still pending.
                if (owner.getCurrentQueueItem() === param && owner.advancePending) {
                    owner.onPlaybackEnded()
                }
            }
            26 -> run {
                val owner = obj as OverlayHost
                val param = arg as View
                // The panel is dismissed only if the view is still the current panel, so a late
                // task does not close a newer one.
                if (owner.isCurrentPanel(param)) owner.dismiss()
            }
            27 -> run {
                val owner = obj as ComponentHolder
                val param = arg as ShellPage
                val host = owner.state as ShellHost
                // Focus is released only when the page is the last one in the host's list. An
                // empty list gives null, which never matches.
                if (host.pages.lastOrNull() === param) {
                    param.createFallbackView()?.let(param::publishFocus)
                }
            }
            28 -> run {
                val owner = obj as View
                val param = arg as FocusCaption
                // The caption is placed only if the view still has focus when the task runs.
                if (owner.isFocused) param.positionCaption(owner)
            }
            else -> run {
                // Every kind not matched above, including negative ones, lands here and shows a
                // toast that contains the payload string.
                val owner = obj as UpdateManager2
                val param = arg as String
                UiHelper.showToast(owner.activity, owner.activity.getString(R.string.update_installed, param))
            }
        }
    }

    /**
     * This builds a kind 6 task. When it runs, the session is only cast, and then the action is
     * executed.
     */
    constructor(session: PlaybackSession, keyTarget: KeyEventTarget, action: Runnable) : this(6, session, action)
}
