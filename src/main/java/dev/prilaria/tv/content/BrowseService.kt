/*
 * Keeps one feed load per owner and hands its results to every subscribed listener. subscribe asks
 * for a sign-in when no owner is current, drops the state when the owner has changed, and starts a
 * load only when the state has no task yet. refresh raises the state's generation and cancels the
 * running task before starting another, passing that generation to the callback. reset cancels the
 * load and fails every listener.
 */
package dev.prilaria.tv.content

import app.dispatch.DispatchTask
import app.lifecycle.backpress.TaskDispatcher
import dev.prilaria.tv.ActionDispatcher
import dev.prilaria.tv.LambdaDispatcher
import dev.prilaria.tv.browse.BrowseFlowCallback
import dev.prilaria.tv.content.youtube.SignInPrompt
import kotlin.jvm.internal.Ref

/** Shares one load per signed-in owner among all of its listeners. */
class BrowseService(
    private val owners: ActionDispatcher,
    private val signIn: SignInPrompt,
    private val loader: LambdaDispatcher,
) {
    /**
     * Cleared by reset.
     */
    internal var pendingSignIn: Any? = null
    /**
     * At most one owner's state exists at a time; null until the first signed-in subscribe.
     */
    @JvmField
    var state: FeedState? = null

    /** Drops the current owner's load and fails every listener with a sign-in error. */
    fun reset() {
        pendingSignIn = null
        val current = state
        if (current != null) {
            state = null
            current.task?.cancel()
            // Notifies from a copy, so changes to the listener list during the callbacks cannot
            // disturb the loop.
            for (listener in current.listeners.toList()) {
                listener(signInRequired())
            }
        }
    }

    fun subscribe(listener: (Result<Any?>) -> Unit): Cancellable {
        val owner = owners.currentOwner()
        if (owner == null) {
            // Nobody is signed in yet: ask for a sign-in and subscribe once it completes.
            val retry = TaskDispatcher(listener, this)
            val pending = Ref.ObjectRef<Cancellable>()
            signIn(DispatchTask(19, pending, retry))
            return PendingTask(pending, 0)
        }
        val previous = state
        // Owner is a data class, so the same id with a new revision also counts as a different
        // owner and fails the old listeners.
        if (previous != null && previous.owner != owner) {
            reset()
        }
        var current = state
        if (current == null) {
            current = FeedState(owner)
            state = current
        }
        current.listeners.add(listener)
        // Later subscribers to a running load only join its listeners and start nothing new.
        if (current.task == null) {
            refresh(current)
        }
        return CancelAction(current, listener, this, 2)
    }

    fun refresh(state: FeedState) {
        // After this call only the newest callback's generation equals state.generation.
        val generation = ++state.generation
        state.task?.cancel()
        state.task = loader(state.owner, BrowseFlowCallback(this, state, generation)) as CancelableJob?
    }

    companion object {
        fun signInRequired(): Result<Nothing> = Result.failure(ContentException(ContentError.SIGN_IN_REQUIRED))
    }
}


/** The current owner that the owners reference returns, null while nobody is signed in. */
private fun ActionDispatcher.currentOwner(): Owner? = invoke() as Owner?
