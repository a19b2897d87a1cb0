/*
 * Immutable pair of a raw item list and a nextToken, both stored as given with no copy or null
 * check.
 */
package dev.prilaria.tv.content.youtube;

import java.util.List;

/** Holds a list of items and a {@code nextToken}. */
public final class UpdateState {
    public final List items;
    public final String nextToken;

    public UpdateState(List items, String nextToken) {
        this.items = items;
        this.nextToken = nextToken;
    }
}
