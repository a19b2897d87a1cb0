/*
 * Kind 0 clears the owner's pendingUpdate only if it is still the referenced update. Any other
 * kind stores that update as pending, calls loadChannel, and then runs the update.
 */
package dev.prilaria.tv.browse

class PendingUpdateAction(
	val owner: ChannelAboutController, val updateRef: kotlin.jvm.internal.q_2, val kind: Int,
) : e7.a_2 {
	@Override
	override fun a(): Any? {
		when (kind) {
			0 -> {
				run {
					val c = owner
					val pending = c.pendingUpdate
					val update = updateRef.k as e7.a_2
					if (pending === update) c.pendingUpdate = null
					return Unit
				}
			}
			else -> {
				run {
					val m = updateRef
					val update = m.k as e7.a_2
					val c = owner
					c.pendingUpdate = update
					c.loadChannel()
					(m.k as e7.a_2).a()
					return Unit
				}
			}
		}
	}
}
