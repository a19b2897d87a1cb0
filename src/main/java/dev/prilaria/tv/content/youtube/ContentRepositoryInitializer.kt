/*
 * Builds, on first read, the parts of the media repository that call back into it: kind 1 is the
 * home feed's pager, which continues groups through the repository's content service and maps
 * their items with the repository's video mapper, with the signed-in account's feedback.
 */
package dev.prilaria.tv.content.youtube

class ContentRepositoryInitializer(val repository: MediaItemRepository, val kind: Int) : () -> Any? {
    override fun invoke(): Any? = RecommendedFeed(
        GroupFunction(repository, 1),
        DelegatingFunction(
            1, repository.tokenProvider, VideoMapper::class.java, "toEntry",
            "toEntry(Ljava/lang/Object;Lcom/dortevo/mediaserviceinterfaces/data/MediaItem;)Ldev/prilaria/tv/content/Video;", 2,
        ),
    )
}
