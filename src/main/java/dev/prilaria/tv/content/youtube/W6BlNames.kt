package dev.prilaria.tv.content.youtube

/*
 * DeferredTask's account wait reads the per-service StreamToken (AccountSource.accountCache): the
 * expected account list is its token, the settled signed-in flag isValid, the wait's start
 * lastRefreshed (-1 while no wait runs) and the next snapshot read expiresAt.
 */
var StreamToken.expected: SelectionState?
    get() = token
    set(value) { token = value }
var StreamToken.signedIn: Boolean
    get() = isValid
    set(value) { isValid = value }
var StreamToken.waitStartedAt: Long
    get() = lastRefreshed
    set(value) { lastRefreshed = value }
var StreamToken.nextCheckAt: Long
    get() = expiresAt
    set(value) { expiresAt = value }

/** DeferredTask's names for a SelectionState's account count, selected flag and selected key. */
val SelectionState.accountCount: Int get() = count
val SelectionState.signedIn: Boolean get() = hasSelected
val SelectionState.key: String? get() = owner

/** DeferredTask's name for parsing an account-list document into its SelectionState. */
fun AccountKeys.parseSnapshot(raw: String?): SelectionState = YouTubeResponseParser.parseAccountList(raw)

/** BranchLambda kind 23's refresh: runs [block] for [owner] under the sign-in checks of callAuthorized. */
fun <T> YouTubeHistoryService.fetch(owner: String?, token: CancellationToken?, block: () -> T): T =
    callAuthorized(owner, token, block)
