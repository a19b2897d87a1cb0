/*
 * A reflective property reference to TabEntry.shown, whose get casts the receiver and reads the
 * flag.
 */
package dev.prilaria.tv.settings

import kotlin.jvm.internal.PropertyReference1Impl

/** Reflection handle for [TabEntry.shown]. */
object ShownPropertyReference : PropertyReference1Impl(TabEntry::class.java, "shown", "getShown()Z", 0) {
    override fun get(receiver: Any?): Any? = (receiver as TabEntry).shown
}
