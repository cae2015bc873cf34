package com.jalderel.ai.network.api.dto

import kotlinx.serialization.Serializable

/**
 * 单个上传签名申请项
 */
@Serializable
data class UploadSignItemReqDto(
    val key: String,
    val fileName: String,
    val bucketName: String = "demo-static"
)
