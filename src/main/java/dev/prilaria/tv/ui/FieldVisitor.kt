package dev.prilaria.tv.ui

import android.animation.TimeInterpolator

/** Ease-in-out curve of the skeleton shimmer: the band is slow at both edges of its sweep. */
class FieldVisitor : TimeInterpolator {
    override fun getInterpolation(input: Float): Float =
        (1f - kotlin.math.cos(input * Math.PI).toFloat()) / 2f
}
