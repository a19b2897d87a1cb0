/* The image-URL sizing helpers, under the name BitmapLoadTask uses: YoutubeJsonHelper. */
package dev.prilaria.tv.content.youtube

typealias ImageUrls = YoutubeJsonHelper
