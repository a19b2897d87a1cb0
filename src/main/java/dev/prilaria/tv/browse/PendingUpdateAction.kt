/*
 * Kind 0 clears the owner's pendingUpdate only if it is still the referenced update. Any other
 * kind stores that update as pending, calls loadChannel, and then runs the update.
 */
package dev.prilaria.tv.browse

class PendingUpdateAction(
	val owner: ChannelAboutController, val updateRef: kotlin.jvm.internal.Ref.ObjectRef<*>, val kind: Int,
) : Function0<Any?> {
	@Override
	override fun invoke(): Any? {
		when (kind) {
			0 -> {
				run {
					val c = owner
					val pending = c.pendingUpdate
					val update = updateRef.element as Function0<Any?>
					if (pending === update) c.pendingUpdate = null
					return Unit
				}
			}
			else -> {
				run {
					val m = updateRef
					val update = m.element as Function0<Any?>
					val c = owner
					c.pendingUpdate = update
					c.loadChannel()
					(m.element as Function0<Any?>).invoke()
					return Unit
				}
			}
		}
	}
}
