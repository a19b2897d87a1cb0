/*
 * Common base for spans, letting callers read where any span starts.
 */
package dev.prilaria.tv.content;

public abstract class SpanBase {
    public abstract int getStart();
}
