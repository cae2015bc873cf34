/*
 * Holds a presign reply with an upload URL, an asset id and a read URL; any key missing from the
 * JSON leaves its field null.
 */
package com.jalderel.ai.network.api.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class FastAgentMediaPresignResponseDto(
    @SerialName("upload_url") val uploadUrl: String? = null,
    @SerialName("asset_id") val assetId: String? = null,
    @SerialName("public_or_signed_read_url") val readUrl: String? = null,
)
