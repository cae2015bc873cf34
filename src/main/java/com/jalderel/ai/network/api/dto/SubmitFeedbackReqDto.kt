package com.jalderel.ai.network.api.dto

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.Serializable

/**
 * 用户反馈提交请求体。
 * 可空字段只在非 null 时才会被序列化。
 */
@OptIn(ExperimentalSerializationApi::class)
@Serializable
data class SubmitFeedbackReqDto(
    val serialNo: String,
    @EncodeDefault(EncodeDefault.Mode.NEVER)
    val agentName: String? = null,
    val stepId: String,
    val stepTaskName: String,
    @EncodeDefault(EncodeDefault.Mode.NEVER)
    val itemId: String? = null,
    val itemIndex: Int,
    val feedbackType: Int,
    @EncodeDefault(EncodeDefault.Mode.NEVER)
    val feedbackReason: String? = null,
    @EncodeDefault(EncodeDefault.Mode.NEVER)
    val feedbackValid: Boolean? = null,
    @EncodeDefault(EncodeDefault.Mode.NEVER)
    val contextObjectKey: String? = null,
    @EncodeDefault(EncodeDefault.Mode.NEVER)
    val contextSchemaVersion: Int? = null,
)
