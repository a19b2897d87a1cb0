/*
 * Only offer is sent to the head of the deque. Add and put still append at the tail, so mixing
 * them gives mixed order. Contains and remove just forward to the deque.
 */
package dev.prilaria.tv.content.youtube

import java.util.concurrent.LinkedBlockingDeque

/**
 * A [LinkedBlockingDeque] whose [offer] inserts at the head,
 * so the most recently offered runnable is taken first.
 */
class RunnableQueue(val kind: Int) : LinkedBlockingDeque<Runnable>() {
    override fun offer(element: Runnable): Boolean = offerFirst(element)

    override fun contains(element: Runnable?): Boolean {
        return super.contains(element)
    }

    override fun remove(element: Runnable?): Boolean {
        return super.remove(element)
    }
}
