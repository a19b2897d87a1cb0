/* Names MainActivity gives to members of the repository's classes. */
package dev.prilaria.tv.content.youtube

import com.dortevo.mediaserviceinterfaces.SignInService

/** The settings page's sign-out: removes the selected account. */
fun AccountSource.signOut() {
    val service = accountService.get() as SignInService
    service.selectedAccount?.let { service.removeAccount(it) }
}

/** MainActivity's name for the DeArrow branding cache, whose listeners hear of each resolved video id. */
val YouTubeContentRepository.branding: dev.prilaria.tv.content.SessionCache
    get() = deArrowService
