package dev.prilaria.tv

/** DeferredTask's name for calling the account-list provider (AccountSource.tokenProvider). */
fun ActionDispatcher.read(): Any? = invoke()
