/*
 * Builds, once at class load, an ordinal table for TrackType in which only slot 5 maps to case 1
 * and every other ordinal stays 0. TrackType must have at least six constants.
 */
package com.jalderel.ai.feature.create.fast.workspace;

// Ordinal lookup table for switches over TrackType.
public abstract class TrackTypeSwitchMap {
    public static final int[] $SwitchMap$com$jalderel$ai$feature$create$fast$workspace$TrackType;

    static {
        int[] trackTypeMap = new int[TrackType.values().length];
        try {
            TrackType trackType = TrackType.MUSIC_TRACK;
            trackTypeMap[5] = 1;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$jalderel$ai$feature$create$fast$workspace$TrackType = trackTypeMap;
    }
}
