/*
 * The confirmed unsubscribe of a channel: runs only if the controller has not seen an account
 * switch since the confirmation was offered.
 */
package dev.prilaria.tv.browse

class UnsubscribeRequest(
    val controller: ChannelSubscribeController,
    val generation: Int,
    val onDone: (Any?) -> Any?,
) : () -> Any? {
    override fun invoke(): Any? {
        if (!controller.released && controller.generation == generation) {
            controller.subscribeChannel(false, onDone)
        }
        return Unit
    }
}
