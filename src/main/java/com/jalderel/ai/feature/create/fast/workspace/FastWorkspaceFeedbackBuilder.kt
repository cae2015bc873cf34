/*
 * Builds a FeedbackContext for one piece of fast-agent workspace content from the current session
 * state. createFeedbackContext needs a feedback target and a non-blank thread id. It builds the
 * atomic layer for the target's stage, or a fallback from content the target carries. It wraps
 * that layer as level 0 with a thread summary, then appends request layers for stages of lower
 * priority, numbered from 1. Each stage is read from the session state through ImageLayerBuilder,
 * WorkspaceAssetMapper, StoryboardShotLoader and FastWorkspaceAssets2, and nothing is kept between
 * calls.
 */
package com.jalderel.ai.feature.create.fast.workspace

import com.jalderel.ai.feature.create.fast.agent.FastAgentSessionState
import com.jalderel.ai.spec.agent.FeedbackContext
import com.jalderel.ai.spec.agent.FeedbackContextLayer
import com.jalderel.ai.spec.fast.agent.FastMessagePart
import com.jalderel.ai.spec.fast.agent.FastMessageRole
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject

internal object FastWorkspaceFeedbackBuilder {
    fun createFeedbackContext(
        state: FastAgentSessionState,
        identity: FastWorkspaceContentIdentity
    ): FeedbackContext? {
        // Without a feedback target there is nothing to attach feedback to, so the whole context
        // is null.
        val target = identity.feedbackTarget ?: return null
        // A null or whitespace-only thread id also yields null; an id such as "  t1 " is trimmed
        // to "t1" and used as serialNo and in every thread summary.
        val threadId =
            state.threadId.orEmpty().trim().takeIf { it.isNotEmpty() } ?: return null
        // The run id from messages wins over the one from state; when both are null, the thread
        // summaries simply omit activeRunId.
        val activeRunId = state.messagesActiveRunId ?: state.stateActiveRunId
        // The current layer comes first; earlier stages follow as context.
        val layers = buildCurrentAtomicLayer(state, target)?.let { current ->
            listOf(buildCurrentContextLayer(current, target, threadId, activeRunId)) +
                buildRequestLayers(state, threadId, activeRunId, target.stage)
        }.orEmpty()
        // The context is still returned when neither a workspace layer nor a fallback could be
        // built, but its contextChain is then empty, even if earlier stages had content.
        return FeedbackContext(
            serialNo = threadId,
            stepId = target.stepId,
            stepTaskName = target.stepTaskName,
            itemId = target.itemId,
            itemIndex = target.itemIndex,
            agentName = target.agentName,
            contextChain = layers
        )
    }

    /**
     * Turns the chosen atomic layer into the level 0 entry; step id and task name come from the
     * target, not from the layer.
     */
    private fun buildCurrentContextLayer(
        layer: FastWorkspaceFeedbackLayer,
        target: FastWorkspaceFeedbackTarget,
        threadId: String,
        activeRunId: String?
    ): FeedbackContextLayer {
        val threadSummary = buildJsonObject {
            put("threadId", JsonPrimitive(threadId))
            activeRunId?.let { put("activeRunId", JsonPrimitive(it)) }
        }
        // The string form of the summary is kept as the result whenever it can't be merged.
        val rawSummaryJson = layer.summary.toString()
        // Adds the thread summary in front; keys of the layer summary override it.
        val summaryJson = kotlin.runCatching {
            // If parsing throws or gives something other than an object, the raw string is used as
            // is, with no thread entry and without toBoundedString.
            AgentStudioJson.json.parseToJsonElement(rawSummaryJson) as? JsonObject
        }.getOrNull()?.let { summary ->
            val merged = linkedMapOf<String, JsonElement>("thread" to threadSummary)
            merged.putAll(summary)
            AgentStudioJson.toBoundedString(JsonObject(merged))
        } ?: rawSummaryJson
        // A URL that is blank after trimming is sent as null rather than an empty string.
        return FeedbackContextLayer(
            level = 0,
            stepId = target.stepId,
            stepTaskName = target.stepTaskName,
            contentType = layer.contentType,
            contentSummaryJson = summaryJson,
            contentUrl = layer.contentUrl?.trim()?.takeIf(String::isNotEmpty)
        )
    }

    /**
     * Picks the builder for target.stage; for per-item stages the entry at target.itemIndex is
     * taken, and any null result drops to the target's own fallback content.
     */
    private fun buildCurrentAtomicLayer(
        state: FastAgentSessionState,
        target: FastWorkspaceFeedbackTarget
    ): FastWorkspaceFeedbackLayer? {
        val layer = when (target.stage) {
            // The prompt stage has no workspace layer here, so it always takes the fallback path.
            StoryboardStage.PROMPT -> null
            StoryboardStage.MUSIC_ANALYSIS -> ImageLayerBuilder.musicAnalysisCard(state)
            // Only the first entry of "styles" is used; a missing array or a non-object first
            // entry makes this null and triggers the fallback.
            StoryboardStage.STYLE -> ImageLayerBuilder.styleCard(state)?.let { styleLayer ->
                val style =
                    (styleLayer.summary["styles"] as? JsonArray)?.firstOrNull() as? JsonObject
                        ?: return@let null
                // contentType is "image" when firstString finds an imageUrl in the style, and
                // "text_plan" otherwise.
                styleLayer.copy(
                    contentType = style.firstString("imageUrl")
                        ?.let { "image" }
                        ?: "text_plan",
                    contentUrl = style.firstString("imageUrl"),
                    summary = buildJsonObject {
                        put("stage", JsonPrimitive("style"))
                        put("style", style)
                        // selectedStyleIndex is copied only if the style object has that key.
                        style["selectedStyleIndex"]?.let { put("selectedStyleIndex", it) }
                    }
                )
            }

            StoryboardStage.CREATIVE_BRIEF -> ImageLayerBuilder.creativeBriefCard(state)
            StoryboardStage.REFERENCE_IMAGES ->
                WorkspaceAssetMapper.buildReferenceImages(state)?.let { (asset, images) ->
                    val referenceAsset = images.getOrNull(target.itemIndex) ?: return@let null
                    FastWorkspaceFeedbackLayer(
                        stage = StoryboardStage.REFERENCE_IMAGES,
                        stepId = "storyboard:reference-images:${
                            trimOrDefault(asset.id, "latest")
                        }",
                        stepTaskName = "Reference Images",
                        contentType = "image",
                        contentUrl = referenceAsset.imageUrl ?: referenceAsset.thumbnailUrl,
                        summary = buildJsonObject {
                            put("stage", JsonPrimitive("reference_images"))
                            put("image", referenceAsset.summary)
                        }
                    )
                }

            StoryboardStage.SCENE_PLAN -> WorkspaceAssetMapper.buildScenePlan(state)
            // The URL tries imageUrl, then thumbnailUrl, then gridImageUrl, taking the first that
            // isn't null.
            StoryboardStage.STORYBOARD ->
                StoryboardShotLoader.loadStoryboardShots(state)?.let { (asset, shots) ->
                    val shot = shots.getOrNull(target.itemIndex) ?: return@let null
                    FastWorkspaceFeedbackLayer(
                        stage = StoryboardStage.STORYBOARD,
                        stepId = "storyboard:frames:${
                            trimOrDefault(
                                asset.id,
                                "latest"
                            )
                        }",
                        stepTaskName = "Storyboard Frames",
                        contentType = "image",
                        contentUrl = shot.imageUrl ?: shot.thumbnailUrl ?: shot.gridImageUrl,
                        summary = buildJsonObject {
                            put("stage", JsonPrimitive("storyboard"))
                            put("scene", shot.summary)
                        }
                    )
                }

            StoryboardStage.VIDEO_CLIPS ->
                FastWorkspaceAssets2.buildStoryboardPayload(state)?.let { (asset, shots) ->
                    val shot = shots.getOrNull(target.itemIndex) ?: return@let null
                    FastWorkspaceFeedbackLayer(
                        stage = StoryboardStage.VIDEO_CLIPS,
                        stepId = "storyboard:video-clips:${
                            trimOrDefault(
                                asset.id,
                                "latest"
                            )
                        }",
                        stepTaskName = "Video Clips",
                        contentType = "video",
                        contentUrl = shot.videoUrl ?: shot.coverUrl,
                        summary = buildJsonObject {
                            put("stage", JsonPrimitive("video_clips"))
                            put("shot", shot.summary)
                        }
                    )
                }

            // Post production uses the final video asset layer as the builder returns it.
            StoryboardStage.POST_PRODUCTION -> FastWorkspaceAssets2.buildFinalVideoAsset(state)
        } ?: return target.toFallbackFeedbackLayer()

        // The step ids built above are replaced here by the target's, so level 0 always matches
        // the stepId and stepTaskName in the FeedbackContext header.
        return layer.copy(
            stepId = target.stepId,
            stepTaskName = target.stepTaskName
        )
    }

    // Uses the content the target carries itself when no workspace layer could be built.
    private fun FastWorkspaceFeedbackTarget.toFallbackFeedbackLayer(): FastWorkspaceFeedbackLayer? {
        // Both a content type and a summary string are required, and the string must parse to a
        // JSON object; otherwise null, which leaves the context chain empty.
        val resolvedContentType = contentType ?: return null
        val resolvedSummaryJson = contentSummaryJson ?: return null
        return kotlin.runCatching {
            // This parse uses the default Json instance, not AgentStudioJson.json.
            Json.parseToJsonElement(resolvedSummaryJson) as? JsonObject
        }.getOrNull()?.let { summary ->
            FastWorkspaceFeedbackLayer(
                stage = stage,
                stepId = stepId,
                stepTaskName = stepTaskName,
                contentType = resolvedContentType,
                contentUrl = contentUrl,
                summary = summary
            )
        }
    }

    /**
     * Builds one candidate per stage in pipeline order, drops nulls, keeps only stages ranked
     * before the selected one, sorts by priority and numbers them from 1.
     */
    private fun buildRequestLayers(
        state: FastAgentSessionState,
        threadId: String,
        activeRunId: String?,
        selectedStage: StoryboardStage
    ): List<FeedbackContextLayer> =
        buildList<FastWorkspaceFeedbackLayer?> {
            // The prompt layer needs the thread data because its summary embeds the same thread
            // object as level 0.
            val layer = buildPromptLayer(state, threadId, activeRunId)
            add(layer)
            add(ImageLayerBuilder.musicAnalysisCard(state))
            add(ImageLayerBuilder.styleCard(state))
            add(ImageLayerBuilder.creativeBriefCard(state))
            add(WorkspaceAssetMapper.buildReferenceImages(state)?.let { (asset, images) ->
                if (images.isEmpty()) {
                    null
                } else FastWorkspaceFeedbackLayer(
                    stage = StoryboardStage.REFERENCE_IMAGES,
                    stepId = "storyboard:reference-images:${
                        trimOrDefault(
                            asset.id,
                            "latest"
                        )
                    }",
                    stepTaskName = "Reference Images",
                    contentType = "image",
                    contentUrl = images.firstOrNull {
                        it.imageUrl != null || it.thumbnailUrl != null
                    }?.let { it.imageUrl ?: it.thumbnailUrl },
                    summary = buildJsonObject {
                        put("stage", JsonPrimitive("reference_images"))
                        // count is the full list size stored as a double, so 3 images are sent as
                        // 3.0.
                        put("count", JsonPrimitive(images.size.toDouble()))
                        put(
                            "images",
                            JsonArray(AgentStudioJson.limitList(images.map(WorkspaceAssetImage::summary)))
                        )
                    }
                )
            })
            add(WorkspaceAssetMapper.buildScenePlan(state))
            add(StoryboardShotLoader.loadStoryboardShots(state)?.let { (asset, shots) ->
                if (shots.isEmpty()) {
                    null
                } else FastWorkspaceFeedbackLayer(
                    stage = StoryboardStage.STORYBOARD,
                    stepId = "storyboard:frames:${
                        trimOrDefault(
                            asset.id,
                            "latest"
                        )
                    }",
                    stepTaskName = "Storyboard Frames",
                    contentType = "image",
                    contentUrl = shots.firstOrNull {
                        it.imageUrl != null || it.thumbnailUrl != null
                    }?.let { it.imageUrl ?: it.thumbnailUrl },
                    summary = buildJsonObject {
                        put("stage", JsonPrimitive("storyboard"))
                        put("count", JsonPrimitive(shots.size.toDouble()))
                        put("scenes", JsonArray(AgentStudioJson.limitList(shots.map { it.summary })))
                    }
                )
            })
            add(FastWorkspaceAssets2.buildStoryboardPayload(state)?.let { (asset, shots) ->
                if (shots.isEmpty()) {
                    null
                } else FastWorkspaceFeedbackLayer(
                    stage = StoryboardStage.VIDEO_CLIPS,
                    stepId = "storyboard:video-clips:${
                        trimOrDefault(
                            asset.id,
                            "latest"
                        )
                    }",
                    stepTaskName = "Video Clips",
                    contentType = "video",
                    contentUrl = shots.firstOrNull {
                        it.videoUrl != null || it.coverUrl != null
                    }?.let { it.videoUrl ?: it.coverUrl },
                    summary = buildJsonObject {
                        put("stage", JsonPrimitive("video_clips"))
                        put("count", JsonPrimitive(shots.size.toDouble()))
                        put("shots", JsonArray(AgentStudioJson.limitList(shots.map { it.summary })))
                    }
                )
            })
            add(FastWorkspaceAssets2.buildFinalVideoAsset(state))
        }.filterNotNull()
            .filter { it.stage.priority() < selectedStage.priority() }
            .sortedBy { it.stage.priority() }
            .mapIndexed { index, layer ->
                FeedbackContextLayer(
                    level = index + 1,
                    stepId = layer.stepId,
                    stepTaskName = layer.stepTaskName,
                    contentType = layer.contentType,
                    contentSummaryJson = AgentStudioJson.toBoundedString(layer.summary),
                    contentUrl = layer.contentUrl?.trim()?.takeIf(String::isNotEmpty)
                )
            }

    /**
     * Returns null when no user or assistant message has text or a file URL.
     */
    private fun buildPromptLayer(
        state: FastAgentSessionState,
        threadId: String,
        activeRunId: String?
    ): FastWorkspaceFeedbackLayer? {
        // Messages are filtered before the last 8 are taken, so skipped messages don't use up any
        // of the 8 slots.
        val conversation = state.messages.mapNotNull { message ->
            val role = when (message.role) {
                FastMessageRole.USER -> "user"
                FastMessageRole.ASSISTANT -> "assistant"
                else -> null
            } ?: return@mapNotNull null
            // Blank text parts are dropped and the rest are joined with newlines, so two parts "a"
            // and " " give "a".
            val text = message.parts
                .filterIsInstance<FastMessagePart.Text>()
                .mapNotNull { it.text.trimToNull() }
                .joinToString("\n")
            val media = message.parts
                .filterIsInstance<FastMessagePart.File>()
                .mapNotNull { it.url.trimToNull() }
            // A message with no text and no file URL adds nothing, which also keeps empty entries
            // out of the last 8.
            if (text.isEmpty() && media.isEmpty()) {
                return@mapNotNull null
            }
            buildJsonObject {
                put("role", JsonPrimitive(role))
                put("text", JsonPrimitive(text))
                put("mediaUrls", JsonArray(media.map { JsonPrimitive(it) }))
                message.createdAt?.let { put("createdAt", JsonPrimitive(it)) }
            }
        }
            .takeLast(8)
        // An empty conversation yields no prompt layer at all, rather than an empty one.
        if (conversation.isEmpty()) {
            return null
        }
        val threadSummary = buildJsonObject {
            put("threadId", JsonPrimitive(threadId))
            activeRunId?.let { put("activeRunId", JsonPrimitive(it)) }
        }
        // The step id embeds the thread id through trimOrDefault, with "thread" as its default
        // argument.
        return FastWorkspaceFeedbackLayer(
            stage = StoryboardStage.PROMPT,
            stepId = "storyboard:conversation:${trimOrDefault(threadId, "thread")}",
            stepTaskName = "User Prompt",
            contentType = "prompt",
            contentUrl = null,
            summary = buildJsonObject {
                put("stage", JsonPrimitive("prompt"))
                put("thread", threadSummary)
                put("conversation", JsonArray(conversation))
            }
        )
    }
}
