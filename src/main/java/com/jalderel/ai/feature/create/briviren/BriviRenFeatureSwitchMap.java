package com.jalderel.ai.feature.create.briviren;

import com.jalderel.ai.spec.briviren.BriviRenFeature;

/**
 * Maps each BriviRenFeature ordinal to a fixed case number: DUET 1, PET 2, SOLO 3. Any other
 * slot stays 0.
 */
public abstract class BriviRenFeatureSwitchMap {
    public static final int[] $SwitchMap$com$jalderel$ai$spec$briviren$BriviRenFeature;

    static {
        int[] ordinals = new int[BriviRenFeature.values().length];
        // If a constant is missing from the enum at runtime, its slot stays 0 instead of failing
        // class init.
        try {
            ordinals[BriviRenFeature.DUET.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[BriviRenFeature.PET.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[BriviRenFeature.SOLO.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$jalderel$ai$spec$briviren$BriviRenFeature = ordinals;
    }
}
