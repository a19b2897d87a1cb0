package dev.prilaria.tv.update

/** Update state that follows the given [release]. */
data class Following(val release: ReleaseInfo) : UpdateState
