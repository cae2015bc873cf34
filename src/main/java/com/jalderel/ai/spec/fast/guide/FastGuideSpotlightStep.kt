package com.jalderel.ai.spec.fast.guide

/**
 * Entries are listed in guide order. IDLE gives no reload step and no reward code.
 */
enum class FastGuideSpotlightStep {
    STEP_1,
    STEP_2_SELECT,
    STEP_2_CONFIRM,
    STEP_3,
    STEP_4_ASPECT,
    STEP_5_RESOLUTION,
    STEP_6_CREATE,
    IDLE,
}
