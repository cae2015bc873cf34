/*
 * Builds int tables once, at class load, that are indexed by enum ordinal and map constants to
 * case numbers starting at 1, so a switch can branch on small ints. The FastFinalAssetPhase table
 * is stored in a field. The TrackType, ContentLoadState and MusicPlayerState tables are filled in
 * local arrays inside the static block. Each entry is written in its own try that catches
 * NoSuchFieldError, so a constant missing at run time leaves its slot at 0, and 0 matches no case.
 */
package com.jalderel.ai.feature.create.fast.workspace;

import com.jalderel.ai.spec.fast.final_.FastFinalAssetPhase;
import com.jalderel.ai.ui.widgets.music.MusicPlayerState;

// Ordinal lookup tables for switches over enums.
public abstract class EnumSwitchMaps {
    /**
     * Indexed by FastFinalAssetPhase.ordinal(). READY maps to 1, RENDERING to 2, FAILED to 3, and
     * any other phase to 0.
     */
    public static final int[] $SwitchMap$com$jalderel$ai$spec$fast$final_$FastFinalAssetPhase;

    static {
        // Sizing the array from values().length makes every ordinal a valid index, including
        // ordinals of constants that have no case.
        int[] phaseMap = new int[FastFinalAssetPhase.values().length];
        try {
            phaseMap[FastFinalAssetPhase.READY.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            phaseMap[FastFinalAssetPhase.RENDERING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            phaseMap[FastFinalAssetPhase.FAILED.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        // Class initialization finishes before any other class can read this field, so readers see
        // all three phase entries already tried.
        $SwitchMap$com$jalderel$ai$spec$fast$final_$FastFinalAssetPhase = phaseMap;
        // This table is filled by fixed slot numbers, not by constant name. Each block reads
        // TrackType.MUSIC_TRACK, which is the step that can raise NoSuchFieldError, but writes a
        // literal index; e.g. ordinal 7 gets case 1 and ordinal 3 gets case 2. Slots 0 to 13 are
        // written, so TrackType must have at least 14 constants.
        int[] trackTypeMap = new int[TrackType.values().length];
        try {
            trackTypeMap[7] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            TrackType trackType = TrackType.MUSIC_TRACK;
            trackTypeMap[3] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            TrackType trackType = TrackType.MUSIC_TRACK;
            trackTypeMap[8] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            TrackType trackType = TrackType.MUSIC_TRACK;
            trackTypeMap[9] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            TrackType trackType = TrackType.MUSIC_TRACK;
            trackTypeMap[10] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            TrackType trackType = TrackType.MUSIC_TRACK;
            trackTypeMap[11] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            TrackType trackType = TrackType.MUSIC_TRACK;
            trackTypeMap[0] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            TrackType trackType = TrackType.MUSIC_TRACK;
            trackTypeMap[1] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            TrackType trackType = TrackType.MUSIC_TRACK;
            trackTypeMap[2] = 9;
        } catch (NoSuchFieldError e) {}
        try {
            TrackType trackType = TrackType.MUSIC_TRACK;
            trackTypeMap[4] = 10;
        } catch (NoSuchFieldError e) {}
        try {
            TrackType trackType = TrackType.MUSIC_TRACK;
            trackTypeMap[5] = 11;
        } catch (NoSuchFieldError e) {}
        try {
            TrackType trackType = TrackType.MUSIC_TRACK;
            trackTypeMap[6] = 12;
        } catch (NoSuchFieldError e) {}
        try {
            TrackType trackType = TrackType.MUSIC_TRACK;
            trackTypeMap[12] = 13;
        } catch (NoSuchFieldError e) {}
        try {
            TrackType trackType = TrackType.MUSIC_TRACK;
            trackTypeMap[13] = 14;
        } catch (NoSuchFieldError e) {}
        // Slots 4, 2, 3, 1, 0 and 5 get cases 1 to 6 in that order; e.g. ordinal 4 maps to case 1
        // and ordinal 0 to case 5. ContentLoadState must have at least six constants.
        int[] loadStateMap = new int[ContentLoadState.values().length];
        try {
            loadStateMap[4] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            ContentLoadState loadState = ContentLoadState.LOADING;
            loadStateMap[2] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            ContentLoadState loadState = ContentLoadState.LOADING;
            loadStateMap[3] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            ContentLoadState loadState = ContentLoadState.LOADING;
            loadStateMap[1] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            ContentLoadState loadState = ContentLoadState.LOADING;
            loadStateMap[0] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            ContentLoadState loadState = ContentLoadState.LOADING;
            loadStateMap[5] = 6;
        } catch (NoSuchFieldError e) {}
        // Same scheme for MusicPlayerState: ordinals 4, 5, 3, 2, 1 and 0 get cases 1 to 6, so
        // ordinal 0 maps to case 6. At least six constants are needed.
        int[] musicStateMap = new int[MusicPlayerState.values().length];
        try {
            musicStateMap[4] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            MusicPlayerState musicState = MusicPlayerState.NONE;
            musicStateMap[5] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            MusicPlayerState musicState = MusicPlayerState.NONE;
            musicStateMap[3] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            MusicPlayerState musicState = MusicPlayerState.NONE;
            musicStateMap[2] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            MusicPlayerState musicState = MusicPlayerState.NONE;
            musicStateMap[1] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            MusicPlayerState musicState = MusicPlayerState.NONE;
            musicStateMap[0] = 6;
        } catch (NoSuchFieldError e) {}
    }
}
