// The shortened name the await copies use for the Kotlin continuation they resume.
package e9

typealias Callback = kotlin.coroutines.Continuation<Any?>
