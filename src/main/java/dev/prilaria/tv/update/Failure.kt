package dev.prilaria.tv.update


/** Update state with an error [text] and the [retry] action. */
data class Failure(val text: String, val retry: () -> Any?) : UpdateState
