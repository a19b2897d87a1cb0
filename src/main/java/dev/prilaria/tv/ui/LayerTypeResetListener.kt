/*
 * Applies layerType to target with a null paint once the observed animation ends, including when
 * it ends through a cancel.
 */
package dev.prilaria.tv.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

/**
 * Sets [target]'s layer type to [layerType] when the animation ends.
 */
class LayerTypeResetListener(val target: View, val layerType: Int) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        target.setLayerType(layerType, null)
    }
}
