package functions

/** The one-argument callback the loaders hand their result to (a Kotlin function). */
typealias ValueCallback = (Any?) -> Any?
