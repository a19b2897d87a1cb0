// Stands in for media3-session's session result as the sequenced-future copy completes futures with
// it: a result code.
package app.dispatch2;

public class TaskBatch {
    public final int resultCode;

    public TaskBatch(int resultCode) {
        this.resultCode = resultCode;
    }
}
