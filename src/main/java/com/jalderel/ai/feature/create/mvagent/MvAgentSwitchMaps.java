/*
 * Builds lookup tables that turn enum ordinals into dense case numbers, one array per enum. Each
 * array is sized by values().length and holds 0 for constants that map to no case. The AccessType
 * and FastGuideSpotlightStep tables are stored in static fields, while the FastMusicHandoffStatus,
 * SubscriptionFeature and FastCreateModelStyle tables are filled the same way inside this
 * initializer. Each assignment sits in its own try block, so a NoSuchFieldError skips only that
 * entry.
 */
package com.jalderel.ai.feature.create.mvagent;

import com.jalderel.ai.spec.fast.create.FastCreateModelStyle;
import com.jalderel.ai.spec.fast.guide.FastGuideSpotlightStep;

public abstract class MvAgentSwitchMaps {
    public static final int[] $SwitchMap$com$jalderel$ai$feature$create$mvagent$AccessType;
    public static final int[] $SwitchMap$com$jalderel$ai$spec$fast$guide$FastGuideSpotlightStep;

    static {
        int[] accessTypeMap = new int[AccessType.values().length];
        try {
            // AccessType entries are written by fixed index in reverse order: ordinal 2 gets case
            // 1, ordinal 1 gets case 2 and ordinal 0 gets case 3.
            accessTypeMap[2] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            AccessType accessType = AccessType.ACCESS;
            accessTypeMap[1] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            AccessType accessType = AccessType.ACCESS;
            accessTypeMap[0] = 3;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$com$jalderel$ai$feature$create$mvagent$AccessType = accessTypeMap;
        // Indices 4, 5, 6, 7, 1, 2, 3 and 9 receive cases 1 to 8 in that order, so ordinal 4 is
        // case 1, ordinal 9 is case 8, and ordinals 0 and 8 stay 0. Index 9 requires at least ten
        // constants, because the catch handles only NoSuchFieldError and an
        // ArrayIndexOutOfBoundsException would escape the initializer.
        int[] handoffStatusMap = new int[FastMusicHandoffStatus.values().length];
        try {
            handoffStatusMap[4] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            FastMusicHandoffStatus status = FastMusicHandoffStatus.IDLE;
            handoffStatusMap[5] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            FastMusicHandoffStatus status = FastMusicHandoffStatus.IDLE;
            handoffStatusMap[6] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            FastMusicHandoffStatus status = FastMusicHandoffStatus.IDLE;
            handoffStatusMap[7] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            FastMusicHandoffStatus status = FastMusicHandoffStatus.IDLE;
            handoffStatusMap[1] = 5;
        } catch (NoSuchFieldError e) {
        }
        try {
            FastMusicHandoffStatus status = FastMusicHandoffStatus.IDLE;
            handoffStatusMap[2] = 6;
        } catch (NoSuchFieldError e) {
        }
        try {
            FastMusicHandoffStatus status = FastMusicHandoffStatus.IDLE;
            handoffStatusMap[3] = 7;
        } catch (NoSuchFieldError e) {
        }
        try {
            FastMusicHandoffStatus status = FastMusicHandoffStatus.IDLE;
            handoffStatusMap[9] = 8;
        } catch (NoSuchFieldError e) {
        }
        // Ordinals 0, 1 and 2 map directly to cases 1, 2 and 3, which requires at least three
        // constants.
        int[] exportOptionMap = new int[SubscriptionFeature.values().length];
        try {
            exportOptionMap[0] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            SubscriptionFeature option = SubscriptionFeature.WATERMARK;
            exportOptionMap[1] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            SubscriptionFeature option = SubscriptionFeature.WATERMARK;
            exportOptionMap[2] = 3;
        } catch (NoSuchFieldError e) {
        }
        // Uses the same ordinal-plus-one layout as the table above, applied to
        // FastCreateModelStyle.
        int[] createModeMap = new int[FastCreateModelStyle.values().length];
        try {
            createModeMap[0] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            FastCreateModelStyle createMode = FastCreateModelStyle.STUDIO;
            createModeMap[1] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            FastCreateModelStyle createMode = FastCreateModelStyle.STUDIO;
            createModeMap[2] = 3;
        } catch (NoSuchFieldError e) {
        }
        // Indexed by each constant's ordinal rather than a fixed number, so reordering
        // FastGuideSpotlightStep keeps STEP_1 through STEP_6_CREATE on cases 1 to 7 and IDLE on
        // case 8.
        int[] spotlightStepMap = new int[FastGuideSpotlightStep.values().length];
        try {
            spotlightStepMap[FastGuideSpotlightStep.STEP_1.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            spotlightStepMap[FastGuideSpotlightStep.STEP_2_SELECT.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            spotlightStepMap[FastGuideSpotlightStep.STEP_2_CONFIRM.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            spotlightStepMap[FastGuideSpotlightStep.STEP_3.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            spotlightStepMap[FastGuideSpotlightStep.STEP_4_ASPECT.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
        }
        try {
            spotlightStepMap[FastGuideSpotlightStep.STEP_5_RESOLUTION.ordinal()] = 6;
        } catch (NoSuchFieldError e) {
        }
        try {
            spotlightStepMap[FastGuideSpotlightStep.STEP_6_CREATE.ordinal()] = 7;
        } catch (NoSuchFieldError e) {
        }
        try {
            spotlightStepMap[FastGuideSpotlightStep.IDLE.ordinal()] = 8;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$com$jalderel$ai$spec$fast$guide$FastGuideSpotlightStep = spotlightStepMap;
    }
}
