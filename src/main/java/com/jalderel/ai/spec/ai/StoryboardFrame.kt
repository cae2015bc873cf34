/*
 * One storyboard frame linked to a shot by shotId; thumbnail, caption and index may be null.
 */
package com.jalderel.ai.spec.ai

data class StoryboardFrame(
    val id: String,
    val shotId: String,
    val thumbnailUrl: String?,
    val caption: String?,
    val status: StoryboardFrameStatus,
    /**
     * 帧序号，可为 null。
     */
    val index: Int? = null,
)
