/*
 * Mutable pair of an item array and a StateHandle, both public.
 */
package app.activity.state;

import app.activity.handle.StateHandle;

public final class StateHolder {

    public Object[] items;
    public StateHandle handle;

}
