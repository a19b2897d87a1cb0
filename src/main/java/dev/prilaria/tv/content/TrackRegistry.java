/*
 * Keeps the given HashSet and BranchLambda by reference; the constructor does not copy them.
 */
package dev.prilaria.tv.content;

import java.util.HashSet;

public final class TrackRegistry {
    public final HashSet entries;
    public final lambdas.BranchLambda config;

    public TrackRegistry(HashSet entries, lambdas.BranchLambda config) {
        this.entries = entries;
        this.config = config;
    }
}
