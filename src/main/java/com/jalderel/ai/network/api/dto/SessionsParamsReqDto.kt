package com.jalderel.ai.network.api.dto

import kotlinx.serialization.Serializable

/**
 * 세션 요청에 파라미터로 넘기는 DTO 객체
 */
@Serializable
data class SessionsParamsReqDto(
    val flowUuid: String
)
