/*
 * A channel page's subscription controller under the name the subscription-change listener it
 * registers (DispatchLambda2 kind 6) casts it by.
 */
package dev.prilaria.tv.browse

typealias MetadataOwner = ChannelSubscribeController
