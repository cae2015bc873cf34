/*
 * Converts a session DTO into a TaskItem. Title and cover fall back through several sources, and
 * the create type is chosen by BriviRenDraftPolicy before FastCreateProductPolicy.
 */
package com.jalderel.ai.adapter.task.real

import com.jalderel.ai.network.api.dto.AgentSessionItemDto
import com.jalderel.ai.spec.fast.create.FastCreateProductPolicy
import com.jalderel.ai.spec.briviren.BriviRenDraftPolicy
import com.jalderel.ai.spec.task.TaskItem
import com.jalderel.ai.spec.task.TaskItemStatus
import java.util.concurrent.TimeUnit

/** 图片扩展名匹配，用于从 `ext` 字段中捕获封面 URL。 */
private val extImageRegex = Regex(
    """https?://[^\s"'\\]+?\.(?:png|jpe?g|webp|gif|avif|svg)(?:\?[^\s"'\\]*)?""",
    RegexOption.IGNORE_CASE,
)

/**
 * [AgentSessionItemDto] → [TaskItem] 映射。
 * status / progress / createdAt 由本地基于 [index] 构造 mock 值。
 */
internal fun AgentSessionItemDto.toTaskItem(index: Int): TaskItem {
    // Status depends only on index % 10: indices 0 to 6 are COMPLETED and 7 to 9 are IN_PROGRESS,
    // so FAILED and PENDING never arise here.
    val mockStatus = mockStatus(index)
    val taskId = flowUuid
    // The title falls back from a non-blank title to the first 40 characters of a non-blank
    // prompt, then to "Untitled".
    val title = this.title?.takeUnless { it.isBlank() }
        ?: prompt?.takeUnless { it.isBlank() }?.take(40)
        ?: "Untitled"
    val coverUrl = resolveCoverUrl()
    // 照片唱歌会话标记为独立入口值，其余交给 FastCreateProductPolicy 映射。
    val resolvedCreateType = when {
        BriviRenDraftPolicy.isBriviRen(agentScheme, ext) -> "photo_karaoke"
        else -> FastCreateProductPolicy.taskCenterCreateType(type)
    }
    // createdAt reads the clock separately for each item, and index 3 gives now minus 6 hours.
    return TaskItem(
        id = taskId,
        title = title,
        coverUrl = coverUrl,
        createType = resolvedCreateType,
        mode = agentVersion,
        status = mockStatus,
        progress = mockProgress(mockStatus, index),
        createdAt = mockCreatedAt(index),
        agentScheme = agentScheme,
        ext = ext,
    )
}

/**
 * 基于 [status] 生成 mock 进度：COMPLETED=100，IN_PROGRESS 用简单种子派生 50~80，其余 0。
 */
private fun mockProgress(status: TaskItemStatus, seed: Int): Int = when (status) {
    TaskItemStatus.COMPLETED -> 100
    // Example: seed 8 gives 50 + 56 % 31 = 75.
    TaskItemStatus.IN_PROGRESS -> 50 + (seed * 7) % 31
    else -> 0
}

/**
 * 按序号给出演示性 mock 状态：每 10 个中 7 个成功、3 个进行中。
 */
private fun mockStatus(index: Int): TaskItemStatus =
    if (index % 10 < 7) TaskItemStatus.COMPLETED else TaskItemStatus.IN_PROGRESS

/** 基于列表序号构造一个相对递减的 createdAt（每个任务间隔 2 小时）。 */
private fun mockCreatedAt(index: Int, now: Long = System.currentTimeMillis()): Long =
    now - TimeUnit.HOURS.toMillis(index * 2L)

/**
 * 封面图 URL 查找优先级：
 *   1. 顶层 coverUrl（空白回退）。
 *   2. ext 里第一个图片扩展名 URL。
 *   3. null。
 */
private fun AgentSessionItemDto.resolveCoverUrl(): String? {
    coverUrl?.takeIf { it.isNotBlank() }?.let { return it }
    val match = ext?.let { extImageRegex.find(it) }?.value
    if (match != null) return match
    return null
}
