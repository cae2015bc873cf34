/*
 * Serializable request body holding an email, with default verifySource and platformType strings.
 */
package com.jalderel.ai.network.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class SendEmailCodeReqDto(
    val email: String,
    val verifySource: String = "WEB_SHOPIFY_LOGIN",
    val platformType: String = "app"
)
