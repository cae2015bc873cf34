/*
 * Immutable message parts form a closed set of variants, each a data class with a string id, so
 * values compare by content and can be copied with changes. Because the interface is sealed, a
 * `when` over a part can cover every variant without an else branch. Optional details are nullable
 * or defaulted, so builders need to fill only the required fields.
 */
package com.jalderel.ai.spec.fast.agent

import com.jalderel.ai.spec.fast.common.FastRawJson

sealed interface FastMessagePart {
    val id: String

    data class Text(
        override val id: String,
        val text: String,
    ) : FastMessagePart

    data class Reasoning(
        override val id: String,
        val text: String,
        val streaming: Boolean,
    ) : FastMessagePart

    /**
     * Only id, name, status and raw lack defaults; the other eight fields default to null and can
     * be omitted by name.
     */
    data class Activity(
        override val id: String,
        val name: String,
        val status: FastActivityStatus,
        val raw: FastRawJson?,
        val message: String? = null,
        val progressPercent: Int? = null,
        val sourceType: String? = null,
        val step: String? = null,
        val rawStatus: String? = null,
        val stage: String? = null,
        val runId: String? = null,
        val sourcePartId: String? = null,
    ) : FastMessagePart

    /**
     * The two nullable counts and the locked flag are independent, so nothing here ties locked to
     * required exceeding available.
     */
    data class Credits(
        override val id: String,
        val required: Int?,
        val available: Int?,
        val locked: Boolean,
        val count: Int? = null,
        val unitCredits: Int? = null,
        val totalCredits: Int? = null,
        val title: String? = null,
        val message: String? = null,
        val quoteKind: String? = null,
    ) : FastMessagePart

    data class Review(
        override val id: String,
        val title: String?,
        val body: String?,
        val targetId: String?,
        val locked: Boolean,
        val actions: List<String> = emptyList(),
        val status: String? = null,
    ) : FastMessagePart

    data class Error(
        override val id: String,
        val code: String?,
        val message: String?,
    ) : FastMessagePart

    data class Finish(
        override val id: String,
        val message: String?,
    ) : FastMessagePart

    data class Warning(
        override val id: String,
        val message: String,
    ) : FastMessagePart

    /**
     * Unlike Activity, raw is non-null here, so the original JSON and its type string always
     * travel with the part.
     */
    data class Unknown(
        override val id: String,
        val type: String,
        val raw: FastRawJson,
    ) : FastMessagePart

    data class File(
        override val id: String,
        val name: String?,
        val mediaType: String?,
        val url: String?,
        val assetId: String?,
        val title: String? = null,
        val artist: String? = null,
        val coverUrl: String? = null,
        val durationSeconds: Double? = null,
    ) : FastMessagePart

    /**
     * Nothing here checks that selectedId matches an id in options, and resourceCount defaults to
     * 0 rather than null.
     */
    data class ModelSelection(
        override val id: String,
        val options: List<FastModelOption>,
        val selectedId: String?,
        val locked: Boolean,
        val mediaType: String? = null,
        val stage: String? = null,
        val resourceCount: Int = 0,
    ) : FastMessagePart
}
