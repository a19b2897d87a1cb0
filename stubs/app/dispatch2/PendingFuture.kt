// The name the dispatch copies use for a pending sequenced future (b3.u2_2).
package app.dispatch2

typealias PendingFuture = b3.u2_2
