/*
 * One page of items with an optional continuation token.
 */
package dev.prilaria.tv.content

class ItemPage(val items: List<*>, val continuationToken: String?)
