/*
 * Builds a lookup table from MusicTempoProvenance ordinals to switch case numbers and stores it in
 * the single public field. MODEL_REPORTED maps to 1, ESTIMATED to 2, UNKNOWN to 3, and any other
 * provenance to 0.
 */
package com.jalderel.ai.feature.create.fast.workspace;

import com.jalderel.ai.spec.fast.music.MusicTempoProvenance;
import com.jalderel.ai.ui.widgets.music.BadgeLevel;

public abstract class TempoProvenanceSwitchMap {
    public static final int[] $SwitchMap$com$jalderel$ai$ui$widgets$music$BadgeLevel;

    static {
        int[] badgeLevels = new int[BadgeLevel.values().length];
        try {
            badgeLevels[1] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            BadgeLevel level = BadgeLevel.NONE;
            badgeLevels[2] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            BadgeLevel level = BadgeLevel.NONE;
            badgeLevels[3] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            BadgeLevel level = BadgeLevel.NONE;
            badgeLevels[0] = 4;
        } catch (NoSuchFieldError e) {}
        int[] provenances = new int[MusicTempoProvenance.values().length];
        try {
            provenances[MusicTempoProvenance.MODEL_REPORTED.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            provenances[MusicTempoProvenance.ESTIMATED.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            provenances[MusicTempoProvenance.UNKNOWN.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        // The stored table is indexed by MusicTempoProvenance ordinal, so lookups must use that
        // enum's ordinal to get these numbers.
        $SwitchMap$com$jalderel$ai$ui$widgets$music$BadgeLevel = provenances;
    }
}
