// Stands in for okhttp's internal task that writes a degraded ping on an Http2Connection, as
// TimeoutTask's stream-timeout copy builds it (connection, then the connection name as arguments).
package h8;

public class k_2 implements Runnable {
    private final s_2 connection;
    private final Object[] args;

    public k_2(s_2 connection, Object[] args) {
        this.connection = connection;
        this.args = args;
    }

    @Override
    public void run() {
        connection.writePing();
    }
}
