/*
 * Source that wraps a single ErrorKind value, fixed at construction.
 */
package dev.prilaria.tv.browse;

public final class SourceHolder implements Source {
    public final dev.prilaria.tv.content.ErrorKind source;
    public SourceHolder(dev.prilaria.tv.content.ErrorKind source) {
        this.source = source;
    }
}
