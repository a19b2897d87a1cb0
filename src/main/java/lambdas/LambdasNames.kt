/*
 * Names that callers in other files use for members and classes of this package, each joined to
 * the member or class that does that work.
 */
package lambdas

import dev.prilaria.tv.content.youtube.CancelFlag
import dev.prilaria.tv.content.youtube.LoaderRequests
import support.MainThreadLoader

/* Names that BranchLambda calls on other areas' classes, joined to the member that does the work. */
/** A playlist write on the shared loader (BranchLambda kind 15): [task] runs off the main thread and [done] gets its Result. */
fun MainThreadLoader.write(done: Function1<*, *>, task: () -> Any?): CancelFlag = LoaderRequests(this).perform(done, task)
