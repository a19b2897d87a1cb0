/*
 * Builds multi-key orderings. Each kind first asks its delegate and only falls back to its own
 * field when the delegate returns 0. Kinds 1, 4 and 5 expect another ChainedComparator as the
 * delegate, so longer chains are built by nesting instances. Kind 2 uses a HashMap of video ids
 * instead of a comparator.
 */
package dev.prilaria.tv.player;

import java.util.Comparator;
import java.util.HashMap;

import dev.prilaria.tv.content.Video;

/** Comparators that fall back to a further key when the delegate reports a tie. */
public final class ChainedComparator implements Comparator {
    public final Object delegate;
    public final int kind;

    /**
     * The driver must match the cast in the chosen case: a PlayerComparator for 0, 3 and the
     * default case, a ChainedComparator for 1, 4 and 5, and a HashMap for 2. A mismatch throws
     * ClassCastException on the first compare.
     */
    public ChainedComparator(int kind, Object driver) {
        this.kind = kind;
        this.delegate = driver;
    }

    @Override
    public final int compare(Object a, Object b) {
        switch (kind) {
            case 0:
                int c = ((PlayerComparator) delegate).compare(a, b);
                if (c != 0) return c;
                AudioVoice va = (AudioVoice) a, vb = (AudioVoice) b;
                // A null language becomes the empty string, so this tie-breaker never passes null.
                String la = (va.language == null) ? "" : va.language;
                String lb = (vb.language == null) ? "" : vb.language;
                return kotlin.comparisons.ComparisonsKt.compareValues(la, lb);
            case 1:
                int ca = ((ChainedComparator) delegate).compare(a, b);
                if (ca != 0) return ca;
                return kotlin.comparisons.ComparisonsKt.compareValues(((AudioVoice) a).kind, ((AudioVoice) b).kind);
            case 2:
                // Videos missing from the rank map sort last.
                Video va2 = (Video) a;
                HashMap rank = (HashMap) delegate;
                Integer ra = (Integer) rank.get(va2.getId());
                // For ranks {v1=0} with v2 absent, the values passed on are 0 and 2147483647.
                int ra2 = (ra != null) ? ra : Integer.MAX_VALUE;
                Integer rb2 = (Integer) rank.get(((Video) b).getId());
                int rb3 = (rb2 != null) ? rb2 : Integer.MAX_VALUE;
                return kotlin.comparisons.ComparisonsKt.compareValues(ra2, rb3);
            case 3:
                int cb = ((PlayerComparator) delegate).compare(a, b);
                if (cb != 0) return cb;
                VideoQuality qa = (VideoQuality) a, qb = (VideoQuality) b;
                // b's hdr goes first, matching the reversed height key that this chain extends.
                return kotlin.comparisons.ComparisonsKt.compareValues(qb.hdr, qa.hdr);
            case 4:
                int cc = ((ChainedComparator) delegate).compare(a, b);
                if (cc != 0) return cc;
                // Frame rate is the next tie-breaker after HDR, again with b first.
                return kotlin.comparisons.ComparisonsKt.compareValues(((VideoQuality) b).fpsHundredths, ((VideoQuality) a).fpsHundredths);
            case 5:
                int cd = ((ChainedComparator) delegate).compare(a, b);
                if (cd != 0) return cd;
                // Bitrate is the last video-quality key, again with b first.
                return kotlin.comparisons.ComparisonsKt.compareValues(((VideoQuality) b).bitrateKbps, ((VideoQuality) a).bitrateKbps);
            default:
                int ce = ((PlayerComparator) delegate).compare(a, b);
                if (ce != 0) return ce;
                // Display modes are read from the first of each Pair, while PlayerComparator kind
                // 2 reads the second.
                DisplayMode mi = (DisplayMode) ((kotlin.Pair) a).getFirst();
                DisplayMode mj = (DisplayMode) ((kotlin.Pair) b).getFirst();
                Float aa = mi.refreshRate;
                Float ab = mj.refreshRate;
                // Refresh rates are passed as boxed Floats, with b's first.
                return kotlin.comparisons.ComparisonsKt.compareValues(ab, aa);
        }
    }
}
