/* Names that browse's pages and callbacks call on content.youtube classes, joined to their existing members. */
package dev.prilaria.tv.content.youtube

import dev.prilaria.tv.ActionDispatcher
import dev.prilaria.tv.LambdaDispatcher
import dev.prilaria.tv.content.BrowseService
import dev.prilaria.tv.content.Cancellable
import dev.prilaria.tv.content.Owner
import support.MainThreadLoader

/** Runs [work] on the loader's worker and posts its Result (a thrown error as a failure) to [done]. */
fun MainThreadLoader.enqueue(done: Function1<*, *>, work: () -> Any?) = runAsyncSupplier(resultCallback(done), work)

/** [enqueue] as the channel About sheet starts its load. */
fun MainThreadLoader.createChannelPage(done: Function1<*, *>, work: () -> Any?) = enqueue(done, work)

/** The next page of a "next" feed (comments, replies) behind [token]: ContentTask's continuation mode. */
fun ContentRepository.fetchContinuation(token: String): Any = ContentTask(this, token, 5).invoke()

/**
 * Starts a card's storyboard preview for [video]: LambdaDispatcher kind 2, the reference to this
 * method, joins the video's prefetched stream lookup and hands the result to [callback]; the value
 * is the lookup's cancel handle.
 */
fun YouTubeContentRepository.previewStoryboard(video: Any?, callback: Any?): Any? =
    LambdaDispatcher(
        2, this, YouTubeContentRepository::class.java, "previewStoryboard",
        "previewStoryboard(Ldev/prilaria/tv/content/Video;Lkotlin/jvm/functions/Function1;)Ldev/prilaria/tv/content/CancelableJob;", 2,
    ).invoke(video, callback)

private val subscriptionServices = java.util.WeakHashMap<YouTubeContentRepository, BrowseService>()
private val serviceOwners = java.util.WeakHashMap<BrowseService, ActionDispatcher>()

/**
 * The subscriptions feed as the subscriptions page and the root callbacks that finish its load
 * (ActionDispatchLambda kind 5, ActionLambda2 kind 8) read it: one BrowseService per repository
 * over the subscription owner and the subscriptions repository's list load, the same two
 * references the repository builds its SubscriptionDirectory from. Signed out, the retry a load
 * hands the sign-in prompt runs on the main thread.
 */
val YouTubeContentRepository.subscriptionService: BrowseService
    get() = synchronized(subscriptionServices) {
        subscriptionServices.getOrPut(this) {
            val owners = ActionDispatcher(
                0, this, YouTubeContentRepository::class.java, "subscriptionOwner",
                "subscriptionOwner()Ldev/prilaria/tv/content/SubscriptionDirectory\$Owner;", 22,
            )
            val loader = LambdaDispatcher(
                2, subscriptionsRepository, SubscriptionsRepository::class.java, "subscriptions",
                "subscriptions(Ldev/prilaria/tv/content/SubscriptionDirectory\$Owner;Lkotlin/jvm/functions/Function1;)Ldev/prilaria/tv/content/Cancellable;",
                7,
            )
            BrowseService(owners, { retry: Runnable -> handler.post(retry) }, loader).also { serviceOwners[it] = owners }
        }
    }

/** The owner signed in now, whom a load started now is for (null when signed out). */
fun BrowseService.requestFactory(): Owner? = synchronized(subscriptionServices) { serviceOwners[this] }?.invoke() as Owner?

/** Starts (or joins) the current owner's subscription list load; [listener] gets its Result. */
fun BrowseService.fetch(listener: (Result<Any?>) -> Unit): Cancellable = subscribe(listener)
