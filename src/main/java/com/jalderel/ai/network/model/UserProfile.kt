/*
 * Serializable user record in which only userId is required; missing credits, subscription flag
 * and plan become 0, false and null.
 */
package com.jalderel.ai.network.model

import kotlinx.serialization.Serializable

@Serializable
data class UserProfile(
    val userId: String,
    val displayName: String?,
    val email: String?,
    val avatarUrl: String?,
    val credits: Int = 0,
    val isSubscribed: Boolean = false,
    val subscriptionPlan: String? = null,
)
