/*
 * Serializable body carrying a single boolean like flag.
 */
package com.jalderel.ai.network.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class LikeBodyDto(
    val like: Boolean
)
