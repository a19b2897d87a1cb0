package dev.prilaria.tv.settings

/** Applies the new value of a set-valued setting, read from [next] when the change is made. */
class SettingsController(private val apply: (Set<*>) -> Unit) {
    fun update(next: () -> Set<*>) = apply(next())
}
