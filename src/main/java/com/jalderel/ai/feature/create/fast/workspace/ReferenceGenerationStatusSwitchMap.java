/*
 * Lookup table from FastReferenceGenerationStatus ordinals to switch case numbers: SUCCEEDED 1,
 * CONFLICT 2, FAILED 3, and 0 for every other status.
 */
package com.jalderel.ai.feature.create.fast.workspace;

import com.jalderel.ai.spec.fast.reference.FastReferenceGenerationStatus;

public abstract class ReferenceGenerationStatusSwitchMap {
    public static final int[] $SwitchMap$com$jalderel$ai$spec$fast$reference$FastReferenceGenerationStatus;

    static {
        int[] statuses = new int[FastReferenceGenerationStatus.values().length];
        // Separate try blocks keep one absent constant from skipping the remaining assignments;
        // its slot stays 0.
        try {
            statuses[FastReferenceGenerationStatus.SUCCEEDED.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            statuses[FastReferenceGenerationStatus.CONFLICT.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            statuses[FastReferenceGenerationStatus.FAILED.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$jalderel$ai$spec$fast$reference$FastReferenceGenerationStatus = statuses;
    }
}
