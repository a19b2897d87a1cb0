// The name BranchLambda kind 7 uses for ComponentHolder kind 9, the video-list request cache that
// ComponentHolder.cacheVideoList fills and hands to that branch.
package cache

typealias RequestCache = app.dispatch.ComponentHolder
