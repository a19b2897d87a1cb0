/*
 * ContentItem with a fixed key, returned by getKey, and an ItemPage source; both are set once.
 */
package dev.prilaria.tv.content;

public final class RemoteContent extends ContentItem {
    public final String key;
    public final ItemPage source;
    
    public RemoteContent(String key, ItemPage source) {
        this.key = key;
        this.source = source;
    }
    
    @Override
    public final String getKey() {
        return this.key;
    }
}
