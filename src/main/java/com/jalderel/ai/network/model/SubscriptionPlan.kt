/*
 * Serializable record of one subscription plan's identity, price text, period and features.
 */
package com.jalderel.ai.network.model

import kotlinx.serialization.Serializable

/**
 * Because features has a default, decoded input may omit that field.
 */
@Serializable
data class SubscriptionPlan(
    val id: String,
    val name: String,
    val formattedPrice: String,
    val period: String,
    val features: List<String> = emptyList(),
)
