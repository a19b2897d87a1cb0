/*
 * The back button of the added-creators view and one creator chip in it, as BrowseClickListener2
 * (kind 2) reads them: going back runs the button's back action, then the chip's feed reloads.
 */
package dev.prilaria.tv.browse

import dev.prilaria.tv.content.PagingController

class AddedCreatorsButton(private val onBack: () -> Any?) {
    fun onBackRequested() {
        onBack()
    }
}

class AddedCreatorChip(val host: PagingController)
