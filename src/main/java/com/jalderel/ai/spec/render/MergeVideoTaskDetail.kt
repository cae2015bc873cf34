/*
 * Holds one merge-video task record and reads its state from it. The status helpers compare the
 * raw taskStatus code against MergeTaskStatus values. finalVideoUrl chooses the first non-blank
 * field in the order generateResult, outputVideoUrl, videoUrl, url.
 */
package com.jalderel.ai.spec.render

/**
 * 合并视频任务详情
 */
data class MergeVideoTaskDetail(
    val recordId: Int,
    val referenceId: String,
    val businessType: Int = 12,  // businessType=12
    val styleConfigJson: String? = null,
    val isCurrent: Boolean = false,
    val createTime: String? = null,
    val updateTime: String? = null,
    val taskStatus: Int = 0,
    val generateResult: String? = null,
    val outputVideoUrl: String? = null,
    val videoUrl: String? = null,
    val url: String? = null,
    val errorCode: String? = null,
    val errorMessage: String? = null,
    val failReason: String? = null,
    val generateInfo: String? = null,
    val watermark: Boolean? = null,
    val renderStartTimestamp: Long? = null  // 渲染任务启动时间戳
) {
    /**
     * Matches the SUCCESS code only, so an in-progress status gives false here and in isFailed.
     */
    fun isComplete(): Boolean = taskStatus == MergeTaskStatus.SUCCESS.value
    fun isFailed(): Boolean = taskStatus == MergeTaskStatus.FAILED.value
    /**
     * The type is nullable, so callers must handle a status code that maps to no enum entry.
     */
    val statusEnum: MergeTaskStatus?
        get() = MergeTaskStatus.fromValue(taskStatus)
    // 优先用 generateResult，若为空则依次用 outputVideoUrl/videoUrl/url
    val finalVideoUrl: String?
        get() = generateResult?.takeIf { it.isNotBlank() }
            ?: outputVideoUrl?.takeIf { it.isNotBlank() }
            ?: videoUrl?.takeIf { it.isNotBlank() }
            ?: url?.takeIf { it.isNotBlank() }
}
