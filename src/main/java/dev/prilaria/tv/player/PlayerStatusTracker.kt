// ActionLambda's name (its last branch, built by MenuBuilder.observeVideo as kind 9) for MenuBuilder.
package dev.prilaria.tv.player

typealias PlayerStatusTracker = MenuBuilder
