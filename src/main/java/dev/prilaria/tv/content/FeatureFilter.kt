package dev.prilaria.tv.content

/** A search feature filter under the name some callers use. */
typealias FeatureFilter = SearchFilter.Feature
