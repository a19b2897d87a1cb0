/* Names DispatchLambda2 gives to browse classes. */
package dev.prilaria.tv.browse

/** DispatchLambda2's name for the job that cancels nothing (a lookup answered at once). */
typealias ControlsOverlay = NoopCanceller

/** DispatchLambda2's name for the job that drops one callback from a lookup's waiting list (kinds 5, 6). */
typealias RemoveListenerJob = Canceller
