/*
 * Holds a serializable list of billing products; if the products field is missing, it decodes as
 * an empty list.
 */
package com.jalderel.ai.network.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class BillingProductsRespDto(val products: List<BillingProductDto> = emptyList())
