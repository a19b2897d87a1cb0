// Stands in for the library handle type that app.activity.state.StateHolder keeps beside its items
// (an androidx.activity non-configuration holder copy); nothing in the app reads it.
package app.activity.handle;

public class StateHandle {
}
