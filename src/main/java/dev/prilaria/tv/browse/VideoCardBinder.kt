/*
 * Takes a Video and its card View and gets an optional BinderToken from metaFactory, using null
 * when there is none. It then passes these to owner.showVideoMenu together with the fixed compact
 * flag and callbacks.
 */
package dev.prilaria.tv.browse

import android.view.View
import dev.prilaria.tv.content.Video

class VideoCardBinder constructor(
	val owner: BrowsePresenter,
	val compact: Boolean,
	val onClick: Function1<Any?, Any?>?,
	val metaFactory: Function2<Any?, Any?, Any?>?,
	val onFocus: Function0<Any?>?,
) : Function2<Any?, Any?, Any?> {
	@Override
	override fun invoke(p1: Any?, p2: Any?): Any {
		val video = p1 as Video
		val card = p2 as View
		val metaFactory = this.metaFactory
		val token = if (metaFactory != null) metaFactory.invoke(video, card) as BinderToken? else null
		owner.showVideoMenu(video, card, compact, onClick, token, onFocus)
		return Unit
	}

}
