// Stands in for the one-argument callback the dispatch copy hands a result to: a Kotlin function of one argument.
package app.function

typealias ValueCallback = (Any?) -> Any?
