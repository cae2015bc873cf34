/*
 * Builds, once at class load, a lookup from MergeTaskStatus ordinal to small case numbers: SUCCESS
 * to 1, RENDERING to 2, FAILED to 3, and every other status to 0. Code that switches on a merge
 * status reads the table instead of the ordinal, so the case numbers stay the same even if the
 * enum's order changes.
 */
package com.jalderel.ai.feature.create.mv.generation;

import com.jalderel.ai.feature.auth.AuthCompanion;
import com.jalderel.ai.spec.render.MergeTaskStatus;

public abstract class MvMergeStatusSwitchMap {
    /**
     * Despite its name, it is given the table indexed by MergeTaskStatus ordinals, so lookups must
     * use a MergeTaskStatus ordinal.
     */
    public static final int[] $SwitchMap$com$jalderel$ai$feature$create$mv$generation$MvGenerationState;

    static {
        // This table is filled but never published; only the MergeTaskStatus table below is stored.
        int[] iArr = new int[MvGenerationState.values().length];
        try {
            AuthCompanion companion = MvGenerationState.Companion;
            iArr[1] = 1;
        } catch (NoSuchFieldError unused) {
        }
        try {
            AuthCompanion companion2 = MvGenerationState.Companion;
            iArr[5] = 2;
        } catch (NoSuchFieldError unused2) {
        }
        try {
            AuthCompanion companion3 = MvGenerationState.Companion;
            iArr[6] = 3;
        } catch (NoSuchFieldError unused3) {
        }
        try {
            AuthCompanion companion4 = MvGenerationState.Companion;
            iArr[7] = 4;
        } catch (NoSuchFieldError unused4) {
        }
        try {
            AuthCompanion companion5 = MvGenerationState.Companion;
            iArr[8] = 5;
        } catch (NoSuchFieldError unused5) {
        }
        try {
            AuthCompanion companion6 = MvGenerationState.Companion;
            iArr[9] = 6;
        } catch (NoSuchFieldError unused6) {
        }
        // Sized from values(), so every ordinal is a valid index, and any status not set below
        // stays 0, which a switch sends to its default.
        int[] iArr2 = new int[MergeTaskStatus.values().length];
        try {
            // Each entry sits in its own try, so a missing enum constant throws NoSuchFieldError,
            // skips only that entry, and leaves it at 0.
            iArr2[MergeTaskStatus.SUCCESS.ordinal()] = 1;
        } catch (NoSuchFieldError unused7) {
        }
        try {
            iArr2[MergeTaskStatus.RENDERING.ordinal()] = 2;
        } catch (NoSuchFieldError unused8) {
        }
        try {
            iArr2[MergeTaskStatus.FAILED.ordinal()] = 3;
        } catch (NoSuchFieldError unused9) {
        }
        $SwitchMap$com$jalderel$ai$feature$create$mv$generation$MvGenerationState = iArr2;
    }
}
