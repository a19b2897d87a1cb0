/*
 * ContentItem whose key, returned by getKey, is fixed at construction alongside an ItemPage
 * source.
 */
package dev.prilaria.tv.content;

public final class ResolvedContent extends ContentItem {
    public final String key;
    public final ItemPage source;
    
    public ResolvedContent(String key, ItemPage source) {
        this.key = key;
        this.source = source;
    }
    
    @Override
    public final String getKey() {
        return this.key;
    }
}
