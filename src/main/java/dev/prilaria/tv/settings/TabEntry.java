/*
 * A value type that pairs a tab with a shown flag; equality, hashing and text all use both fields.
 */
package dev.prilaria.tv.settings;

import dev.prilaria.tv.content.ContentCategory;

/**
 * Pairs a {@link ContentCategory} tab with whether it is shown.
 */
public final class TabEntry {

    public final ContentCategory tab;
    public final boolean shown;

    public TabEntry(ContentCategory tab, boolean shown) {
        this.tab = tab;
        this.shown = shown;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TabEntry)) {
            return false;
        }
        TabEntry other = (TabEntry) o;
        // Tabs are compared by reference, not with equals.
        if (tab != other.tab) {
            return false;
        }
        return shown == other.shown;
    }

    @Override
    public final int hashCode() {
        // 1231 and 1237 are the values Boolean.hashCode uses. For shown true, the result is
        // tab.hashCode() * 31 + 1231.
        return tab.hashCode() * 31 + (shown ? 1231 : 1237);
    }

    @Override
    public final String toString() {
        return "Entry(tab=" + tab + ", shown=" + shown + ")";
    }
}
