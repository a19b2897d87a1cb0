// Stands in for Guava's Ascii.equalsIgnoreCase as the header copy calls it.
package app.text;

import com.google.common.base.Ascii;

public final class TextMatch {
    private TextMatch() {
    }

    public static boolean sameIgnoringCase(CharSequence a, CharSequence b) {
        return a != null && b != null && Ascii.equalsIgnoreCase(a, b);
    }
}
