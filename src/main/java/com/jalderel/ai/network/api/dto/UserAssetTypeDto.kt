/*
 * Serializable asset kinds, which kotlinx encodes by constant name, for example IMAGE.
 */
package com.jalderel.ai.network.api.dto

import kotlinx.serialization.Serializable

@Serializable
enum class UserAssetTypeDto {
    IMAGE,
    AUDIO,
    VIDEO,
}
