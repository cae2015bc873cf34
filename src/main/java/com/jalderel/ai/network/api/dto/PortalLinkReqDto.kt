package com.jalderel.ai.network.api.dto

import kotlinx.serialization.Serializable

/**
 * 获取 Portal 链接请求 DTO。
 *
 * @property returnUrl 回跳地址。
 */
@Serializable
data class PortalLinkReqDto(
    val returnUrl: String,
)
