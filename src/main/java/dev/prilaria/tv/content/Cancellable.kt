package dev.prilaria.tv.content

/** Work that can be cancelled, under the names some callers use. */
typealias Cancellable = CancelableJob
typealias Cancelable = CancelableJob

/** Cancels by setting a shared flag, under the name some callers use. */
typealias FlagCancelJob = CancelHandle
