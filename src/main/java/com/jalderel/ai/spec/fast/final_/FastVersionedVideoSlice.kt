/*
 * Describes one video slice; videoUrl is required, while the job, cover, time range, duration and
 * error fields may be null.
 */
package com.jalderel.ai.spec.fast.final_

data class FastVersionedVideoSlice(
    val id: Long,
    val jobId: String?,
    val taskStatus: Int,
    val coverUrl: String?,
    val videoUrl: String,
    val rangeStartSeconds: Double?,
    val rangeEndSeconds: Double?,
    val durationSeconds: Double?,
    val errorCode: Int?,
    val errorMessage: String?,
    val sliceProcessType: Int?,
)
