/*
 * Supplier that counts one more reconnect attempt on a LoungeSession and then asks the
 * LoungeConnection to reconnect; every kind value takes the same path. From the second counted
 * attempt on, the session's screenId is cleared before reconnecting.
 */
package dev.prilaria.tv.content.youtube;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ReleaseTask implements Function0 {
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
                int i = loungeSession.getRetryCount() + 1;
                loungeSession.setRetryCount(i);
                if (i >= 2) {
                    loungeSession.setScreenId(null);
                }
                this.releaser.reconnect();
                return Unit.INSTANCE;
            }
            case 0: {
                LoungeSession session = this.state;
                int j = session.getRetryCount() + 1;
                session.setRetryCount(j);
                if (j >= 2) {
                    session.setScreenId(null);
                }
                this.releaser.reconnect();
                return Unit.INSTANCE;
            }
        }
    }
}
