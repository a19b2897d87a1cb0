/*
 * The rail's expansion as an animated fraction (AnimatorUpdateHandler kind 1): the rail shows its
 * labels from halfway on.
 */
package dev.prilaria.tv.shell

var NavRail.expandProgress: Float
    get() = if (expanded) 1f else 0f
    set(value) {
        expanded = value >= 0.5f
    }

fun NavRail.applyProgress(progress: Float) = applyExpanded(progress >= 0.5f)
