// The numbered JSON selectors that YouTubeParseFunction names ItemSelector are ResultMapper's kinds.
package selectors

import app.mapping.ResultMapper

typealias ItemSelector = ResultMapper<Any?>
