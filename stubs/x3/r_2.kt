// Stands in for Guava's internal DirectExecutor under the shortened name: runs each task at once
// on the calling thread.
package x3

object r_2 : java.util.concurrent.Executor {
    override fun execute(command: Runnable) = command.run()
}
