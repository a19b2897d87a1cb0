// BrowseService's sign-in request: it is handed the task to run once the sign-in completes.
package dev.prilaria.tv.content.youtube

typealias SignInPrompt = (Runnable) -> Any?
