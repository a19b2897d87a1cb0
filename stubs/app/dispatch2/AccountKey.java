// Stands in for media3-session's controller task that runs with the mapped controller and the
// request's sequence number.
package app.dispatch2;

public interface AccountKey {
    void execute(b3.x_2 controller, int sequence);
}
