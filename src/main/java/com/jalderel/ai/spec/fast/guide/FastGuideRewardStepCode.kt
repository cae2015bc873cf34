/*
 * Lists the three guide steps that can earn reward credits.
 */
package com.jalderel.ai.spec.fast.guide

enum class FastGuideRewardStepCode {
    ADD_MUSIC,
    ENTER_PROMPT,
    CREATE_VIDEO,
}
