/*
 * The home page's podcasts tab loads through ContentFeedLoader kind 2 (the podcasts destination),
 * under the name the root page loader builds it by.
 */
package dev.prilaria.tv.content.youtube

typealias ChannelAboutController = ContentFeedLoader
