/*
 * Holds a finished flag and an attempt count, starting at false and 0.
 */
package dev.prilaria.tv.content;

public final class RetryState {
    public boolean finished;
    public int attempts;

    /** The attempt count under the name the player reads. */
    public int getValue() {
        return attempts;
    }
}
