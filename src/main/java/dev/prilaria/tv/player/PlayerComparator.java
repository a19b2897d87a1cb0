/*
 * Orders player items in one of four ways, chosen by the kind fixed at construction. Each case
 * casts both arguments to its own type, so an instance must only sort lists of that type. Any kind
 * other than 0, 1 or 2 falls to the skip-segment case.
 */
package dev.prilaria.tv.player;

import java.util.Comparator;

import dev.prilaria.tv.content.SkipSegment;

/**
 * Comparators chosen by kind: audio voices (original first), video
 * qualities (tallest first), pairs by their second value and skip segments.
 */
public final class PlayerComparator implements Comparator {
    public final int kind;

    public PlayerComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(Object a, Object b) {
        switch (kind) {
            case 0:
                AudioVoice va = (AudioVoice) a;
                AudioVoice vb = (AudioVoice) b;
                Selection sa = va.kind, original = Selection.ORIGINAL;
                // For each voice, passes whether its kind differs from ORIGINAL, with a before b.
                return kotlin.comparisons.ComparisonsKt.compareValues(sa != original, vb.kind != original);
            case 1:
                // b's height goes first, reversing the a-then-b argument order that the other
                // cases use.
                return kotlin.comparisons.ComparisonsKt.compareValues(((VideoQuality) b).height, ((VideoQuality) a).height);
            case 2:
                kotlin.Pair ka = (kotlin.Pair) a, kb = (kotlin.Pair) b;
                return kotlin.comparisons.ComparisonsKt.compareValues((Comparable) ka.getSecond(), (Comparable) kb.getSecond());
            default:
                SkipSegment sa2 = (SkipSegment) a, sb = (SkipSegment) b;
                return kotlin.comparisons.ComparisonsKt.compareValues(sa2.startMs, sb.startMs);
        }
    }
}
