package com.jalderel.ai.spec.agent

/**
 * 解析结构化消息后的强类型表示。
 *
 * 当 [StructuredMessageParser] 能识别该消息时，返回这里的子类型；
 * 否则返回 `null`，由调用方按原文以普通文本渲染。
 */
sealed class StructuredAssistantMessage {

    /** 故事版阶段积分不足，携带 [StoryboardCreditsCard]。 */
    data class NeedCreditsForStoryboardImages(val card: StoryboardCreditsCard) : StructuredAssistantMessage()

    /** 视频片段阶段积分不足，携带 [VideoSegmentsCreditsCard]。 */
    data class NeedCreditsForVideoSegments(val card: VideoSegmentsCreditsCard) : StructuredAssistantMessage()

    /** 展示当前步骤名称。 */
    data class ShowStepName(val displayName: String) : StructuredAssistantMessage()

    /** 展示重试入口；[isPartialFailed] 表示是否为部分失败。 */
    data class ShowRetry(val isPartialFailed: Boolean?) : StructuredAssistantMessage()

    /** 展示「继续」按钮。 */
    object ShowContinue : StructuredAssistantMessage()

    /** 展示无记忆下的「继续」按钮。 */
    object ShowContinueWithoutMemory : StructuredAssistantMessage()

    /** 查看某个 step 的结果。 */
    data class CheckStepResult(val stepId: String, val displayName: String) : StructuredAssistantMessage()

    /** 回退 chip，带名称与状态。 */
    data class FallbackChip(val name: String, val status: String) : StructuredAssistantMessage()

    /** 「深度思考」开始，记录起始时间。 */
    data class ThinkingStart(val timestamp: Double) : StructuredAssistantMessage()

    /** 「深度思考」结束，记录结束时间。 */
    data class ThinkingEnd(val timestamp: Double) : StructuredAssistantMessage()

    /** LLM 思考中的状态文本。 */
    data class LlmThinking(val text: String) : StructuredAssistantMessage()

    /** 会话积分退还回执。 */
    data class RefundSessionCredits(
        val refund: Int,
        val apology: Int,
        val total: Int,
    ) : StructuredAssistantMessage()

    /** 积分不足。 */
    object InsufficientCredits : StructuredAssistantMessage()
}
