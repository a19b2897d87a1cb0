/*
 * Holds a position, a span and an e7.a_2 value, all final and set once in the constructor.
 */
package dev.prilaria.tv.browse;

public final class SpanItem
{
    public final int position;
    public final int span;
    public final e7.a_2 factory;
    
    public SpanItem(final int position, final int span, final e7.a_2 factory) {
        this.position = position;
        this.span = span;
        this.factory = factory;
    }
}
