// Stands in for the shortened media3 exception thrown when an entry cannot be read.
package s0;

public final class q_2 extends Exception {
    public q_2(String message) {
        super(message);
    }
}
