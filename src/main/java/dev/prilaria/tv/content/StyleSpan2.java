/*
 * Text style span from start to end carrying bold, italic and strike flags; it reports its start
 * through SpanBase and is compared and hashed on all five fields.
 */
package dev.prilaria.tv.content;

public final class StyleSpan2 extends SpanBase {
    public final int start;
    public final int end;
    public final boolean bold;
    public final boolean italic;
    public final boolean strike;

    public StyleSpan2(int start, int end, boolean bold, boolean italic, boolean strike) {
        this.start = start;
        this.end = end;
        this.bold = bold;
        this.italic = italic;
        this.strike = strike;
    }

    @Override // dev.prilaria.tv.content.SpanBase
    public final int getStart() {
        return this.start;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // Folds the fields in the order start, end, bold, italic, strike with multiplier 31, each
        // boolean counting 1231 or 1237. With start 1, end 2 and all flags false: 33*31=1023, plus
        // 1237 gives 2260, then 2260*31+1237=71297, then 71297*31+1237=2211444.
        return (((((this.bold ? 1231 : 1237) + (((this.start * 31) + this.end) * 31)) * 31) + (this.italic ? 1231 : 1237)) * 31) + (this.strike ? 1231 : 1237);
    }

    @Override // java.lang.Object
    public final String toString() {
        StringBuilder sb = new StringBuilder("Style(start=").append(this.start).append(", end=").append(this.end).append(", bold=");
        sb.append(this.bold);
        sb.append(", italic=");
        sb.append(this.italic);
        sb.append(", strike=");
        sb.append(this.strike);
        sb.append(")");
        return sb.toString();
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof StyleSpan2)) {
            return false;
        }
        StyleSpan2 styleSpan2 = (StyleSpan2) obj;
        // Equal only when all five fields match, which keeps equals consistent with hashCode.
        if (this.start != styleSpan2.start || this.end != styleSpan2.end || this.bold != styleSpan2.bold || this.italic != styleSpan2.italic || this.strike != styleSpan2.strike) {
            return false;
        }
        return true;
    }
}
