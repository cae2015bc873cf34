/*
 * Builds the workspace storyboard cards for the creative brief, music analysis and visual style
 * stages of a fast agent session. Each builder takes the newest asset of its kind from the session
 * via JsonFields.latestAsset and reads its JSON payload. It then copies chosen fields, in a fixed
 * order, into a metadata JsonObject with camelCase keys, and wraps that in a StoryboardCard. The
 * music builder also falls back to the asset's typed musicAnalysis artifact and scans the
 * conversation messages for a source audio track. The three builders share only the constant kind
 * sets, so they can be called in any order.
 */
package com.jalderel.ai.feature.create.fast.workspace

import com.jalderel.ai.feature.create.fast.agent.FastAgentSessionState
import com.jalderel.ai.spec.fast.agent.FastMessagePart
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

object ImageLayerBuilder {
    /**
     * Each set holds a single asset kind and is passed to JsonFields.latestAsset as the filter for
     * one builder.
     */
    val musicAnalysisAssetKinds = setOf("music_analysis")
    val styleAssetKinds = setOf("style")
    val creativeBriefAssetKinds = setOf("creative_brief")

    /**
     * Returns null when there is no brief asset, when the asset has no payload object, or when
     * none of the four text fields and no markdown is present.
     */
    fun creativeBriefCard(state: FastAgentSessionState): StoryboardCard? {
        val asset = JsonFields.latestAsset(state, creativeBriefAssetKinds) ?: return null
        val payload = JsonFields.payloadObject(asset) ?: return null
        val title = JsonFields.firstString(payload, "concept_title")
        val logline = JsonFields.firstString(payload, "logline")
        val coreDrive = JsonFields.firstString(payload, "core_drive")
        val directorsVision = JsonFields.firstString(payload, "directors_vision")
        // A payload markdown string wins; otherwise one section is built per present field. For
        // example, title "Neon" plus logline "Run" gives "### Concept\nNeon\n\n### Logline\nRun".
        // With no fields the list is empty and takeIf turns it into null rather than an empty
        // string.
        val markdown = JsonFields.firstString(payload, "markdown") ?: buildList {
            title?.let { add("### Concept\n$it") }
            logline?.let { add("### Logline\n$it") }
            coreDrive?.let { add("### Core drive\n$it") }
            directorsVision?.let { add("### Director vision\n$it") }
        }.takeIf { it.isNotEmpty() }?.joinToString("\n\n")
        // Only these text values decide whether a card exists, so a payload holding just motifs or
        // beats yields no card.
        if (listOf(title, logline, coreDrive, directorsVision, markdown).all { it.isNullOrBlank() }) return null
        // Keeps the raw payload values under their snake_case keys. LinkedHashMap preserves the
        // listed order.
        val sections = LinkedHashMap<String, JsonElement>().apply {
            listOf(
                "concept_title",
                "logline",
                "core_drive",
                "directors_vision",
                "visual_motifs",
                "color_palette",
                "duration_target_sec",
                "content_outline",
                "character_bible",
                "location_bible",
                "props",
                "narrative_beats",
                "editing_pulse",
            ).forEach { key -> JsonFields.putElement(this, key, payload[key]) }
        }
        val metadata = LinkedHashMap<String, JsonElement>().apply {
            JsonFields.putString(this, "stage", "creative_brief")
            JsonFields.putString(this, "id", asset.id)
            JsonFields.putString(this, "assetId", asset.id)
            JsonFields.putString(this, "title", title)
            JsonFields.putString(this, "logline", logline)
            JsonFields.putString(this, "coreDrive", coreDrive)
            JsonFields.putString(this, "directorsVision", directorsVision)
            JsonFields.putStringList(this, "visualMotifs", JsonFields.firstStringList(payload, "visual_motifs"))
            JsonFields.putStringList(this, "colorPalette", JsonFields.firstStringList(payload, "color_palette"))
            JsonFields.putDouble(this, "durationTargetSeconds", JsonFields.firstDouble(payload, "duration_target_sec"))
            JsonFields.putJsonArray(this, "contentOutline", JsonFields.firstObjectList(payload, "content_outline"))
            JsonFields.putJsonArray(this, "characterBible", JsonFields.firstObjectList(payload, "character_bible"))
            JsonFields.putJsonArray(this, "locationBible", JsonFields.firstObjectList(payload, "location_bible"))
            JsonFields.putJsonArray(this, "props", JsonFields.firstObjectList(payload, "props"))
            JsonFields.putJsonArray(this, "narrativeBeats", JsonFields.firstObjectList(payload, "narrative_beats"))
            JsonFields.putElement(this, "editingPulse", JsonFields.firstObject(payload, "editing_pulse"))
            // Passes null instead of an empty object when the sections map stayed empty.
            JsonFields.putElement(this, "sections", JsonObject(sections).takeIf { sections.isNotEmpty() })
            JsonFields.putString(this, "markdown", markdown)
        }
        return StoryboardCard(
            stage = StoryboardStage.CREATIVE_BRIEF,
            id = "storyboard:creative-brief:${JsonFields.trimOrDefault(asset.id, "latest")}",
            title = "Creative Brief",
            kind = "text_plan",
            mediaUrl = null,
            metadata = JsonObject(metadata),
        )
    }

    /**
     * Unlike the other builders, a missing payload becomes an empty object, so the typed artifact
     * alone can still produce a card.
     */
    fun musicAnalysisCard(state: FastAgentSessionState): StoryboardCard? {
        val asset = JsonFields.latestAsset(state, musicAnalysisAssetKinds) ?: return null
        val payload = JsonFields.payloadObject(asset) ?: JsonObject(emptyMap())
        val artifact = asset.musicAnalysis
        val segmentationResult = JsonFields.firstObject(payload, "segmentation_result")
        // The payload's timeline_plan is preferred. The artifact's timelinePlan is parsed only
        // when the payload lacks one.
        val timelinePlan = JsonFields.firstObject(payload, "timeline_plan")
            ?: artifact?.timelinePlan?.let(JsonFields::parseObject)
        // Used only as the duration for audio found in the conversation, which carries no duration
        // of its own in text parts.
        val fallbackDurationSeconds = artifact?.durationSeconds
        // First audio attachment, or audio link in a text part, found in the conversation.
        val sourceMusic = state.messages.firstNotNullOfOrNull { message ->
            message.parts.firstNotNullOfOrNull { part ->
                when (part) {
                    is FastMessagePart.File -> {
                        val url = AudioUrlUtils.trimToNull(part.url)
                        // A file part counts as audio when its media type is exactly "audio",
                        // starts with "audio/" (both case-insensitive), or its trimmed URL passes
                        // isAudioUrl. A blank URL rules the part out.
                        if (url != null && (
                                part.mediaType.equals("audio", ignoreCase = true) ||
                                    part.mediaType?.startsWith("audio/", ignoreCase = true) == true ||
                                    AudioUrlUtils.isAudioUrl(url)
                                )
                        ) {
                            // Prefers the part's own duration over the artifact's, and title over
                            // name for the track title.
                            SourceMusic(
                                url,
                                AudioUrlUtils.trimToNull(part.title) ?: AudioUrlUtils.trimToNull(part.name),
                                AudioUrlUtils.trimToNull(part.artist),
                                AudioUrlUtils.trimToNull(part.coverUrl),
                                part.durationSeconds ?: fallbackDurationSeconds,
                                message.id,
                            )
                        } else {
                            null
                        }
                    }
                    is FastMessagePart.Text -> {
                        // Takes the first regex match in the text that also passes isAudioUrl.
                        // Only the URL and message id are known, so title, artist and cover stay
                        // null.
                        AudioUrlUtils.audioUrlRegex.findAll(part.text)
                            .map { it.value }
                            .firstOrNull { AudioUrlUtils.isAudioUrl(it) }
                            ?.let { url -> SourceMusic(url, null, null, null, fallbackDurationSeconds, message.id) }
                    }
                    else -> null
                }
            }
        }
        // The artifact URL is preferred over the payload, which is the reverse of tempo below.
        // This payload-or-artifact value alone feeds the emptiness check, so an audio link from
        // the conversation never keeps the card alive by itself.
        val audioUrl = artifact?.audioUrl
            ?: JsonFields.firstString(payload, "audio_url", "audioUrl")
        // The conversation URL fills only the displayed audioUrl and the card's mediaUrl.
        val resolvedAudioUrl = audioUrl ?: sourceMusic?.url
        val tempoBpm = JsonFields.firstDouble(payload, "tempo_bpm", "tempoBpm") ?: artifact?.tempoBpm
        // Tries the payload's top-level keys first, then the segmentation total, then the timeline
        // plan total, then the artifact.
        val durationSeconds = JsonFields.firstDouble(payload, "duration_seconds", "durationSeconds", "duration_sec")
            ?: segmentationResult?.let {
                JsonFields.firstDouble(it, "total_duration", "total_duration_sec", "duration_seconds")
            }
            ?: timelinePlan?.let { JsonFields.firstDouble(it, "total_duration_sec", "totalDurationSec") }
            ?: artifact?.durationSeconds
        // As with the URL, the conversation track's duration is used for display but not for the
        // emptiness check.
        val resolvedDurationSeconds = durationSeconds ?: sourceMusic?.durationSeconds
        val segmentObjects = segmentationResult?.let { JsonFields.firstObjectList(it, "segments") }.orEmpty()
        // Payload segments replace the artifact's segments entirely whenever the payload list is
        // non-empty. The two sources are never merged.
        val segments = if (segmentObjects.isNotEmpty()) {
            segmentObjects.mapIndexed { index, segment ->
                val segmentNumber = JsonFields.firstDouble(segment, "segment_id") ?: (index + 1).toDouble()
                val start = JsonFields.firstDouble(segment, "start_time", "start_s", "startSeconds")
                val end = JsonFields.firstDouble(segment, "end_time", "end_s", "endSeconds")
                // Explicit duration keys win; otherwise JsonFields.durationSeconds derives the
                // value from the segment object.
                val duration = JsonFields.firstDouble(segment, "duration_seconds", "duration_s", "durationSeconds")
                    ?: JsonFields.durationSeconds(segment)
                JsonObject(
                    LinkedHashMap<String, JsonElement>().apply {
                        JsonFields.putString(
                            this,
                            "id",
                            JsonFields.firstString(segment, "segment_id", "id")
                                ?: "${asset.id}:segment:${JsonFields.toPlainNumberString(segmentNumber)}",
                        )
                        JsonFields.putString(
                            this,
                            "label",
                            JsonFields.firstString(segment, "segment_label", "label", "name"),
                        )
                        JsonFields.putDouble(this, "startSeconds", start)
                        JsonFields.putDouble(this, "endSeconds", end)
                        JsonFields.putDouble(this, "durationSeconds", duration)
                    },
                )
            }
        } else {
            artifact?.segments.orEmpty().map { segment ->
                JsonObject(
                    LinkedHashMap<String, JsonElement>().apply {
                        JsonFields.putString(this, "id", segment.id)
                        JsonFields.putString(this, "label", segment.label)
                        JsonFields.putDouble(this, "startSeconds", segment.startSeconds)
                        JsonFields.putDouble(this, "endSeconds", segment.endSeconds)
                        JsonFields.putDouble(this, "durationSeconds", segment.durationSeconds)
                    },
                )
            }
        }
        // Only the count of beats is kept. The payload's beat_times is used when non-empty, else
        // the artifact's beatTimes size, else 0.
        val beatCount = JsonFields.firstDoubleList(payload, "beat_times").takeIf { it.isNotEmpty() }?.size
            ?: artifact?.beatTimes?.size ?: 0
        val lyrics = JsonFields.firstObject(payload, "lyrics")
        val deepAnalysis = JsonFields.firstObject(payload, "deep_analysis")
            ?: artifact?.deepAnalysis?.let(JsonFields::parseObject)
        // Payload warnings take precedence only when non-empty, the same pattern as beat_times.
        val warnings = JsonFields.firstStringList(payload, "warnings").takeIf { it.isNotEmpty() }
            ?: artifact?.warnings.orEmpty()
        // Returns null only when every signal is absent. A tempo or duration of 0.0 is treated as
        // missing, and artifact lyrics or fidelityReview alone keep the card even though neither
        // is copied into the metadata.
        if (audioUrl.isNullOrEmpty() && (tempoBpm == null || tempoBpm == 0.0) &&
            (durationSeconds == null || durationSeconds == 0.0) && beatCount <= 0 &&
            segments.isEmpty() && warnings.isEmpty() && lyrics == null && artifact?.lyrics.isNullOrEmpty() &&
            deepAnalysis == null && timelinePlan == null && artifact?.fidelityReview == null
        ) {
            return null
        }
        val metadata = LinkedHashMap<String, JsonElement>().apply {
            JsonFields.putString(this, "stage", "music_analysis")
            JsonFields.putString(this, "id", asset.id)
            JsonFields.putString(this, "assetId", asset.id)
            JsonFields.putString(this, "audioUrl", resolvedAudioUrl)
            JsonFields.putString(this, "trackTitle", sourceMusic?.title)
            JsonFields.putString(this, "artist", sourceMusic?.artist)
            JsonFields.putDouble(this, "tempoBpm", tempoBpm)
            JsonFields.putDouble(this, "durationSeconds", resolvedDurationSeconds)
            // The segment list is passed through WorkspaceJsonSanitizer.limitList before it is
            // stored.
            JsonFields.putJsonArray(this, "segments", WorkspaceJsonSanitizer.limitList(segments))
            JsonFields.putDouble(this, "beatCount", beatCount.toDouble())
            JsonFields.putElement(this, "lyrics", lyrics)
            JsonFields.putElement(this, "deepAnalysis", deepAnalysis)
            JsonFields.putElement(this, "timelinePlan", timelinePlan)
            JsonFields.putStringList(this, "warnings", warnings)
            // Copies the payload's run fields (compact, status, model, run_id) under a nested
            // "metadata" key.
            JsonFields.putElement(
                this,
                "metadata",
                JsonFields.pickFields(payload, "compact", "status", "model", "run_id"),
            )
        }
        return StoryboardCard(
            stage = StoryboardStage.MUSIC_ANALYSIS,
            id = "storyboard:music-analysis:${JsonFields.trimOrDefault(asset.id, "latest")}",
            title = "Music Analysis",
            kind = "music_analysis",
            mediaUrl = resolvedAudioUrl,
            metadata = JsonObject(metadata),
        )
    }

    /**
     * Returns a card whenever the asset has a payload object, even an empty one, in which case the
     * name falls back to "Visual Style".
     */
    fun styleCard(state: FastAgentSessionState): StoryboardCard? {
        val asset = JsonFields.latestAsset(state, styleAssetKinds) ?: return null
        val payload = JsonFields.payloadObject(asset) ?: return null
        val hasStyleReadings = JsonFields.firstObjectList(payload, "genre_readings").isNotEmpty()
        // takeIf runs on the ImageLayerBuilder object itself, so the selected style is read only
        // when genre_readings is non-empty; otherwise it and the matched style card stay null.
        val selectedStyle = takeIf { hasStyleReadings }
            ?.let { JsonFields.firstObjectList(payload, "selected_styles").firstOrNull() }
        val selectedId = selectedStyle?.let { JsonFields.firstString(it, "id") }
        // Finds the style_cards entry whose id equals the first selected style's id. With no
        // match, the name and image come from the selected style.
        val styleCard = selectedId?.let { id ->
            JsonFields.firstObjectList(payload, "style_cards").firstOrNull { JsonFields.firstString(it, "id") == id }
        }
        val commonStyleBlock = JsonFields.firstString(payload, "common_style_block")
        val rationale = JsonFields.firstString(payload, "rationale")
        val baseMetadata = LinkedHashMap<String, JsonElement>().apply {
            JsonFields.putString(this, "id", asset.id)
            JsonFields.putString(this, "assetId", asset.id)
            // The name falls back in order: matched style card, selected style, the payload's
            // visual_style, and finally "Visual Style".
            JsonFields.putString(this, "name", styleCard?.let { JsonFields.firstString(it, "name") }
                ?: selectedStyle?.let { JsonFields.firstString(it, "name") }
                ?: JsonFields.firstString(payload, "visual_style") ?: "Visual Style")
            // The single style built here is always marked selected.
            JsonFields.putBoolean(this, "selected", true)
            JsonFields.putDouble(this, "selectedStyleIndex", JsonFields.firstDouble(payload, "selected_style_index"))
            // reference_films is stored twice, as tags and as referenceFilms.
            JsonFields.putStringList(this, "tags", JsonFields.firstStringList(payload, "reference_films"))
            // Rationale is preferred over the common style block for the description.
            JsonFields.putString(this, "description", rationale ?: commonStyleBlock)
            JsonFields.putString(this, "imageUrl", styleCard?.let { JsonFields.firstString(it, "image_url") }
                ?: selectedStyle?.let { JsonFields.firstString(it, "image_url") })
            JsonFields.putStringList(this, "palette", JsonFields.firstStringList(payload, "palette"))
            JsonFields.putString(this, "lighting", JsonFields.firstString(payload, "lighting"))
            JsonFields.putString(this, "texture", JsonFields.firstString(payload, "texture"))
            JsonFields.putStringList(this, "referenceFilms", JsonFields.firstStringList(payload, "reference_films"))
            JsonFields.putString(this, "commonStyleBlock", commonStyleBlock)
            JsonFields.putString(this, "rationale", rationale)
            JsonFields.putJsonArray(this, "cameraRules", JsonFields.firstObjectList(payload, "camera_rules"))
            JsonFields.putJsonArray(this, "styleOptions", JsonFields.firstObjectList(payload, "style_options"))
        }
        // The one style is wrapped in a list with a fixed count of 1.0.
        val metadata = LinkedHashMap<String, JsonElement>().apply {
            JsonFields.putString(this, "stage", "style")
            JsonFields.putDouble(this, "count", 1.0)
            JsonFields.putJsonArray(this, "styles", WorkspaceJsonSanitizer.limitList(listOf(JsonObject(baseMetadata))))
        }
        return StoryboardCard(
            stage = StoryboardStage.STYLE,
            id = "storyboard:style:${JsonFields.trimOrDefault(asset.id, "latest")}",
            title = "Visual Style",
            kind = "text_plan",
            mediaUrl = null,
            metadata = JsonObject(metadata),
        )
    }
}
