/*
 * Turns a loosely typed asset JSON object into typed fields while also keeping the whole object in
 * raw. The class is not @Serializable and is built by hand through fromJson. For most fields,
 * fromJson passes both a snake_case and a camelCase key name to the helper. payload stays an
 * untyped JsonElement.
 */
package com.jalderel.ai.network.api.dto

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

data class FastAssetEnvelopeDto(
    val assetId: String?,
    val assetType: String?,
    val flowIndex: String?,
    val version: Int?,
    val isLatest: Boolean?,
    val previewUrl: String?,
    val createdAt: String?,
    val payload: JsonElement?,
    val raw: JsonObject,
) {
    companion object {
        /**
         * The same objectValue is stored as raw, so every key of the source object stays
         * available, including keys that no typed field reads.
         */
        internal fun fromJson(objectValue: JsonObject): FastAssetEnvelopeDto {
            return FastAssetEnvelopeDto(
                assetId = objectValue.string("asset_id", "assetId"),
                assetType = objectValue.string("asset_type", "assetType"),
                flowIndex = objectValue.string("flow_index", "flowIndex"),
                version = objectValue.int("version"),
                isLatest = objectValue.boolean("is_latest", "isLatest"),
                previewUrl = objectValue.string("preview_url", "previewUrl"),
                createdAt = objectValue.string("created_at", "createdAt"),
                payload = objectValue.element("payload"),
                raw = objectValue,
            )
        }
    }
}
