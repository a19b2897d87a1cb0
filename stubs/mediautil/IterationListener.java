// Stands in for media3's ListenerSet.IterationFinishedEvent as MultiTypeCallback implements it:
// called per listener with the flags of the events just sent.
package mediautil;

import androidx.media3.common.FlagSet;

public interface IterationListener {
    void onIterationFinished(Object listener, FlagSet flags);
}
