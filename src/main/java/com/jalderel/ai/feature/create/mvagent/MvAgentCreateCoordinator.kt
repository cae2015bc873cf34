/*
 * Turns an MV creation command into a create payload, opens a fast-create session with it and
 * sends the first chat message to the agent that matches the create product. submitCreation drives
 * the whole path: buildPayload validates and maps the command, the create service returns the
 * session, then createChatCommand builds the opening message that the agent service initializes
 * the thread with. Each stage that fails logs CREATE_FAILED under one request id and returns that
 * failure, so callers only get a session once every stage has succeeded. The watermark record and
 * the music save are side steps whose outcome does not change the result.
 */
package com.jalderel.ai.feature.create.mvagent

import com.jalderel.ai.spec.fast.agent.FastAgentKind
import com.jalderel.ai.spec.fast.agent.FastAgentService
import com.jalderel.ai.spec.fast.agent.FastChatCommand
import com.jalderel.ai.spec.fast.agent.FastOutgoingMessage
import com.jalderel.ai.spec.fast.agent.FastOutgoingMessagePart
import com.jalderel.ai.spec.fast.common.FastRawJson
import com.jalderel.ai.spec.fast.create.FastCreateModelSelection
import com.jalderel.ai.spec.fast.create.FastCreateModelStyle
import com.jalderel.ai.spec.fast.create.FastCreateOptions
import com.jalderel.ai.spec.fast.create.FastCreatePayload
import com.jalderel.ai.spec.fast.create.FastCreatePayloadMapper
import com.jalderel.ai.spec.fast.create.FastCreateProductPolicy
import com.jalderel.ai.spec.fast.create.FastCreateRequest
import com.jalderel.ai.spec.fast.create.FastCreateService
import com.jalderel.ai.spec.fast.create.FastCreateSession
import com.jalderel.ai.spec.fast.create.FastMusicRegion
import com.jalderel.ai.spec.fast.final_.FastRenderProvenanceStore
import com.jalderel.ai.spec.fast.music.FastMusicSelectionService
import com.jalderel.ai.spec.fast.prompt.PromptDocument
import com.jalderel.ai.spec.fast.prompt.PromptNode
import com.jalderel.ai.spec.fast.telemetry.FastAnalyticsEvent
import com.jalderel.ai.spec.fast.telemetry.FastAnalyticsIds
import com.jalderel.ai.spec.fast.telemetry.FastAnalyticsParameter
import com.jalderel.ai.spec.fast.telemetry.FastAnalyticsService
import concurrency.AppCoroutineScope
import errors.errorCode
import kotlinx.coroutines.launch
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/** Builds and submits the MV creation payload and starts the first chat of the new session. */
internal class MvAgentCreateCoordinator(
    /** Creates fast-create sessions before the first chat command. */
    private val createService: FastCreateService,
    /** Returns the agent API for the agent kind of the create product. */
    private val agentServiceFor: (FastAgentKind) -> FastAgentService,
    /** Saves the recent music selection. */
    internal val musicSelectionService: FastMusicSelectionService,
    /** Runs music-selection persistence in the background. */
    private val backgroundScope: AppCoroutineScope,
    /** Records create lifecycle events. */
    private val analytics: FastAnalyticsService,
    /** Remembers the creation watermark of each created session. */
    private val provenanceStore: FastRenderProvenanceStore?,
) {
    /**
     * Message ids for the first chat are random UUID strings; createChatCommand still rejects a
     * blank id before building the command.
     */
    private val idFactory: () -> String = { java.util.UUID.randomUUID().toString() }

    /**
     * Returns the session only after the agent has been initialized with the first chat; a failure
     * after createSession succeeds still returns Result.failure, and the created session is not
     * handed back.
     */
    suspend fun submitCreation(creation: MvAgentCommand.SubmitCreation): Result<FastCreateSession> {
        // One request id links the SUBMITTED, FAILED and COMPLETED events of this call so they can
        // be matched up.
        val requestId = java.util.UUID.randomUUID().toString()
        val startedAt = System.currentTimeMillis()
        fun logFailure(code: String) {
            analytics.log(
                FastAnalyticsEvent.CREATE_FAILED,
                mapOf(
                    FastAnalyticsParameter.REQUEST_ID to requestId,
                    FastAnalyticsParameter.ERROR_CODE to code,
                ),
            )
        }
        // Any exception from validation or mapping, such as a missing music id or an unknown
        // style, is reported under the fixed code payload_invalid, and no SUBMITTED event is
        // logged for it.
        val payload = runCatching { buildPayload(creation) }.getOrElse {
            logFailure("payload_invalid")
            return Result.failure(it)
        }
        analytics.log(
            FastAnalyticsEvent.CREATE_SUBMITTED,
            mapOf(
                FastAnalyticsParameter.REQUEST_ID to requestId,
                FastAnalyticsParameter.SOURCE to "mv_agent",
                FastAnalyticsParameter.AGENT_KIND to
                    FastCreateProductPolicy.agentKind(creation.product).name.lowercase(),
            ),
        )
        // From here on the failure code comes from errorCode() of the thrown error instead of a
        // fixed string.
        val session = createService.createSession(payload).getOrElse {
            logFailure(it.errorCode())
            return Result.failure(it)
        }
        // Register the watermark before the agent is initialized.
        runCatching {
            // Runs only when a store was supplied; any exception it throws is caught and dropped,
            // so the submission carries on.
            provenanceStore?.rememberCreationWatermark(
                threadId = session.threadId,
                flowIndex = session.flowIndex,
                watermark = payload.openWatermark,
            )
        }
        // Persist the recent music selection in the background.
        creation.recentMusic?.let { runtime ->
            backgroundScope.launch { musicSelectionService.saveCatalogSelection(runtime) }
        }
        // The command is built after the session exists because it needs the session's thread id;
        // a blank message id surfaces here as an exception and is logged as a failure.
        val command = try {
            createChatCommand(
                threadId = session.threadId,
                prompt = payload.prompt,
                creation = creation,
            )
        } catch (e: Exception) {
            logFailure(e.errorCode())
            return Result.failure(e)
        }
        // The agent service is picked by the product's agent kind, the same kind logged in
        // SUBMITTED and placed in the chat command.
        agentServiceFor(FastCreateProductPolicy.agentKind(creation.product))
            .initialize(command)
            .getOrElse {
                logFailure(it.errorCode())
                return Result.failure(it)
            }
        // Duration is wall-clock time since entry, clamped at 0 so a clock set back during the
        // call cannot log a negative value.
        analytics.log(
            FastAnalyticsEvent.CREATE_COMPLETED,
            mapOf(
                FastAnalyticsParameter.REQUEST_ID to requestId,
                FastAnalyticsParameter.THREAD_HASH to FastAnalyticsIds.threadHash(session.threadId),
                FastAnalyticsParameter.DURATION_MS to
                    (System.currentTimeMillis() - startedAt).coerceAtLeast(0),
            ),
        )
        return Result.success(session)
    }

    /** Builds the first chat command from the prompt and the first-chat resource parts. */
    private fun createChatCommand(
        threadId: String,
        prompt: String,
        creation: MvAgentCommand.SubmitCreation,
    ): FastChatCommand {
        val messageId = idFactory().also {
            require(it.isNotBlank()) { "initial Chat id is required" }
        }
        // The first-chat resources are wrapped in a PromptDocument only to derive their file
        // parts.
        val document = PromptDocument(creation.firstChatResources)
        val resourceParts = document.buildFirstChatParts().map { part ->
            FastOutgoingMessagePart.File(
                mediaType = part.mediaType,
                filename = part.filename,
                url = part.url,
                metadata = FastRawJson(
                    buildJsonObject {
                        put("resourceKind", part.metadata.resourceKind)
                        put("label", part.metadata.label)
                        // Optional keys with null values are left out of the JSON instead of being
                        // written as null; for example a part with no roleKey yields metadata with
                        // no roleKey key at all.
                        part.metadata.promptToken?.let { put("promptToken", it) }
                        part.metadata.roleKey?.let { put("roleKey", it) }
                        put("sourceSlot", part.metadata.sourceSlot)
                        part.metadata.ordinal?.let { put("ordinal", it) }
                        part.metadata.musicId?.let { put("musicId", it) }
                    }.toString(),
                ),
            )
        }
        // Resource parts come first and keep their order, followed by the prompt text;
        // resource details travel in each part's metadata.
        return FastChatCommand(
            threadId,
            messageId,
            FastOutgoingMessage(
                id = messageId,
                parts = resourceParts + FastOutgoingMessagePart.Text(prompt),
            ),
            null,
            threadId,
            FastCreateProductPolicy.agentKind(creation.product),
        )
    }

    /**
     * Every rejected input is thrown with error(), which submitCreation catches and logs as
     * payload_invalid. The music id is parsed from musicUrl and must be a positive Long: "42"
     * gives 42, while "0", "-3" or non-numeric text fails.
     */
    private fun buildPayload(creation: MvAgentCommand.SubmitCreation): FastCreatePayload {
        // Unknown style values are rejected instead of falling back to a default style.
        val style = FastCreateModelStyle.values()
            .firstOrNull { it.wireValue.equals(creation.mode, ignoreCase = true) }
            ?: error("Unsupported Lumora 2.0 model style")
        // Unsupported aspect ratios and resolutions fall back to 16:9 and 720p.
        return FastCreatePayloadMapper.map(
            FastCreateRequest(
                musicId = creation.musicUrl.toLongOrNull()?.takeIf { it > 0 }
                    ?: error("musicId is required"),
                prompt = PromptDocument(listOf(PromptNode.Text(creation.prompt))),
                region = creation.takeIf { it.hasExplicitMusicRegion }?.let {
                    // A region is set only when the command marks it as explicit; otherwise region
                    // is null and the start and end fields are not used.
                    FastMusicRegion(startMs = it.rangStartMs, endMs = it.rangEndMs)
                },
                options = FastCreateOptions(
                    aspectRatio = creation.aspectRatio.takeIf { it in FastCreateApiOption.aspectRatios }
                        ?: "16:9",
                    resolution = creation.resolution.takeIf { it in FastCreateApiOption.resolutions }
                        ?: "720p",
                    autoExecute = creation.auto,
                    enablePublic = creation.isPublic,
                    removeWatermark = creation.removeWatermark,
                ),
                modelSelection = if (style == FastCreateModelStyle.CUSTOM) {
                    // Custom style needs both model ids, and a missing one fails the whole
                    // payload.
                    FastCreateModelSelection.custom(
                        imageModelId = creation.imageModelId ?: error("Custom requires imageModelId"),
                        videoModelId = creation.videoModelId ?: error("Custom requires videoModelId"),
                    )
                } else {
                    // Non-custom styles carry only the style, so any image or video model ids on
                    // the command are dropped.
                    FastCreateModelSelection(style)
                },
                product = creation.product,
            ),
        )
    }

}
