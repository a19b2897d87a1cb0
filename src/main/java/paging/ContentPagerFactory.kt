/*
 * The shared main-thread loader under the name the media repositories take it by.
 */
package paging

typealias ContentPagerFactory = support.MainThreadLoader
