// Stands in for the media3-session connection request a pending controller holds until it is
// accepted or released.
package app.dispatch2;

public class LookupAttempts {
    public boolean released;
}
