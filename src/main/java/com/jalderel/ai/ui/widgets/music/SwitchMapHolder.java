/*
 * Builds a lookup table once, at class load, with one int slot per MusicCategory constant.
 */
package com.jalderel.ai.ui.widgets.music;

/**
 * Maps {@link MusicCategory} ordinals to switch case indices.
 */
public abstract class SwitchMapHolder {
    public static final int[] $SwitchMap$com$jalderel$ai$ui$widgets$music$MusicCategory;

    static {
        int[] is = new int[MusicCategory.values().length];
        try {
            MusicCategory category = MusicCategory.TRENDING;
            // Index 1 is set to 1 and every other entry stays 0; a NoSuchFieldError from resolving
            // TRENDING is swallowed, which leaves all entries 0.
            is[1] = 1;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$jalderel$ai$ui$widgets$music$MusicCategory = is;
    }
}
