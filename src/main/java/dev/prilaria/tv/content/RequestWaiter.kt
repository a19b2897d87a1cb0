package dev.prilaria.tv.content

/** A waiter on a shared stream request (result and error handlers), under the name some callers use. */
typealias RequestWaiter = PairedSource
