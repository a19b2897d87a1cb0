/*
 * Receives a result from the channel menu flow and shows the channel menu again. Kind 0 expects a
 * SheetEvent and re-shows without changing state. Any other kind expects a no-argument function,
 * stores it in resultRef and then re-shows, so showChannelMenu sees it. Both Ref cells are shared
 * with whoever created them, so writes here are visible to that code.
 */
package dev.prilaria.tv.browse

import android.content.Context
import android.view.View
import dev.prilaria.tv.content.Channel
import dev.prilaria.tv.ui.RowSheet
import kotlin.jvm.internal.Ref

class LoadCallback : (Any?) -> Unit {
    val kind: Int
    val resultRef: Ref.ObjectRef<Any?>
    val sheet: RowSheet
    val context: Context
    val playlistRef: Ref.ObjectRef<Any?>
    val opener: View
    val controller: BrowsePresenter
    val video: Channel

    constructor(
        resultRef: Ref.ObjectRef<Any?>,
        sheet: RowSheet,
        video: Channel,
        context: Context,
        playlistRef: Ref.ObjectRef<Any?>,
        controller: BrowsePresenter,
        opener: View,
        kind: Int
    ) {
        this.kind = kind
        this.resultRef = resultRef
        this.sheet = sheet
        this.video = video
        this.context = context
        this.playlistRef = playlistRef
        this.controller = controller
        this.opener = opener
    }

    @Suppress("UNCHECKED_CAST")
    override fun invoke(`object`: Any?) {
        when (kind) {
            0 -> {
                // The cast only checks the type; a value of any other type throws
                // ClassCastException.
                `object` as SheetEvent
                BrowsePresenter.showChannelMenu(resultRef, sheet, controller, opener,
                    video, context, playlistRef)
            }
            else -> {
                val result = `object` as () -> Unit
                resultRef.element = result
                BrowsePresenter.showChannelMenu(resultRef, sheet, controller, opener,
                    video, context, playlistRef)
            }
        }
    }
}
