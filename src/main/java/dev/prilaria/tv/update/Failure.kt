package dev.prilaria.tv.update

import functions.Supplier

/** Update state with an error [text] and the [retry] action. */
data class Failure(val text: String, val retry: Supplier) : UpdateState
