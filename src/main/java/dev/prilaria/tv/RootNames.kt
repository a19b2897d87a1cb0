/*
 * Names other areas build the root callback classes by; each kind named here is the branch of
 * that class the caller's arguments fit.
 */
package dev.prilaria.tv

/** DispatchLambda: kinds 10 (a load result to a callback), 11 (run on the stream source's handler), 13 (same display size). */
typealias Relay = DispatchLambda

/** DispatchedAction: kinds 18 and 20 (the history sync page, the subscription channel rows), 21 (lounge reconnect), 23 (skip segments), 28 (player menu row). */
typealias RequestFactory = DispatchedAction
typealias DeferredAction = DispatchedAction
typealias ControllerBridge = DispatchedAction
typealias MenuRowAction = DispatchedAction

/** ActionLambda: kinds 1 (the save popup's membership change) and 5 (subscriptions feed pages). */
typealias VideoCallback = ActionLambda
typealias FeedLoader = ActionLambda

/** ActionDispatchLambda: kinds 4 (playlist preview write result) and 5 (feed config result). */
typealias PreviewAction = ActionDispatchLambda
typealias TaskCallback = ActionDispatchLambda

/** ActionLambda2: kind 12 (lounge pairing id). */
typealias PairingCallback = ActionLambda2

/** ActionLambda2 for the callers that give the account key first, as kind 14 (a notifications page) reads it. */
fun RequestTask(key: String?, first: Any?, second: Any?, kind: Int) = ActionLambda2(first, second, key, kind)

/** ActionDispatcher: kind 20 (the bound `reconnect()` of a lounge connection). */
typealias ReconnectAction = ActionDispatcher

/** MainActivityProvider: kind 5 (sign in, the quick account sheet's "add account" row). */
typealias ActivityAction = MainActivityProvider

/** The card preview starter: (video, callback) to a cancellable job (LambdaDispatcher kind 2 is one). */
typealias PreviewOpener = (Any?, Any?) -> Any?
