package dev.prilaria.tv.browse

import android.graphics.Bitmap
import app.dispatch.ComponentHolder

/** BranchLambda's name for the span's icon. */
var ThumbnailSpan.bitmap: Bitmap?
    get() = icon
    set(value) { icon = value }

/** BranchLambda's name for the page stack that holds the overlay host. */
fun BrowsePresenter.overlays(): ComponentHolder = hostProvider() as ComponentHolder
