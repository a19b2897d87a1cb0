/*
 * An edit of the play queue from the queue sheet: REMOVE drops a video, the others swap it with
 * the entry offset positions away.
 */
package dev.prilaria.tv.player

enum class QueueAction(val offset: Int) {
    REMOVE(0),
    UP(-1),
    DOWN(1);

    companion object {
        /** ActionLambda's name for REMOVE. */
        val Remove: QueueAction
            get() = REMOVE
    }
}
