/*
 * Loads a storyboard replay manifest for one thread and turns it into the domain replay model,
 * returning failures as a Result that holds a FastReplayLoadException. load checks the thread id
 * and access token, then fetches the manifest. It reads the body through readLimitedBytes under a
 * byte cap, decodes it with the transport contract, checks the echoed thread id, and maps the DTOs
 * to domain types using storyboardOrigin as the asset base URL. Error bodies from unsuccessful
 * responses go through parseAccessError, which maps wire error strings to error codes. Contract,
 * I/O and other exceptions become load errors, while cancellation is rethrown.
 */
package com.jalderel.ai.adapter.fast.real

import com.jalderel.ai.network.api.FastReplayApi
import com.jalderel.ai.network.api.FastReplayContractErrorCode
import com.jalderel.ai.network.api.FastReplayContractException
import com.jalderel.ai.network.api.FastReplayTransportContract
import com.jalderel.ai.network.api.dto.FastAssetEnvelopeDto
import com.jalderel.ai.network.api.dto.FastReplayAssetDefinitionDto
import com.jalderel.ai.network.api.dto.FastReplayEventDto
import com.jalderel.ai.network.api.dto.FastReplayManifestDto
import com.jalderel.ai.spec.fast.common.FastRawJson
import com.jalderel.ai.spec.fast.replay.FastReplay
import com.jalderel.ai.spec.fast.replay.FastReplayAssetDefinition
import com.jalderel.ai.spec.fast.replay.FastReplayError
import com.jalderel.ai.spec.fast.replay.FastReplayErrorCode
import com.jalderel.ai.spec.fast.replay.FastReplayEvent
import com.jalderel.ai.spec.fast.replay.FastReplayEventKind
import com.jalderel.ai.spec.fast.replay.FastReplayFidelity
import com.jalderel.ai.spec.fast.replay.FastReplayLoadException
import com.jalderel.ai.spec.fast.replay.FastReplayMetadata
import com.jalderel.ai.spec.fast.replay.FastReplayService
import com.jalderel.ai.spec.session.SessionService
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import okhttp3.ResponseBody
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.concurrent.CancellationException

/**
 * Adapter between the replay transport DTOs and the replay domain types.
 */
class RealFastReplayAdapter(
    private val api: FastReplayApi,
    private val sessionService: SessionService,
    private val storyboardOrigin: String = config.apienv.ApiEnv.configuredLocalOrigin()?.plus("storyboard/") ?: "https://replay-api.example/",
    private val json: Json = FastRetrofitFactory.DEFAULT_JSON
) : FastReplayService {
    /**
     * Returns a failure without any network call when the trimmed id or the token is empty, so a
     * whitespace-only id fails as NOT_REPLAYABLE.
     */
    override suspend fun load(threadId: String): Result<FastReplay> {
        val normalizedThreadId = threadId.trim()
        if (normalizedThreadId.isEmpty()) {
            return Result.failure(
                loadFailure(
                    FastReplayErrorCode.NOT_REPLAYABLE,
                    "A storyboard thread id is required."
                )
            )
        }
        // A null token becomes empty through orEmpty, so a missing token and a blank token both
        // yield UNAUTHENTICATED.
        val accessToken = sessionService.getAccessTokenSync().orEmpty().trim()
        if (accessToken.isEmpty()) {
            return Result.failure(
                loadFailure(
                    FastReplayErrorCode.UNAUTHENTICATED,
                    "Authentication is required to view this replay."
                )
            )
        }
        return try {
            val response = api.getManifest(normalizedThreadId, accessToken)
            if (!response.isSuccessful) {
                // The error body is read under the same byte cap; an oversized error body throws a
                // contract exception, which the handler below maps to UNAVAILABLE instead of
                // parsing it.
                return Result.failure(parseAccessError(response.errorBody()?.use { readLimitedBytes(it) }))
            }
            // use closes the body after decoding, and a response with no body is treated as an
            // invalid response.
            val dto = response.body()?.use { body ->
                FastReplayTransportContract.decode(readLimitedBytes(body), json)
            }
                ?: return Result.failure(
                    loadFailure(
                        FastReplayErrorCode.UNAVAILABLE,
                        INVALID_RESPONSE_MESSAGE
                    )
                )
            // Compares against the trimmed id exactly, so a manifest that echoes any other thread
            // is rejected even if it decoded cleanly.
            if (dto.threadId != normalizedThreadId) {
                return Result.failure(
                    loadFailure(
                        FastReplayErrorCode.UNAVAILABLE,
                        "The storyboard replay response does not match the requested thread."
                    )
                )
            }
            Result.success(dto.toDomain(storyboardOrigin))
        } catch (exception: CancellationException) {
            throw exception
        } catch (exception: FastReplayLoadException) {
            Result.failure(exception)
        } catch (exception: FastReplayContractException) {
            Result.failure(exception.toLoadException())
        } catch (_: IOException) {
            Result.failure(
                loadFailure(
                    FastReplayErrorCode.UNAVAILABLE,
                    "The storyboard replay service is unavailable."
                )
            )
        } catch (exception: Exception) {
            Result.failure(
                loadFailure(
                    FastReplayErrorCode.UNAVAILABLE,
                    INVALID_RESPONSE_MESSAGE
                )
            )
        }
    }

    /**
     * Only UNSUPPORTED_VERSION keeps its own code; oversized and invalid manifests are both
     * reported as UNAVAILABLE. The when has no else branch, so a new contract code needs a branch
     * here. The exception message is reused when present.
     */
    private fun FastReplayContractException.toLoadException(): FastReplayLoadException =
        when (code) {
            FastReplayContractErrorCode.UNSUPPORTED_VERSION ->
                loadFailure(
                    FastReplayErrorCode.UNSUPPORTED_VERSION,
                    message ?: INVALID_RESPONSE_MESSAGE
                )
            FastReplayContractErrorCode.PAYLOAD_TOO_LARGE ->
                loadFailure(
                    FastReplayErrorCode.UNAVAILABLE,
                    message ?: INVALID_RESPONSE_MESSAGE
                )
            FastReplayContractErrorCode.INVALID_MANIFEST ->
                loadFailure(
                    FastReplayErrorCode.UNAVAILABLE,
                    message ?: INVALID_RESPONSE_MESSAGE
                )
        }

    /**
     * Only the exact string "faithful" gives FAITHFUL; any other value, such as "Faithful",
     * becomes SYNTHETIC. Metadata and root raw JSON are kept as their string form. Events with
     * unknown kinds are dropped by mapNotNull, so the event list can be shorter than the
     * manifest's.
     */
    private fun FastReplayManifestDto.toDomain(
        publicStorageBaseUrl: String
    ): FastReplay =
        FastReplay(
            schemaVersion = schemaVersion,
            replayId = replayId,
            threadId = threadId,
            fidelity = when (fidelity) {
                "faithful" -> FastReplayFidelity.FAITHFUL
                else -> FastReplayFidelity.SYNTHETIC
            },
            compilerVersion = compilerVersion,
            generatedAt = generatedAt,
            sourceRevision = sourceRevision,
            logicalDurationMs = logicalDurationMs,
            metadata = FastReplayMetadata(
                title = metadata.title,
                aspectRatio = metadata.aspectRatio,
                locale = metadata.locale,
                raw = FastRawJson(metadata.raw.toString())
            ),
            diagnostics = diagnostics,
            assets = assets.mapValues { (_, asset) -> asset.toDomain(publicStorageBaseUrl) },
            events = events.mapNotNull { it.toDomain(threadId, publicStorageBaseUrl) },
            raw = FastRawJson(raw.toString())
        )

    /**
     * Wraps the definition in an envelope with flowIndex null and isLatest true so that the shared
     * envelope mapper can convert it. A null result fails requireNotNull and ends up as an
     * invalid-response failure in load. Final versions are computed from a one-element list
     * holding just this asset.
     */
    private fun FastReplayAssetDefinitionDto.toDomain(
        publicStorageBaseUrl: String
    ): FastReplayAssetDefinition {
        val asset = FastAssetEnvelopeDto(
            assetId = assetId,
            assetType = assetType,
            flowIndex = null,
            version = version,
            isLatest = true,
            previewUrl = previewUrl,
            createdAt = createdAt,
            payload = payload,
            raw = raw
        ).toDomain(publicStorageBaseUrl)
        requireNotNull(asset) { "Replay asset definition is invalid." }
        return FastReplayAssetDefinition(
            asset = asset,
            totalSlots = totalSlots,
            finalVersions = FastFinalAssetMapper.fromAssets(listOf(asset), publicStorageBaseUrl),
            raw = FastRawJson(raw.toString())
        )
    }

    /**
     * Returns null for a kind that fromWire does not recognize. The explicit messageId wins over
     * the embedded message's id; for example, messageId null with message id "m1" resolves to
     * "m1". If both are absent, the part is built under the literal "replay-message". The
     * sequence, converted with toInt, is used as both the message index and the part index.
     */
    private fun FastReplayEventDto.toDomain(
        replayThreadId: String,
        publicStorageBaseUrl: String
    ): FastReplayEvent? {
        val parsedKind = FastReplayEventKind.fromWire(kind) ?: return null
        val resolvedMessageId = messageId ?: message?.id
        return FastReplayEvent(
            sequence = sequence,
            stableId = id,
            logicalTimeMs = logicalTimeMs,
            sourceTime = sourceTime,
            runId = runId,
            kind = parsedKind,
            payload = FastRawJson(payload.toString()),
            message = message?.toDomain(
                threadId = replayThreadId,
                messageIndex = sequence.toInt(),
                origin = publicStorageBaseUrl
            ),
            messageId = resolvedMessageId,
            partId = partId,
            delta = delta,
            part = part?.toDomain(
                messageId = resolvedMessageId ?: "replay-message",
                partIndex = sequence.toInt(),
                origin = publicStorageBaseUrl
            ),
            stage = stage,
            assetType = assetType,
            assetId = assetId,
            total = total,
            identityField = identityField,
            identityValue = identityValue,
            matched = matched,
            status = status
        )
    }

    private fun loadFailure(
        code: FastReplayErrorCode,
        message: String
    ): FastReplayLoadException =
        FastReplayLoadException(FastReplayError(code, message))

    /**
     * Null bytes, invalid JSON or JSON that is not an object all leave root null, which gives
     * UNAVAILABLE with the default message. For example, a body with error "forbidden" and message
     * "No access" yields FORBIDDEN with "No access", and an unrecognized error string yields
     * UNAVAILABLE.
     */
    private fun parseAccessError(bytes: ByteArray?): FastReplayLoadException {
        val root = bytes?.let {
            runCatching { json.parseToJsonElement(it.decodeToString()) as? JsonObject }
                .getOrNull()
        }
        val code = when (root.string("error")) {
            "unauthenticated" -> FastReplayErrorCode.UNAUTHENTICATED
            "forbidden" -> FastReplayErrorCode.FORBIDDEN
            "not-replayable" -> FastReplayErrorCode.NOT_REPLAYABLE
            "history-incomplete" -> FastReplayErrorCode.HISTORY_INCOMPLETE
            "build-failed" -> FastReplayErrorCode.BUILD_FAILED
            "unsupported-version" -> FastReplayErrorCode.UNSUPPORTED_VERSION
            "payload-too-large" -> FastReplayErrorCode.PAYLOAD_TOO_LARGE
            else -> FastReplayErrorCode.UNAVAILABLE
        }
        val message = root.string("message") ?: "This storyboard replay is unavailable."
        return loadFailure(code, message)
    }

    /**
     * Returns the text of a primitive field only when it is non-empty; a missing field, a JSON
     * null, an empty string or a nested object or array gives null.
     */
    private fun JsonObject?.string(name: String): String? =
        (this?.get(name) as? JsonPrimitive)?.contentOrNull?.takeIf(String::isNotEmpty)

    /**
     * Enforces the 4194304-byte cap twice: first on the declared length, then on the bytes
     * actually read, because contentLength can be -1 when the length is unknown or can be wrong.
     */
    private fun readLimitedBytes(body: ResponseBody): ByteArray {
        val declared = body.contentLength()
        if (declared > 4194304L) {
            throw FastReplayContractException(
                FastReplayContractErrorCode.PAYLOAD_TOO_LARGE,
                "Storyboard replay manifest exceeds 4194304 bytes."
            )
        }
        // A declared length within the cap presizes the output; a length of 0 or -1 falls back to
        // DEFAULT_BUFFER_SIZE.
        val output = ByteArrayOutputStream(
            if (declared in 1..4194304L) {
                declared.toInt()
            } else {
                DEFAULT_BUFFER_SIZE
            }
        )
        val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
        var total = 0
        val source = body.byteStream()
        while (true) {
            val read = source.read(buffer)
            if (read < 0) break
            total += read
            // Throws once the running total passes the cap, before the chunk that crossed it is
            // written, so the output never holds more than 4194304 bytes.
            if (total > 4194304) {
                throw FastReplayContractException(
                    FastReplayContractErrorCode.PAYLOAD_TOO_LARGE,
                    "Storyboard replay manifest exceeds 4194304 bytes."
                )
            }
            output.write(buffer, 0, read)
        }
        return output.toByteArray()
    }

    private companion object {
        const val INVALID_RESPONSE_MESSAGE =
            "The storyboard replay service returned an invalid response."
    }
}
