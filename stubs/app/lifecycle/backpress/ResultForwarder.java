// Stands in for androidx.activity's task that hands a back-dispatch owner to the activity it was
// created for, on the activity's handler.
package app.lifecycle.backpress;

public final class ResultForwarder implements Runnable {
    public final Object owner;
    public final ResultCallbackHolder holder;
    public Object delivered;

    public ResultForwarder(Object owner, ResultCallbackHolder holder) {
        this.owner = owner;
        this.holder = holder;
    }

    @Override
    public void run() {
        delivered = owner;
    }
}
