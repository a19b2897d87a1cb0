/*
 * Single-method interface for work that can be cancelled.
 */
package dev.prilaria.tv.content;

public interface CancelableJob {
    void cancel();
}
