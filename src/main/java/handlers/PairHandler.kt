// The name BranchLambda kind 8 uses for e9.PathParser in its row-focus role: the tab controller and
// the channel page both hear which row view gained focus.
package handlers

typealias PairHandler = e9.PathParser
