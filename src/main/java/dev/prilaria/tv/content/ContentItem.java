/*
 * Base type for content entries; each subclass supplies its key.
 */
package dev.prilaria.tv.content;

public abstract class ContentItem
{
    public abstract String getKey();
}
