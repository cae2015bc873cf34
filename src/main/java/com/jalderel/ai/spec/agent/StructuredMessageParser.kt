package com.jalderel.ai.spec.agent

/**
 * 结构化消息解析器。
 *
 * 可识别 → 非空 [StructuredAssistantMessage]；不可识别 → `null`（按原文渲染）。
 */
interface StructuredMessageParser {
    /**
     * Result is sealed, so a `when` over it plus null is exhaustive.
     */
    fun parse(rawContent: String): StructuredAssistantMessage?
}
