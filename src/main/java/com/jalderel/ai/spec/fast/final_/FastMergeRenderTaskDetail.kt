/*
 * Holds one merge-render task's optional fields and derives a single output URL, size and error
 * message from them by fallback order.
 */
package com.jalderel.ai.spec.fast.final_

/**
 * styleConfigJson defaults to styleConfig's rawJson, so it is null when styleConfig is null unless
 * passed explicitly.
 */
data class FastMergeRenderTaskDetail(
    val recordId: Long?,
    val referenceId: String?,
    val businessType: Int?,
    val flowIndex: String?,
    val styleConfig: FastRenderStyleConfig?,
    val isCurrent: Boolean?,
    val createTime: String?,
    val updateTime: String?,
    val taskStatus: FastMergeRenderTaskStatus,
    val generateResult: String?,
    val generateInfo: FastJsonValue?,
    val outputVideoUrl: String?,
    val videoUrl: String?,
    val url: String?,
    val outputFile: String?,
    val size: Long?,
    val fileSize: Long?,
    val errCode: String?,
    val errMsg: String?,
    val failReason: String?,
    val message: String?,
    val compatibilityErrorMessage: String?,
    val compatibilityErrorCode: String?,
    val styleConfigJson: String? = styleConfig?.rawJson,
) {
    val resolvedOutputUrl: String?
        get() = firstPresentString(generateResult, outputVideoUrl, videoUrl, url, outputFile)

    /**
     * fileSize wins over size, and both null gives 0L; for example fileSize=null, size=2048 yields
     * 2048.
     */
    val resolvedOutputSize: Long
        get() = fileSize ?: size ?: 0L

    /**
     * If firstPresentString yields null, the status raw value builds the message, so it is never
     * null.
     */
    val resolvedErrorMessage: String
        get() = firstPresentString(
            errMsg,
            message,
            failReason,
            errCode,
            compatibilityErrorMessage,
            compatibilityErrorCode,
        ) ?: "Render failed with status ${taskStatus.rawValue}"
}
