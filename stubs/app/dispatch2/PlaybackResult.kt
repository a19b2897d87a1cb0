// The name the dispatch copies use for a controller's record in the session registry (b3.j_2).
package app.dispatch2

typealias PlaybackResult = b3.j_2
