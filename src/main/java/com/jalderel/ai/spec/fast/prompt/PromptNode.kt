package com.jalderel.ai.spec.fast.prompt

/**
 * ★★ Fast Prompt 原子文档模型
 *
 * 一组 [PromptNode] 组成 prompt 文档。
 */
sealed interface PromptNode {

    /** 一段纯文本。 */
    data class Text(val value: String) : PromptNode

    /**
     * 一个原子资源引用。
     */
    data class Resource(
        val id: String,
        val kind: FastResourceKind,
        val label: String,
        val sourceSlot: FastResourceSourceSlot,
        val promptToken: String?,
        val roleKey: FastResourceRoleKey?,
        val ordinal: Int?,
        val musicId: Long?,
        val url: String?,
        val coverUrl: String?,
        val artist: String?,
        val mediaType: String?,
        val imgUrl: String?,
        val resourceName: String?,
    ) : PromptNode
}
