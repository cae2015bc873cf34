/*
 * Serializable request for one page of user assets of a single type, with a page limit and an
 * optional anchor.
 */
package com.jalderel.ai.network.api.dto

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.Serializable

/**
 * The opt-in is needed because EncodeDefault is experimental serialization API.
 */
@OptIn(ExperimentalSerializationApi::class)
@Serializable
data class UserAssetListReqDto(
    val assetType: UserAssetTypeDto,
    // Omitted from the request body when not set.
    @EncodeDefault(EncodeDefault.Mode.NEVER)
    val anchor: String? = null,
    val limit: Int,
)
