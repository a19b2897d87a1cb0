// The name the dispatch copies use for the controller info of the session registry (b3.x_2).
package app.dispatch2

typealias KeyEventTarget = b3.x_2
