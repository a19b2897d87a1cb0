/*
 * Snapshots the result registry of the wrapped holder into a new Bundle on every saveState() call.
 */
package app.lifecycle.backpress;

import android.os.Bundle;

import java.util.ArrayList;

public final class ActivityStateSaver implements androidx.savedstate.SavedStateRegistry.SavedStateProvider {

    public final ResultCallbackHolder activity;

    public ActivityStateSaver(ResultCallbackHolder activity) {
        this.activity = activity;
    }

    @Override
    public final Bundle saveState() {
        Bundle outState = new Bundle();
        FieldVisitor registry = activity.resultRegistry;
        // Request codes and keys are read from the same map one after the other, so position i in
        // both lists describes one registration; pending results are copied into a fresh Bundle.
        outState.putIntegerArrayList("KEY_COMPONENT_ACTIVITY_REGISTERED_RCS", new ArrayList<>(registry.registeredRequestCodes.values()));
        outState.putStringArrayList("KEY_COMPONENT_ACTIVITY_REGISTERED_KEYS", new ArrayList<>(registry.registeredRequestCodes.keySet()));
        outState.putStringArrayList("KEY_COMPONENT_ACTIVITY_LAUNCHED_KEYS", new ArrayList<>(registry.launchedKeys));
        outState.putBundle("KEY_COMPONENT_ACTIVITY_PENDING_RESULT", new Bundle(registry.pendingResults));
        return outState;
    }

}
