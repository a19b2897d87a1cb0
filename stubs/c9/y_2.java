// Stands in for JsonPath's CharacterIndex as the compiler copy in PathParser reads it, with its
// fields open: position l, end position m and text n.
package c9;

public final class y_2 {
    public final CharSequence n;
    public int l;
    public int m;

    public y_2(CharSequence text) {
        this.n = text;
        this.l = 0;
        this.m = text.length() - 1;
    }

    /** Trims blanks at both ends. */
    public y_2 E() {
        D();
        while (h(m) && l < m && n.charAt(m) == ' ') {
            m--;
        }
        return this;
    }

    /** Skips blanks at the position. */
    public y_2 D() {
        while (h(l) && l < m && n.charAt(l) == ' ') {
            l++;
        }
        return this;
    }

    public char d() {
        return n.charAt(l);
    }

    public boolean e(char c) {
        return n.charAt(l) == c;
    }

    /** Whether the position is at or past the last character. */
    public boolean f() {
        return l >= m;
    }

    public boolean h(int index) {
        return index >= 0 && index <= m;
    }

    public int i(int count) {
        l += count;
        return l;
    }

    /** Index of the close character matching the open one at start, or -1; quotes are skipped when asked. */
    public int j(int start, char open, char close, boolean skipStrings) {
        int depth = 1;
        int read = start + 1;
        char quote = 0;
        while (h(read)) {
            char c = n.charAt(read);
            if (quote != 0) {
                if (c == quote && n.charAt(read - 1) != '\\') {
                    quote = 0;
                }
            } else if (skipStrings && (c == '\'' || c == '"')) {
                quote = c;
            } else if (c == open) {
                depth++;
            } else if (c == close) {
                depth--;
                if (depth == 0) {
                    return read;
                }
            }
            read++;
        }
        return -1;
    }

    /** Index of the next c from start on, or -1. */
    public int k(char c, int start) {
        int read = start;
        while (!m(read)) {
            if (n.charAt(read) == c) {
                return read;
            }
            read++;
        }
        return -1;
    }

    public boolean m(int index) {
        return !h(index);
    }

    public boolean n(char c) {
        return n.charAt(m) == c;
    }

    /** The first non-blank character after start, or a blank when there is none. */
    public char p(int start) {
        int read = start + 1;
        while (!m(read) && n.charAt(read) == ' ') {
            read++;
        }
        return m(read) ? ' ' : n.charAt(read);
    }

    /** Whether the first non-blank character after start is c. */
    public boolean q(char c, int start) {
        int read = start + 1;
        while (!m(read) && n.charAt(read) == ' ') {
            read++;
        }
        return !m(read) && n.charAt(read) == c;
    }

    @Override
    public String toString() {
        return n.toString();
    }
}
