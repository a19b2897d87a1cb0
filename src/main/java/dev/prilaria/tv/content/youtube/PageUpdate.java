/*
 * One poll result: ResultHandler sends item to the player, stores token as the next continuation
 * and waits delayMs milliseconds before polling again. A null token ends polling.
 */
package dev.prilaria.tv.content.youtube;

import dev.prilaria.tv.content.FilterOptions;

/** A page result: the item, the next token, and the delay before the next poll. */
public final class PageUpdate {
    public final FilterOptions item;
    public final String token;
    public final long delayMs;

    public PageUpdate(FilterOptions item, String token, long delayMs) {
        this.item = item;
        this.token = token;
        this.delayMs = delayMs;
    }
}
