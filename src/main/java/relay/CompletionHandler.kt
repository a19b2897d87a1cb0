/*
 * The sign-in stream's completion action under the name the sign-in page uses: app.dispatch2's
 * CallbackAdapter, whose run ends the pending count once and reports success to the result handler.
 */
package relay

typealias CompletionHandler = app.dispatch2.CallbackAdapter
