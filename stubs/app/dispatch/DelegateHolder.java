// Stands in for the holder whose current delegate a state copy reads at call time.
package app.dispatch;

public class DelegateHolder {
    public Object delegate;
}
