package com.jalderel.ai.spec.fast.prompt

/**
 * ★ Pure reducer
 *
 * 5 个入口：[start] / [append] / [complete] / [cancel] / [fail]。
 *
 * 关键约束：
 * - [complete] **绝不**把 `streamedText` 合并 / 反推回节点树 · 直接重建单节点文档
 *   `[Text(streamedText)]`。
 * - [cancel] / [fail] 都回滚到 snapshot 原文，不留半成品。
 */
object PromptEnhanceReducer {

    /** ① 进入 Streaming · 保存 snapshot；序列化后为空白的 prompt 不允许进入。 */
    fun start(document: PromptDocument): PromptEnhanceState.Streaming {
        // The check runs on the serialized form, not the node list, so a blank result throws
        // IllegalArgumentException before any snapshot is taken.
        require(document.serialize().isNotBlank()) { "prompt must not be blank" }
        return PromptEnhanceState.Streaming(
            snapshot = document.snapshot(),
            streamedText = "",
        )
    }

    /** ② 增量 streamedText 不写回输入框 · 只累加。 */
    fun append(state: PromptEnhanceState.Streaming, delta: String): PromptEnhanceState.Streaming =
        state.copy(streamedText = state.streamedText + delta)

    /**
     * ③ 流自然结束：用 `streamedText` 包成单节点替换 document。
     *
     * 禁止把 streamedText 合并回原节点树；只能"整体替换"。
     * 空白串返回 null。
     */
    fun complete(state: PromptEnhanceState.Streaming): PromptEnhanceState.Idle? {
        // Blank output returns null instead of an empty Idle document; the kept text is not
        // trimmed, so "  hi " stays as is.
        val finalText = state.streamedText.takeIf { it.isNotBlank() } ?: return null
        // The new document holds one Text node only, so Resource nodes from the snapshot are not
        // carried over.
        return PromptEnhanceState.Idle(
            document = PromptDocument(listOf(PromptNode.Text(finalText))),
        )
    }

    /** ④ 用户主动取消 · 回滚到 snapshot。 */
    fun cancel(state: PromptEnhanceState.Streaming): PromptEnhanceState.Idle =
        PromptEnhanceState.Idle(document = state.snapshot.restore())

    /** ⑤ 流失败 · 回滚到 snapshot 并附错误信息。 */
    fun fail(state: PromptEnhanceState.Streaming, errorMessage: String?): PromptEnhanceState.Failed =
        PromptEnhanceState.Failed(
            document = state.snapshot.restore(),
            errorMessage = errorMessage,
        )
}
