/*
 * Holds two static category sets: three primary categories, and a LinkedHashSet of those three
 * plus five more.
 */
package dev.prilaria.tv.settings;

import dev.prilaria.tv.content.SegmentCategory;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * SponsorBlock segment categories: the primary set and the full set.
 */
public abstract class SegmentCategories {

    public static final Set<SegmentCategory> primaryCategories =
            kotlin.collections.SetsKt.setOf(new SegmentCategory[]{SegmentCategory.SPONSOR, SegmentCategory.SELF_PROMO, SegmentCategory.INTERACTION});

    /**
     * This field must stay declared after primaryCategories, because its initializer reads that
     * field and static fields initialize in textual order.
     */
    public static final LinkedHashSet<SegmentCategory> allCategories =
            new LinkedHashSet<>(kotlin.collections.SetsKt.plus(primaryCategories, kotlin.collections.SetsKt.setOf(new SegmentCategory[]{
                    SegmentCategory.INTRO,
                    SegmentCategory.OUTRO,
                    SegmentCategory.PREVIEW,
                    SegmentCategory.FILLER,
                    SegmentCategory.MUSIC_OFF_TOPIC})));
}
