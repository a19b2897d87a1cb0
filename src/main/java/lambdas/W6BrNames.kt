/* Names that BranchLambda calls on other areas' classes, joined to the member that does the work. */
package lambdas

import dev.prilaria.tv.content.youtube.CancelFlag
import dev.prilaria.tv.content.youtube.LoaderRequests
import support.MainThreadLoader

/** A playlist write on the shared loader (BranchLambda kind 15): [task] runs off the main thread and [done] gets its Result. */
fun MainThreadLoader.write(done: Function1<*, *>, task: () -> Any?): CancelFlag = LoaderRequests(this).perform(done, task)
