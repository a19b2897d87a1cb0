/* Names that browse's callbacks call on OverlayHost, joined to its existing members. */
package dev.prilaria.tv.shell

import android.view.View

/** True while [view] is the panel on top, as player/CallNames.kt's isShowing reads it (BrowseTask2's overlay choice). */
fun OverlayHost.isOpenOn(view: View): Boolean = isCurrentPanel(view)
