/*
 * Holds a position, a span and an Function0 value, all final and set once in the constructor.
 */
package dev.prilaria.tv.browse;

import kotlin.jvm.functions.Function0;

public final class SpanItem
{
    public final int position;
    public final int span;
    public final Function0 factory;
    
    /** The row's label string id, as the card menu reads it. */
    public int getLabel() {
        return position;
    }

    /** The row's icon drawable id. */
    public int getIcon() {
        return span;
    }

    public SpanItem(final int position, final int span, final Function0 factory) {
        this.position = position;
        this.span = span;
        this.factory = factory;
    }
}
