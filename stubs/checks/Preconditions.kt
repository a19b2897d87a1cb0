// Stands in for the helpers the switch-task copy calls under this name: Guava's Futures.getDone
// (the value of a finished future) and a session request submitted against a player state.
package checks

import app.dispatch2.SessionRequest
import com.google.common.util.concurrent.Futures
import java.util.concurrent.Future

object Preconditions {
    @JvmStatic
    fun getNow(future: Future<*>): Any? = Futures.getDone(future)

    @JvmStatic
    fun submit(playerState: Any?, request: SessionRequest) = request.submit(playerState)
}
