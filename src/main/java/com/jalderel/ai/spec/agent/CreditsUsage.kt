package com.jalderel.ai.spec.agent

/**
 * Every field defaults to null, so an unreported amount stays distinct from zero. Token counts are
 * whole Longs; deducted credits are fractional Doubles.
 */
data class CreditsUsage(
    val totalLlmPromptTokens: Long? = null,
    val totalLlmCompletionTokens: Long? = null,
    val totalTranslatePromptTokens: Long? = null,              // 本任务翻译 prompt tokens
    val totalTranslateCompletionTokens: Long? = null,          // 本任务翻译 completion tokens
    // 本任务实际扣减的 credits
    val deductedLlmCredits: Double? = null,                   // 本任务 LLM 扣费 credits
    val deductedTranslateCredits: Double? = null,             // 本任务翻译扣费 credits
    val deductedTextToImageCredits: Double? = null,           // 本任务文生图扣费 credits
    val deductedImageToVideoCredits: Double? = null,          // 本任务图生视频扣费 credits
)
