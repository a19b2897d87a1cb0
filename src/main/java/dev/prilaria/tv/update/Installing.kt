package dev.prilaria.tv.update

/** Update state while [release] is being installed. */
data class Installing(val release: ReleaseInfo) : UpdateState
