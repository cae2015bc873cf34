/*
 * Serializable template entry whose four string fields must all be present when decoded.
 */
package com.jalderel.ai.network.model

import kotlinx.serialization.Serializable

@Serializable
data class TemplateDto(
    val id: String,
    val name: String,
    val thumbnailUrl: String,
    val category: String
)
