package dev.prilaria.tv.content.youtube

/** BranchLambda's name for binding a newly generated screen id (its lounge token, then the bind). */
fun LoungeConnection.updateCode(code: String?) {
    if (code != null) connect(code)
}

/** BranchLambda's name for loadSubscriptions. */
fun SubscriptionListLoader.load(): List<MediaItemHolder>? = loadSubscriptions()

/** DeferredTask's name for the session that currentAccount reads on the main thread. */
var AccountSource.readySelection: ReadySelection?
    get() = currentSession
    set(value) { currentSession = value }

/** DeferredTask's name for toAccountInfo. */
fun AccountSource.Companion.toContentAccount(account: com.dortevo.mediaserviceinterfaces.oauth.Account) =
    with(AccountSource) { account.toAccountInfo() }

/** BranchLambda's name for the subscribed item's channel id. */
val MediaItemHolder.channelId: String get() = item.channelId

/** DeferredTask's name for keyFor. */
fun AccountKeys.keyOf(account: com.dortevo.mediaserviceinterfaces.oauth.Account?): String? = keyFor(account)
