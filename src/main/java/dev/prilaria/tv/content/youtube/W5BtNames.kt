/* Names that the account pages call on AccountSource, joined to its existing members. */
package dev.prilaria.tv.content.youtube

// Account pages hand handlers typed (Any?) -> Any? and suppliers that may answer null.
fun AccountSource.Companion.fetchAccountsAsync(callback: (Result<Any>) -> Any?, supplier: () -> Any?) =
    fetchAccountsAsync({ r: Result<Any> -> callback(r); Unit }, { supplier() as Any })

// A missing history page carries neither token, which flagFor answers with null.
fun YouTubeHistoryService.Companion.resolveOrder(keys: NodeKeys?): Boolean? = keys?.let { flagFor(it) }

// The get_panel read hands the response text; the engagement-panel parser reads it.
fun YouTubeResponseParser.parsePanel(body: String, owner: String) = parseEngagementPanel(java.io.StringReader(body), owner)
