// Stands in for androidx.activity's ComponentActivity as the result-registry copies read it: the
// handler results are posted on and the activity's result registry.
package app.lifecycle.backpress;

import android.os.Handler;

public class ResultCallbackHolder {
    public final Handler dispatcher;
    public final FieldVisitor resultRegistry = new FieldVisitor();

    public ResultCallbackHolder(Handler dispatcher) {
        this.dispatcher = dispatcher;
    }
}
