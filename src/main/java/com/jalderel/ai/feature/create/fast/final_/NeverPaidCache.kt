package com.jalderel.ai.feature.create.fast.final_

/**
 * UpgradePromptChecker reuses value only while sessionKey matches the current token's hash.
 */
data class NeverPaidCache(
    val sessionKey: String,
    val value: Boolean
)
