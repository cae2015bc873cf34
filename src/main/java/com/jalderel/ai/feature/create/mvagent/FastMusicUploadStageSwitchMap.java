/*
 * Maps FastMusicUploadStage ordinals to case numbers 1 through 4 for switch statements over the
 * upload stage.
 */
package com.jalderel.ai.feature.create.mvagent;

import com.jalderel.ai.spec.fast.upload.FastMusicUploadStage;

public abstract class FastMusicUploadStageSwitchMap {
    public static final int[] $SwitchMap$com$jalderel$ai$spec$fast$upload$FastMusicUploadStage;

    static {
        // Sized by values().length, so every ordinal is in range; a stage not listed keeps 0 and
        // matches no case. If a constant is missing from the enum at runtime, NoSuchFieldError is
        // caught and only that entry is skipped.
        int[] stageMap = new int[FastMusicUploadStage.values().length];
        try {
            stageMap[FastMusicUploadStage.VALIDATING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            stageMap[FastMusicUploadStage.REQUESTING_SIGN.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            stageMap[FastMusicUploadStage.UPLOADING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            stageMap[FastMusicUploadStage.FINALIZING.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$com$jalderel$ai$spec$fast$upload$FastMusicUploadStage = stageMap;
    }
}
