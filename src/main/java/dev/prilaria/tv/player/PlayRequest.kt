/*
 * MainActivity's name for a play request, which BrowsePresenter.java holds (queue, autoplay, start
 * position, details, tag).
 */
package dev.prilaria.tv.player

typealias PlayRequest = BrowsePresenter
