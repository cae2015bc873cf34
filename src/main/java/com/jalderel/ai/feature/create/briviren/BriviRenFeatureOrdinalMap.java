package com.jalderel.ai.feature.create.briviren;

import com.jalderel.ai.spec.briviren.BriviRenFeature;

/**
 * Same table as BriviRenFeatureSwitchMap: DUET 1, PET 2, SOLO 3. Enum constants missing at
 * runtime leave their slot at 0.
 */
public abstract class BriviRenFeatureOrdinalMap {
    public static final int[] $SwitchMap$com$jalderel$ai$spec$briviren$BriviRenFeature;

    static {
        int[] ordinals = new int[BriviRenFeature.values().length];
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
