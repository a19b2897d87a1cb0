// The shortened name the dispatch copy uses for a one-argument Kotlin function.
package app.functions

typealias ValueCallback<T> = (T) -> Any?
