package com.jalderel.ai.spec.fast.prompt

/**
 * ★ Prompt AI 增强状态机
 *
 * 三态：[Idle] / [Streaming] / [Failed]。成功 / 取消后回到 [Idle]，
 * 但 **document 已经被替换为新内容 / 回滚到 snapshot**。
 *
 * 转换规则见 [PromptEnhanceReducer]。
 */
sealed interface PromptEnhanceState {

    /** 空闲可编辑 · 持有当前 [document]。 */
    data class Idle(val document: PromptDocument) : PromptEnhanceState

    /**
     * 流式增强中 · [snapshot] 用于取消 / 失败时回滚 · [streamedText] 累积接口增量。
     *
     * **注意**：streamedText 绝不写回 document · 流自然结束后由
     * [PromptEnhanceReducer.complete] **重建单节点文档**。
     */
    data class Streaming(
        val snapshot: PromptDocumentSnapshot,
        val streamedText: String,
    ) : PromptEnhanceState

    /** 失败回滚 · 附带错误信息。 */
    data class Failed(
        val document: PromptDocument,
        val errorMessage: String?,
    ) : PromptEnhanceState
}
