/*
 * Builds a table once, in a static initializer, that maps each merge task status ordinal to a case
 * number from 1 to 3 for switching on statuses.
 */
package com.jalderel.ai.feature.create.onbeat.generation;

import com.jalderel.ai.spec.render.MergeTaskStatus;

/**
 * Maps merge task statuses to the case indices used when switching on them.
 */
public abstract class MergeTaskStatusSwitchMap {
    public static final int[] $SwitchMap$com$jalderel$ai$spec$render$MergeTaskStatus;

    static {
        // Slots for statuses not set below stay 0.
        int[] map = new int[MergeTaskStatus.values().length];
        try {
            map[MergeTaskStatus.SUCCESS.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            map[MergeTaskStatus.RENDERING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            map[MergeTaskStatus.FAILED.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$jalderel$ai$spec$render$MergeTaskStatus = map;
    }
}
