/*
 * Holds a user's credit balance and plan details, decoded with kotlinx.serialization.
 */
package com.jalderel.ai.network.api.dto

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so missing fields decode without error: uid and totalCredits
 * become 0, and the rest become null.
 */
@Serializable
data class CreditsBalanceDto(
    val uid: Long = 0,
    val totalCredits: Int = 0,
    val userSubscriptionType: String? = null,
    val membership: Int? = null,
    val free: Int? = null,
    val boost: Int? = null,
    val creditsQuota: Int? = null,
    val priceId: String? = null,
    val planName: String? = null,
    val planLevel: Int? = null,
    val planCycle: String? = null,
    val membershipDescription: String? = null,
    val whichStripe: Int? = null,
)
