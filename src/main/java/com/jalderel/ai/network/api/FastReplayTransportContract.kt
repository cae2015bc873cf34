/*
 * Turns raw bytes into a validated replay manifest DTO, or throws FastReplayContractException
 * carrying one of the contract error codes. decode checks the byte size, parses the text into a
 * JsonObject and checks the schema version. It then reads metadata, diagnostics, assets and events
 * through the private parse helpers, and validateTimeline checks event ordering against
 * logicalDurationMs before the remaining header strings are read. Field reads go through the
 * strict JsonObject extension helpers, which throw INVALID_MANIFEST naming the offending key.
 * Content problems found here go through invalid(), so only size and version failures get their
 * own codes.
 */
package com.jalderel.ai.network.api

import com.jalderel.ai.network.api.dto.FastReplayAssetDefinitionDto
import com.jalderel.ai.network.api.dto.FastReplayEventDto
import com.jalderel.ai.network.api.dto.FastReplayManifestDto
import com.jalderel.ai.network.api.dto.FastReplayMetadataDto
import com.jalderel.ai.network.api.dto.FastUiMessageDto
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

object FastReplayTransportContract {
    const val SCHEMA_VERSION = 1
    /**
     * Equals 4,194,304 and is compared with the UTF-8 byte count, not the character count.
     */
    const val MAX_PAYLOAD_BYTES = 4 * 1024 * 1024
    const val MAX_EVENTS = 20_000

    /**
     * Kinds accepted on required events; any other kind passes only when its event sets optional
     * to true.
     */
    private val knownEventKinds = setOf(
        "run-started",
        "message-added",
        "text-start",
        "text-delta",
        "text-end",
        "reasoning-start",
        "reasoning-delta",
        "reasoning-end",
        "activity-part",
        "stage-progress",
        "asset-slots-ready",
        "asset-item-revealed",
        "asset-published",
        "review-request",
        "run-finished",
    )

    /**
     * Checks run in a fixed order, so the first failure decides the code: a 5 MB body fails with
     * PAYLOAD_TOO_LARGE before any parsing, and a bad version wins over later content errors.
     */
    fun decode(
        bytes: ByteArray,
        json: Json = Json {
            ignoreUnknownKeys = true
        },
    ): FastReplayManifestDto {
        if (bytes.size > MAX_PAYLOAD_BYTES) {
            throw FastReplayContractException(
                FastReplayContractErrorCode.PAYLOAD_TOO_LARGE,
                "Storyboard replay manifest exceeds $MAX_PAYLOAD_BYTES bytes.",
            )
        }
        // Malformed JSON and a non-object root, such as a top-level array, both end as
        // INVALID_MANIFEST.
        val root = runCatching {
            json.parseToJsonElement(bytes.toString(Charsets.UTF_8)) as? JsonObject
        }.getOrNull() ?: invalid("Storyboard replay manifest is not a JSON object.")
        // A missing, quoted or fractional schemaVersion yields UNSUPPORTED_VERSION rather than
        // INVALID_MANIFEST; 1.0 counts as 1 because trailing zeros are stripped.
        val version = root.strictInt("schemaVersion")
            ?: throw FastReplayContractException(
                FastReplayContractErrorCode.UNSUPPORTED_VERSION,
                "Unsupported storyboard replay schema version.",
            )
        if (version != SCHEMA_VERSION) {
            throw FastReplayContractException(
                FastReplayContractErrorCode.UNSUPPORTED_VERSION,
                "Unsupported storyboard replay schema version: $version",
            )
        }

        val metadata = root.requiredObject("metadata")
        // Diagnostics may be absent, giving an empty list; if present it must be an array whose
        // items are all JSON strings.
        val diagnostics = root.optionalArray("diagnostics")?.map { item ->
            item.strictString() ?: invalid("Replay diagnostics must contain strings.")
        }.orEmpty()
        if (diagnostics.size > 200) invalid("Replay diagnostics exceed 200 entries.")

        // Assets are keyed by their JSON object keys; a key is not compared with the asset's own
        // assetId.
        val assets = root.requiredObject("assets").mapValues { (_, value) -> parseAsset(value) }
        val eventElements = root.requiredArray("events")
        // The count is checked before any element is parsed, so an oversized array fails without
        // per-event work.
        if (eventElements.size > MAX_EVENTS) invalid("Replay event count exceeds $MAX_EVENTS.")
        // The index appears only in error messages.
        val events = eventElements.mapIndexed { index, element -> parseEvent(index, element) }
        // Timeline errors are reported before replayId, threadId and the other header strings are
        // checked.
        validateTimeline(events, root.requiredNonNegativeLong("logicalDurationMs"))

        val replayId = root.requiredString("replayId")
        val threadId = root.requiredString("threadId")
        val fidelity = root.requiredString("fidelity")
        if (fidelity != "synthetic" && fidelity != "faithful") invalid("Replay fidelity is invalid.")
        // schemaVersion is written from the constant, which the check above made equal to the
        // parsed value; raw keeps the whole source object.
        return FastReplayManifestDto(
            schemaVersion = SCHEMA_VERSION,
            replayId = replayId,
            threadId = threadId,
            fidelity = fidelity,
            compilerVersion = root.requiredString("compilerVersion"),
            generatedAt = root.requiredString("generatedAt"),
            sourceRevision = root.requiredString("sourceRevision"),
            logicalDurationMs = root.requiredNonNegativeLong("logicalDurationMs"),
            metadata = FastReplayMetadataDto(
                title = metadata.optionalString("title"),
                aspectRatio = metadata.optionalString("aspectRatio"),
                locale = metadata.optionalString("locale"),
                raw = metadata,
            ),
            diagnostics = diagnostics,
            assets = assets,
            events = events,
            raw = root,
        )
    }

    /**
     * Requires an object with a non-negative integral version, non-empty assetId and assetType,
     * and an object payload; totalSlots may be absent but otherwise must be positive.
     */
    private fun parseAsset(element: JsonElement): FastReplayAssetDefinitionDto {
        val obj = element as? JsonObject ?: invalid("Replay asset definition must be an object.")
        val version = obj.strictInt("version") ?: invalid("Replay asset version is required.")
        if (version < 0) invalid("Replay asset version must be non-negative.")
        // An explicit JSON null for totalSlots is rejected, because only an absent key yields
        // null.
        val totalSlots = obj.optionalInt("totalSlots")
        if (totalSlots != null && totalSlots <= 0) invalid("Replay asset totalSlots must be positive.")
        return FastReplayAssetDefinitionDto(
            assetId = obj.requiredString("assetId"),
            assetType = obj.requiredString("assetType"),
            version = version,
            createdAt = obj.optionalString("createdAt"),
            previewUrl = obj.optionalString("previewUrl"),
            totalSlots = totalSlots,
            payload = obj.requiredObject("payload"),
            raw = obj,
        )
    }

    /**
     * Only id, sequence, logicalTimeMs, kind, payload and a present runId are enforced here; the
     * payload-derived fields are read leniently.
     */
    private fun parseEvent(index: Int, element: JsonElement): FastReplayEventDto {
        val obj = element as? JsonObject ?: invalid("Replay event $index must be an object.")
        val kind = obj.requiredString("kind")
        // Must be a real JSON boolean; a quoted "true" is rejected.
        val optional = obj.optionalBoolean("optional") ?: false
        // For example, kind "camera-cut" with optional true is kept, while without it the manifest
        // is rejected.
        if (kind !in knownEventKinds && !optional) {
            invalid("Unsupported required replay event kind: $kind")
        }
        val payload = obj.requiredObject("payload")
        // Set only when payload.part and part.data are both objects; serves as the fallback source
        // for stage and status.
        val data = (payload["part"] as? JsonObject)?.get("data") as? JsonObject
        // payloadString, payloadInt and payloadBoolean return null for missing, wrongly typed or
        // empty values instead of throwing.
        return FastReplayEventDto(
            id = obj.requiredString("id"),
            sequence = obj.requiredNonNegativeLong("sequence"),
            logicalTimeMs = obj.requiredNonNegativeLong("logicalTimeMs"),
            sourceTime = obj.optionalString("sourceTime"),
            runId = obj.optionalNonEmptyString("runId"),
            kind = kind,
            optional = optional,
            payload = payload,
            message = (payload["message"] as? JsonObject)?.let { FastUiMessageDto.fromJson(it) },
            messageId = payload.payloadString("messageId"),
            partId = payload.payloadString("partId"),
            delta = payload.payloadString("delta"),
            part = payload["part"],
            stage = payload.payloadString("stage") ?: data?.payloadString("stage"),
            assetType = payload.payloadString("assetType"),
            assetId = payload.payloadString("assetId"),
            total = payload.payloadInt("total"),
            identityField = payload.payloadString("identityField"),
            identityValue = payload.payloadString("identityValue"),
            matched = payload.payloadBoolean("matched"),
            status = payload.payloadString("status") ?: data?.payloadString("status"),
            raw = obj,
        )
    }

    /**
     * Sequences 0,1,2 with times 0,50,50 pass; sequences 0,2 fail, and times 50 then 40 fail. A
     * duration of 40 after a final time of 50 fails. With no events previousTime stays -1, so any
     * non-negative duration passes.
     */
    private fun validateTimeline(
        events: List<FastReplayEventDto>,
        logicalDurationMs: Long,
    ) {
        var expectedSequence = 0L
        var previousTime = -1L
        val ids = HashSet<String>(events.size)
        events.forEach { event ->
            if (event.sequence != expectedSequence) {
                invalid("Replay event sequences must be contiguous and start at zero.")
            }
            if (event.logicalTimeMs < previousTime) {
                invalid("Replay event logical times must be monotonic.")
            }
            // HashSet.add returns false for an id already seen.
            if (!ids.add(event.id)) invalid("Replay event ids must be unique.")
            expectedSequence++
            previousTime = event.logicalTimeMs
        }
        if (logicalDurationMs < previousTime) {
            invalid("Replay duration cannot end before the final event.")
        }
    }

    /**
     * The Nothing return type lets this sit on the right of an elvis operator or stand as a
     * terminal call.
     */
    private fun invalid(message: String): Nothing {
        throw FastReplayContractException(FastReplayContractErrorCode.INVALID_MANIFEST, message)
    }
}
