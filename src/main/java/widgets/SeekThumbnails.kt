package widgets

import android.view.View

/** The seek-thumbnail strip that TaskDispatcher kind 18 hides through its view. */
class SeekThumbnails(val view: View)
