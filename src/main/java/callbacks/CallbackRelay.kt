// The name DispatchLambda2 builds lambdas.BranchLambda by (kind 8: a channel's tabs to its page).
package callbacks

typealias CallbackRelay = lambdas.BranchLambda
