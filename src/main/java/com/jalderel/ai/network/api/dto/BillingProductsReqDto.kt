package com.jalderel.ai.network.api.dto

import kotlinx.serialization.Serializable

/** 商品查询 */
@Serializable
data class BillingProductsReqDto(val provider: String, val productType: String? = null)
