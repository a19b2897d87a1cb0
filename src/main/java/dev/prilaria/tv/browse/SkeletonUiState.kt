// ActionDispatcher's name (case 19) for the detail page's failed state, the one that shows the retry view.
package dev.prilaria.tv.browse

typealias SkeletonUiState = SourceHolder
