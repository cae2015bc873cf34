/*
 * Maps render and merge DTOs from the network layer to domain types by copying each same-named
 * property. No field is converted, defaulted or checked, so any change to a DTO or domain field
 * must be mirrored here.
 */
package com.jalderel.ai.adapter.render.real

import com.jalderel.ai.network.api.dto.MergeConfigDataDto
import com.jalderel.ai.network.api.dto.MergeVideoTaskDetailDto
import com.jalderel.ai.network.api.dto.RenderTaskDetailDto
import com.jalderel.ai.spec.render.MergeConfigData
import com.jalderel.ai.spec.render.MergeVideoTaskDetail
import com.jalderel.ai.spec.render.RenderTaskDetail

/**
 * Copies the lyric config, style config, media URLs, task status and error fields as they are.
 */
internal fun RenderTaskDetailDto.toDomain(): RenderTaskDetail = RenderTaskDetail(
    recordId = recordId,
    lrcConfigId = lrcConfigId,
    lrcConfigJson = lrcConfigJson,
    lrcConfigVersion = lrcConfigVersion,
    styleConfigId = styleConfigId,
    styleConfigJson = styleConfigJson,
    styleConfigVersion = styleConfigVersion,
    musicUrl = musicUrl,
    videoUrl = videoUrl,
    outputVideoUrl = outputVideoUrl,
    taskStatus = taskStatus,
    state = state,
    errCode = errCode,
    errMsg = errMsg,
    aspectRatio = aspectRatio,
)

/**
 * Copies the seven config fields; MergeVideoTaskDetail below starts with the same seven.
 */
internal fun MergeConfigDataDto.toDomain(): MergeConfigData = MergeConfigData(
    recordId = recordId,
    referenceId = referenceId,
    businessType = businessType,
    styleConfigJson = styleConfigJson,
    isCurrent = isCurrent,
    createTime = createTime,
    updateTime = updateTime,
)

/**
 * Adds task status, result, output URLs, error details, watermark and render start time to the
 * seven merge-config fields.
 */
internal fun MergeVideoTaskDetailDto.toDomain(): MergeVideoTaskDetail = MergeVideoTaskDetail(
    recordId = recordId,
    referenceId = referenceId,
    businessType = businessType,
    styleConfigJson = styleConfigJson,
    isCurrent = isCurrent,
    createTime = createTime,
    updateTime = updateTime,
    taskStatus = taskStatus,
    generateResult = generateResult,
    outputVideoUrl = outputVideoUrl,
    videoUrl = videoUrl,
    url = url,
    errorCode = errorCode,
    errorMessage = errorMessage,
    failReason = failReason,
    generateInfo = generateInfo,
    watermark = watermark,
    renderStartTimestamp = renderStartTimestamp,
)
