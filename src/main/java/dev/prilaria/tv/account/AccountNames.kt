/*
 * Names that callers in other files use for members and classes of this package, each joined to
 * the member or class that does that work.
 */
package dev.prilaria.tv.account

import app.dispatch.ComponentHolder
import dev.prilaria.tv.browse.TabFeedController

/** BranchLambda's name for the page stack that holds the overlay host. */
internal fun AccountPage.overlays(): ComponentHolder = navigator

/* Names the root callbacks (DispatchedAction 9) call on the home page (SignInPage in home mode). */
/** The home page's account listener, set once its view is built (codeView in home mode). */
val SignInPage.loadTask: Any?
    get() = codeView

/** The account the home page's feeds were loaded for (animators in home mode). */
var SignInPage.lastAccountId: String?
    get() = animators as String?
    set(value) {
        animators = value
    }

/** The home page's tabs (retryView in home mode). */
val SignInPage.tabs: TabFeedController
    get() = retryView as TabFeedController
