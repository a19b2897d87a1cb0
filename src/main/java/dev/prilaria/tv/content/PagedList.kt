package dev.prilaria.tv.content

/** The paged list controller under the name some callers use. */
typealias PagedList = PagingController
