// The shortened name the dispatch copies use for kotlin.Pair.
package app.core

typealias ContentKey<A, B> = Pair<A, B>
