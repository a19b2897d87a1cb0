/*
 * Holds callbacks for feedback and history requests in one class whose untyped fields are cast
 * differently for each kind. Kind 0 takes an append function, builds a kind 1 handler and enqueues
 * a fetch on the feedback client. It returns a CancelAction that shares its cancelled flag and
 * reference with the FetchTask. Kind 1 receives that fetch's Result, merges it with the original
 * request and hands the built feedback items to append. Any other kind finishes a history call on
 * HistoryManagement and updates the row sheet.
 */
package dev.prilaria.tv.browse

import android.view.View
import dev.prilaria.tv.content.CancelAction
import dev.prilaria.tv.content.PanelInfo as ContentKey
import dev.prilaria.tv.content.FeedbackRequest
import dev.prilaria.tv.content.Video
import dev.prilaria.tv.content.youtube.YouTubeContentRepository
import dev.prilaria.tv.library.HistoryManagement
import dev.prilaria.tv.ui.RowSheet
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import kotlin.jvm.internal.Ref
import dev.prilaria.tv.content.youtube.*

/** Callbacks for feedback and history calls, chosen by [kind]. */
@Suppress("UNCHECKED_CAST")
internal class ResultHandler private constructor(
    val kind: Int,
    val source: Any?,
    val presenter: Any?,
    val onResult: Any?,
    val ref: Any?,
    val item: Any?,
    val view: Any?,
) : (Any?) -> Any? {

    /**
     * Field roles change with the kind. Here onResult holds the append function and ref the item
     * callback, while kind 0 reads ref as a ContentKey and onResult as the callback.
     */
    constructor(
        source: FeedbackRequest,
        presenter: VideoActionMenus,
        onResult: Function1<*, *>,
        ref: Function1<*, *>,
        item: Video,
        view: View,
    ) : this(1, source, presenter, onResult, ref, item, view)

    constructor(presenter: Any?, source: Any?, ref: Any?, onResult: Any?, item: Any?, view: Any?, kind: Int) :
        this(kind, source, presenter, onResult, ref, item, view)

    override fun invoke(input: Any?): Any? {
        when (kind) {
            0 -> {
                val menus = presenter as VideoActionMenus
                val request = source as FeedbackRequest
                val key = ref as ContentKey
                val callback = onResult as Function1<*, *>
                val video = item as Video
                val anchor = view as View
                val append = input as Function1<*, *>
                val repository = menus.session
                val owner = request.owner
                // A new handler is built for each call, so it carries this request's owner and
                // field values into the checks in kind 1.
                val handler = ResultHandler(request, menus, append, callback, video, anchor)
                val feedback = repository.feedback
                val cancelled = AtomicBoolean()
                val reference = AtomicReference<Any?>()
                val call = feedback.client.enqueue(handler, FetchTask(owner, cancelled, key, feedback, reference, 5))
                return CancelAction(cancelled, call, reference, 5)
            }
            1 -> {
                val source = this.source as FeedbackRequest
                val owner = source.owner
                val menus = presenter as VideoActionMenus
                val append = onResult as (Any?) -> Any?
                val callback = ref as Function1<*, *>
                val video = item as Video
                val anchor = view as View
                val ownerNotInterested = source.notInterested
                val ownerNotChannel = source.notChannel
                // A failed fetch or a null value ends here without calling append.
                val result = (input as Result<*>).getOrNull() as FeedbackRequest? ?: return Unit
                val resolvedOwner = result.owner
                val resolvedNotInterested = result.notInterested
                val resolvedNotChannel = result.notChannel
                // The result is dropped if it belongs to another owner or if the signed-in account
                // no longer matches that owner.
                if (resolvedOwner != owner) return Unit
                val account = menus.session.accountStore.current()
                if (account == null || account.id != owner) return Unit
                // A resolved value is kept only when the original request had none for that field
                // and the value does not repeat the other field's original value. Example: the
                // original has notInterested null and notChannel "a"; a resolved notInterested of
                // "b" is kept, but "a" would be dropped.
                val notInterested = if (ownerNotInterested != null || resolvedNotInterested == ownerNotChannel) null else resolvedNotInterested
                val notChannel = if (ownerNotChannel != null || resolvedNotChannel == ownerNotInterested) null else resolvedNotChannel
                val channelId = result.channelId
                val owner2 = FeedbackRequest(owner, notInterested, notChannel, null, channelId)
                append.invoke(VideoActionMenus.buildFeedbackItems(callback, menus, video, anchor, owner2))
                return Unit
            }
            else -> {
                val history = presenter as HistoryManagement
                val call = source as Pair<*, *>
                val busy = ref as Ref.BooleanRef
                val sheet = onResult as RowSheet
                val videoId = item as String?
                val callbackRef = view as Ref.ObjectRef<*>
                val result = input as Result<*>
                // Both outcomes remove the call from pendingCalls and clear busy before anything
                // else.
                history.pendingCalls.remove(call)
                busy.element = false
                // On success, changeCount grows, the sheet closes and onChanged gets the id. On
                // failure, nothing further happens unless the sheet is still showing.
                if (result.isSuccess) {
                    history.changeCount++
                    sheet.hide()
                    history.onChanged(videoId, null)
                } else if (sheet.isShowing) {
                    val account = (history.repository as YouTubeContentRepository).accountStore.current()
                    if (videoId == account?.id) {
                        HistoryManagement.showFailure(history.host)
                        (callbackRef.element as (Any?) -> Any?).invoke(null)
                    }
                }
                return Unit
            }
        }
    }
}
