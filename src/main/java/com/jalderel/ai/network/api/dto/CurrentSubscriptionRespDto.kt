/*
 * Wraps the optional subscription object; a missing or null key decodes to null.
 */
package com.jalderel.ai.network.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class CurrentSubscriptionRespDto(
    val subscription: CurrentSubscriptionDto? = null,
)
