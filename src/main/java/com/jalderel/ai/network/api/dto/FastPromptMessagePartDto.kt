/*
 * Serializable message part made of a type string and text that defaults to null when omitted.
 */
package com.jalderel.ai.network.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class FastPromptMessagePartDto(
    val type: String,
    val text: String? = null,
)
