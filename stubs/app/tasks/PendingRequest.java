// Stands in for the media3-session record of a controller whose connection is being decided.
package app.tasks;

import app.dispatch2.BinderToken;
import app.dispatch2.ClickDispatcher;
import app.dispatch2.ControllerRecord;
import app.dispatch2.LookupAttempts;

public final class PendingRequest {
    public ControllerRecord record;
    public BinderToken token;
    public ClickDispatcher dispatcher;
    public LookupAttempts attempts;
}
