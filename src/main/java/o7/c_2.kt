// The shortened name several files use for lambdas.BranchLambda (same kinds: 6 grid focus, 7 request
// cache, 8 channel tabs, 26 lounge code).
package o7

typealias c_2 = lambdas.BranchLambda
