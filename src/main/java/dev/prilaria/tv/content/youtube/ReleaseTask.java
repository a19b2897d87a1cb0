/*
 * Supplier that counts one more reconnect attempt on a LoungeSession and then asks the
 * LoungeConnection to reconnect; every kind value takes the same path. From the second counted
 * attempt on, the session's screenId is cleared before reconnecting.
 */
package dev.prilaria.tv.content.youtube;

import core.Unit;
import functions.Supplier;

public final class ReleaseTask implements Supplier {
    public final int kind;
    public final LoungeSession state;
    public final LoungeConnection releaser;

    public ReleaseTask(LoungeSession session, LoungeConnection connection, int kind) {
        this.kind = kind;
        this.state = session;
        this.releaser = connection;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            default: {
                LoungeSession loungeSession = this.state;
                // Example: retryCount 0 becomes 1 and screenId is kept; the next run makes it 2
                // and sets screenId to null, as does every later run, since the counter is never
                // lowered here.
                int i = loungeSession.retryCount + 1;
                loungeSession.retryCount = i;
                if (i >= 2) {
                    loungeSession.screenId = null;
                }
                this.releaser.reconnect2();
                return Unit.INSTANCE;
            }
            case 0: {
                LoungeSession session = this.state;
                int j = session.retryCount + 1;
                session.retryCount = j;
                if (j >= 2) {
                    session.screenId = null;
                }
                this.releaser.reconnect2();
                return Unit.INSTANCE;
            }
        }
    }
}
