/*
 * Runs before each draw pass and moves the focus ring toward the focused view. It asks the ring
 * for the target rect, blends from the stored start rect and radius by the ring's progress, and
 * writes the result into currentRect and currentRadius. It always returns true, so no frame is
 * ever cancelled.
 */
package dev.prilaria.tv.ui

import android.view.ViewTreeObserver

/**
 * Per-frame step behind [FocusRing]: resolves the focused view's target rect, moves the
 * ring toward it and invalidates only when the ring's rect, radius or visibility changed.
 */
class FocusRingPreDrawListener(val ring: FocusRing) : ViewTreeObserver.OnPreDrawListener {
    override fun onPreDraw(): Boolean {
        ring.onFrame?.invoke()
        val current = ring.currentRect
        val from = ring.fromRect
        val fresh = ring.tmpRect
        val target = ring.targetRect
        val view = ring.focusedView
        // With no focused view, or a false result from computeTarget, there is nothing to show.
        val shown = view != null && ring.computeTarget(view)
        if (!shown) {
            // No target: hide the ring.
            if (!ring.active) return true
            ring.active = false
            ring.invalidate()
            return true
        }
        val t = ring.progress
        val radius: Float
        if (t >= 1f) {
            fresh.set(target)
            radius = ring.targetRadius
        } else {
            // The blend is f = b + (a - b) * t. For example, with t = 0.25, a start of 0 and a
            // target of 100, the result is 25.
            fun f(a: Float, b: Float) = (a - b) * t + b
            fresh.set(f(target.left, from.left), f(target.top, from.top), f(target.right, from.right), f(target.bottom, from.bottom))
            radius = f(ring.targetRadius, ring.fromRadius)
        }
        // Nothing changed: skip the invalidation.
        if (ring.active && fresh == current && radius == ring.currentRadius) return true
        ring.active = true
        current.set(fresh)
        ring.currentRadius = radius
        ring.invalidate()
        return true
    }
}
