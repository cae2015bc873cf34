package com.jalderel.ai.network.api.dto

import kotlinx.serialization.Serializable

/**
 * 申请多个上传签名的请求 body
 */
@Serializable
data class UploadSignReqDto(
    val reqList: List<UploadSignItemReqDto>
)
