// The name the dispatch copies use for a controller's sequenced-future manager (b3.v2_2).
package app.dispatch2

typealias SequenceQueue = b3.v2_2
