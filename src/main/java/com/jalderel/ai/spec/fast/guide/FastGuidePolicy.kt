/*
 * Maps spotlight steps to reload targets and reward codes, and keeps fixed credit amounts per
 * reward code.
 */
package com.jalderel.ai.spec.fast.guide

object FastGuidePolicy {
    /**
     * On reload, either STEP_2 substep restarts at STEP_1, null or IDLE gives null, and any other
     * step is kept.
     */
    fun reloadStep(existingStep: FastGuideSpotlightStep?): FastGuideSpotlightStep? = when (existingStep) {
        FastGuideSpotlightStep.STEP_2_SELECT,
        FastGuideSpotlightStep.STEP_2_CONFIRM,
        -> FastGuideSpotlightStep.STEP_1
        null,
        FastGuideSpotlightStep.IDLE,
        -> null
        else -> existingStep
    }

    /**
     * STEP_1 and both STEP_2 substeps share ADD_MUSIC, while aspect, resolution and IDLE earn no
     * reward.
     */
    fun rewardCode(step: FastGuideSpotlightStep): FastGuideRewardStepCode? = when (step) {
        FastGuideSpotlightStep.STEP_1,
        FastGuideSpotlightStep.STEP_2_SELECT,
        FastGuideSpotlightStep.STEP_2_CONFIRM,
        -> FastGuideRewardStepCode.ADD_MUSIC
        FastGuideSpotlightStep.STEP_3 -> FastGuideRewardStepCode.ENTER_PROMPT
        FastGuideSpotlightStep.STEP_6_CREATE -> FastGuideRewardStepCode.CREATE_VIDEO
        FastGuideSpotlightStep.STEP_4_ASPECT,
        FastGuideSpotlightStep.STEP_5_RESOLUTION,
        FastGuideSpotlightStep.IDLE,
        -> null
    }

    /**
     * CREATE_VIDEO is 110 credits and the other two codes are 20 each.
     */
    val fallbackRewardCredits: Map<FastGuideRewardStepCode, Int> = mapOf(
        FastGuideRewardStepCode.ADD_MUSIC to 20,
        FastGuideRewardStepCode.ENTER_PROMPT to 20,
        FastGuideRewardStepCode.CREATE_VIDEO to 110,
    )
}
