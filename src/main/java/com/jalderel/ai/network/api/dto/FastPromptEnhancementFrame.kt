/*
 * Holds a required type tag, optional part, delta, message and code strings, plus the raw JSON
 * element.
 */
package com.jalderel.ai.network.api.dto

import kotlinx.serialization.json.JsonElement

data class FastPromptEnhancementFrame(
    val type: String,
    val partId: String? = null,
    val delta: String? = null,
    val message: String? = null,
    val code: String? = null,
    val raw: JsonElement,
)
