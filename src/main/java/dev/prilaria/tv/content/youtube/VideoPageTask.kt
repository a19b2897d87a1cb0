/*
 * The next page of a video's related list (kind 0: the viewer-scoped loader, the video id and the
 * continuation key): PageLoaderFunction under the name the detail page's loader builds it by.
 */
package dev.prilaria.tv.content.youtube

typealias VideoPageTask = PageLoaderFunction
