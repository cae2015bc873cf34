/*
 * Holds one task's result: its flow identifiers, several optional media URLs, an integer status,
 * error text, and the video slices it contains.
 */
package com.jalderel.ai.spec.fast.final_

data class FastVersionedTaskDetail(
    val recordId: Long,
    val flowUuid: String,
    val flowIndex: String,
    val musicUrl: String?,
    val generatedVideoUrl: String?,
    val generatedVideoWithLyricsUrl: String?,
    val outputVideoUrl: String?,
    val coverUrl: String?,
    val taskStatus: Int,
    val errorMessage: String?,
    val aspectRatio: String?,
    val type: Int?,
    val slices: List<FastVersionedVideoSlice>,
)
