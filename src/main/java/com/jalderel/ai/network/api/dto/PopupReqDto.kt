package com.jalderel.ai.network.api.dto

import kotlinx.serialization.Serializable

/**
 * Asks for the popups of one scene.
 */
@Serializable
data class PopupReqDto(
    val scene: String,
)
