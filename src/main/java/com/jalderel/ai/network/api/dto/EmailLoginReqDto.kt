package com.jalderel.ai.network.api.dto

import kotlinx.serialization.Serializable

/**
 * 邮箱验证码登录请求体。`verifySource` 与 `source` 默认取 `"WEB_SHOPIFY_LOGIN"` / `"DANCE"`。
 *
 * @param account 登录账号（邮箱）
 * @param verifyCode 邮件验证码
 * @param verifySource 验证来源
 * @param source 产品标识
 */
@Serializable
data class EmailLoginReqDto(
    val account: String,
    val verifyCode: String,
    val verifySource: String = "WEB_SHOPIFY_LOGIN",
    val source: String = "DANCE",
)
