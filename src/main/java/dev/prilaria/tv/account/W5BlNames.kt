package dev.prilaria.tv.account

import app.dispatch.ComponentHolder

/** BranchLambda's name for the page stack that holds the overlay host. */
internal fun AccountPage.overlays(): ComponentHolder = navigator
