/*
 * BrowseService under the name the feed callbacks check a result's owner against (ActionLambda2
 * kind 8): a result for an owner other than the current one is replaced by the stale result.
 */
package dev.prilaria.tv.content

typealias OwnerGuard = BrowseService
