/*
 * Holds one user asset record for kotlinx serialization: its id, type and URL, plus optional
 * source, name, cover, duration and timestamp details.
 */
package com.jalderel.ai.network.api.dto

import kotlinx.serialization.Serializable

/**
 * Only id, assetType and assetUrl have no default, so decoding fails if any is absent; missing
 * optional fields become null.
 */
@Serializable
data class UserAssetItemDto(
    val id: Long,
    val uid: Long? = null,
    val assetType: UserAssetTypeDto,
    val sourceType: String? = null,
    val sourceId: Long? = null,
    val sourceItemKey: String? = null,
    val referenceId: String? = null,
    val name: String? = null,
    val assetUrl: String,
    val urlHash: String? = null,
    val coverUrl: String? = null,
    val durationMs: Double? = null,
    val extraJson: String? = null,
    val createTime: String? = null,
    val updateTime: String? = null
)
