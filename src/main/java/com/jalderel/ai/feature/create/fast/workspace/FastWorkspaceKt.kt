/*
 * Turns a FastAgentSessionState into the storyboard workspace UI state. Assets are grouped by flow
 * index and id, and only the newest asset of each group is kept. Those are sorted into sections by
 * their type string, and each section's status is merged from payload status strings. Music-track
 * assets become a separate music model, and pipeline-stage JSON fills placeholder statuses for
 * style, reference, scene-plan and dance sections that have no content. For the dance agent, a
 * movement-arc section is copied from choreography and support assets are attached before sorting,
 * and a revision string is built from the thread, the asset keys and the final-version keys.
 */
package com.jalderel.ai.feature.create.fast.workspace

import com.jalderel.ai.feature.create.fast.agent.AgentPhase
import com.jalderel.ai.feature.create.fast.agent.FastAgentSessionState
import com.jalderel.ai.spec.fast.agent.FastAgentKind
import com.jalderel.ai.spec.fast.common.FastRawJson
import com.jalderel.ai.spec.fast.final_.FastFinalAssetPhase
import com.jalderel.ai.spec.fast.final_.FastFinalAssetSelection
import com.jalderel.ai.spec.fast.final_.FastFinalAssetVersion
import com.jalderel.ai.spec.fast.music.FastMusicSource
import com.jalderel.ai.spec.fast.music.MusicAnalysisFunctions
import com.jalderel.ai.spec.fast.workspace.FastWorkspaceAsset
import com.jalderel.ai.ui.widgets.music.MusicTrackBinding
import com.jalderel.ai.ui.widgets.music.TrackStatus
import kotlin.NoWhenBranchMatchedException
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull

/**
 * Shared parser for asset payloads and pipeline-state JSON, used only through parseToJsonElement.
 */
private val json: Json = Json { ignoreUnknownKeys = true

    coerceInputValues = true }

/**
 * Sorts oldest first by createdAt, with version (null counted as 0) breaking ties, so
 * maxWithOrNull returns the newest asset and lastOrNull on a sorted list does too.
 */
private val versionComparator = Comparator<FastWorkspaceAsset> { first, second ->

    compareValuesBy(first, second, { it.createdAt }, { it.version ?: 0 })

}

/**
 * Any of these pipeline stage names counts as the visual-style stage when the pipeline's current
 * stage is checked.
 */
private val styleKeys = setOf("style", "visual_style", "style_framework", "style_genre")

private val referenceKeys = setOf("reference_anchors")

private val scenePlanKeys = setOf("scene_planning")

/**
 * Each dance stage name is paired with the section whose empty placeholder it may drive, applied
 * in this order.
 */
private val dancePhaseKeys = listOf("master_choreography" to SectionKind.CHOREOGRAPHY, "dance_grids" to SectionKind.DANCE_GRIDS, "dance_video_prompts" to SectionKind.DANCE_DIRECTION, "dance_clips" to SectionKind.DANCE_CLIPS)

/**
 * Tried in order against top-level payload keys only; the first non-blank value wins.
 */
private val statusKeys = listOf("status", "state", "provider_status", "providerStatus", "stage_status", "stageStatus")

/**
 * Searched anywhere in the payload, including nested objects; the first finite number wins.
 */
private val durationKeys = listOf("duration_seconds", "durationSeconds", "duration_sec", "durationSec", "duration")

/**
 * Display order. Dance puts choreography and movement arc before the brief and puts the dance
 * stages between scenes and shots. Other agents give every dance kind and OTHER index 8, so those
 * keep their input order because sortedWith is stable.
 */
private fun SectionKind.sortIndex(agentKind: FastAgentKind?): Int =

    if (agentKind == FastAgentKind.DANCE) when (this) {

        SectionKind.MUSIC_TRACK -> 0

        SectionKind.VISUAL_STYLE -> 1

        SectionKind.REFERENCE -> 2

        SectionKind.CHOREOGRAPHY -> 3

        SectionKind.MOVEMENT_ARC -> 4

        SectionKind.CREATIVE_BRIEF -> 5

        SectionKind.SCENE_PLAN -> 6

        SectionKind.SCENES -> 7

        SectionKind.DANCE_GRIDS -> 8

        SectionKind.DANCE_DIRECTION -> 9

        SectionKind.DANCE_CLIPS -> 10

        SectionKind.SHOTS -> 11

        SectionKind.FINAL -> 12

        SectionKind.OTHER -> 13

    } else when (this) {

        SectionKind.MUSIC_TRACK -> 0

        SectionKind.VISUAL_STYLE -> 1

        SectionKind.REFERENCE -> 2

        SectionKind.CREATIVE_BRIEF -> 3

        SectionKind.SCENE_PLAN -> 4

        SectionKind.SCENES -> 5

        SectionKind.SHOTS -> 6

        SectionKind.FINAL -> 7

        SectionKind.CHOREOGRAPHY, SectionKind.MOVEMENT_ARC, SectionKind.DANCE_GRIDS,

        SectionKind.DANCE_DIRECTION, SectionKind.DANCE_CLIPS, SectionKind.OTHER -> 8

    }

/**
 * A scene plan with content that can be rendered is left alone. Otherwise an active pipeline stage
 * sets its status, and a READY plan with nothing to render is demoted to EMPTY.
 */
private fun List<WorkspaceSection>.applySceneStatus(state: FastAgentSessionState): List<WorkspaceSection> {

    val scenePlan = firstOrNull { it.kind == SectionKind.SCENE_PLAN }

    if (scenePlan.hasRenderablePlan()) return this

    val status = state.workspaceState?.pipelineState.stageStatus(scenePlanKeys)

    // The replacement is appended at the end; the final order is set later by sortIndex.
    if (status != null) return filterNot { it.kind == SectionKind.SCENE_PLAN } + (scenePlan?.copy(status = status)

            ?: WorkspaceSection(kind = SectionKind.SCENE_PLAN,

                status = status,

                assetIds = emptyList()))

    // Reaching here, no asset parses into a scene-plan workspace and no stage is active, so READY
    // would show an empty plan.
    if (scenePlan?.status == GenerationStatus.READY) {

        return filterNot { it.kind == SectionKind.SCENE_PLAN } + scenePlan.copy(status = GenerationStatus.EMPTY)

    }

    return this

}

/**
 * Runs for the dance agent only, letting the pipeline's current stage set the status of a dance
 * section that has no assets.
 */
private fun List<WorkspaceSection>.applyDancePipelineStatus(

    state: FastAgentSessionState,

): List<WorkspaceSection> {

    if (state.agentKind != FastAgentKind.DANCE) return this

    var result = this

    dancePhaseKeys.forEach { (stage, kind) ->

        val current = result.firstOrNull { it.kind == kind }

        // A section that already holds assets keeps its merged status.
        if (!current?.assets.isNullOrEmpty()) return@forEach

        // stageStatus matches only the pipeline's single current stage, so at most one dance
        // section changes per call.
        val status = state.workspaceState?.pipelineState.stageStatus(setOf(stage)) ?: return@forEach

        val replacement = current?.copy(status = status)

            ?: WorkspaceSection(kind = kind, status = status, assetIds = emptyList())

        result = result.filterNot { it.kind == kind } + replacement

    }

    return result

}

/**
 * The final-version key becomes contentRevision, so a new final version changes the revision. The
 * asset key uses the same "flowIndex:id" shape as flowKey.
 */
private fun FastFinalAssetVersion.toFastFinalSection(): WorkspaceSection {

    val status = when (phase) {

        FastFinalAssetPhase.READY -> GenerationStatus.READY

        FastFinalAssetPhase.RENDERING -> GenerationStatus.RUNNING

        FastFinalAssetPhase.FAILED -> GenerationStatus.FAILED

    }

    return WorkspaceSection(kind = SectionKind.FINAL,

        status = status,

        assetIds = listOf(assetId),

        assetKeys = listOf(listOf(flowIndex ?: "", assetId).joinToString(":")),

        subtitle = postProductionStatus,

        latestCreatedAt = createdAt,

        contentRevision = key)

}

/**
 * Grouping and identity key "flowIndex:id"; a missing flowIndex gives ":id", so flowIndex 3 and id
 * "abc" give "3:abc".
 */
private fun FastWorkspaceAsset.flowKey() = listOf(flowIndex ?: "", id).joinToString(":")

/**
 * Each key is searched depth-first through the payload in turn. The first non-blank primitive is
 * returned trimmed, and a missing or malformed payload gives null.
 */
private fun FastWorkspaceAsset.findString(vararg keys: String): String? {

    val root = payloadJsonObject() ?: return null

    return keys.firstNotNullOfOrNull { key ->

        root.findElement(key).jsonPrimitiveOrNull()?.contentOrNull?.trim()?.takeIf { it.isNotEmpty() }

    }

}

// Prefers the asset flagged as latest, then the highest version; the first one wins on ties.
private fun List<FastWorkspaceAsset>.latestVersion(): FastWorkspaceAsset? = reduceOrNull { best, candidate ->

    val latestOrder = compareValues(candidate.isLatest == true, best.isLatest == true)

    // A flagged asset beats an unflagged one; otherwise the higher version wins, so unflagged
    // versions 2 and 3 give 3.
    val order = if (latestOrder != 0) latestOrder else compareValues(candidate.version ?: 0, best.version ?: 0)

    if (order > 0) candidate else best

}

/**
 * The audio URL comes from the payload keys resolved against mediaOrigin, then from previewUrl as
 * it stands, then from the analysis audio URL.
 */
private fun FastWorkspaceAsset.toMusicSource(): FastMusicSource? {

    fun text(vararg keys: String) = findString(*keys)

    fun absolute(vararg keys: String) = AssetUrls.resolve(text(*keys), mediaOrigin)

    val audioUrl = absolute("audio_url", "audioUrl", "music_url", "musicUrl",

        "s3_url", "s3Url", "url") ?: previewUrl ?: AssetUrls.resolve(musicAnalysis?.audioUrl, mediaOrigin)

    val root = payloadJsonObject()
    // The payload duration wins over the analysis duration; NaN and infinite values are skipped.
    val duration = root?.let { payload ->
        durationKeys.firstNotNullOfOrNull { key ->
            payload.findElement(key).jsonPrimitiveOrNull()?.doubleOrNull
                ?.takeIf { it.isFinite() }
        }
    } ?: musicAnalysis?.durationSeconds

    // An asset with a durable analysis still yields a source, possibly with a null url; otherwise
    // it needs an audio URL.
    if (audioUrl.isNullOrBlank() && musicAnalysis?.hasDurableAnalysis != true) return null

    return FastMusicSource(

        identity = id,

        url = audioUrl,

        title = text("title", "name", "song_title", "songTitle"),

        artist = text("artist", "author", "singer"),

        durationSeconds = duration,

        coverUrl = absolute("cover_url", "coverUrl", "cover_image_url",

            "coverImageUrl", "artwork_url", "artworkUrl"))

}

/**
 * Failure states outrank READY, so music tracks whose statuses are [READY, FAILED] merge to
 * FAILED.
 */
private fun TrackStatus.rank(): Int = when (this) {

    TrackStatus.NONE -> 0

    TrackStatus.QUEUED -> 2

    TrackStatus.RUNNING -> 3

    TrackStatus.READY -> 4

    TrackStatus.DEGRADED, TrackStatus.FAILED, TrackStatus.CANCELLED -> 5

}

/**
 * Parses again on every call. A null payload, malformed JSON or a non-object root gives null.
 */
private fun FastWorkspaceAsset.payloadJsonObject(): JsonObject? {

    val raw = payload ?: return null

    return runCatching { json.parseToJsonElement(raw.value) as? JsonObject }.getOrNull()

}

/**
 * The type is trimmed and lowercased before matching. Unrecognized types fall to OTHER, which
 * never becomes a section.
 */
private fun sectionKind(asset: FastWorkspaceAsset): SectionKind = when (asset.type.trim().lowercase()) {

    "post_production", "final_video", "final", "dance_final_merge" -> SectionKind.FINAL

    "scene_planning", "scene_plan_result", "scene_plan" -> SectionKind.SCENE_PLAN

    "mv_video_prompts", "video_segments", "shot", "video_clips", "shots" -> SectionKind.SHOTS

    "reference", "reference_images", "reference_image", "references" -> SectionKind.REFERENCE

    "scenes", "scene", "storyboard" -> SectionKind.SCENES

    "music_info", "music_analysis", "audio", "music" -> SectionKind.MUSIC_TRACK

    "creative_brief", "input_analysis", "brief" -> SectionKind.CREATIVE_BRIEF

    "style", "style_framework", "visual_style" -> SectionKind.VISUAL_STYLE

    "master_choreography" -> SectionKind.CHOREOGRAPHY

    "dance_clips" -> SectionKind.DANCE_CLIPS

    "dance_grids" -> SectionKind.DANCE_GRIDS

    "dance_video_prompts" -> SectionKind.DANCE_DIRECTION

    else -> SectionKind.OTHER

}

// Merge priority of a section status, by declaration order of GenerationStatus; the highest wins.
private fun GenerationStatus.rank(): Int = when (ordinal) {

    // Ordinal 4 ranks highest, then 2, 3, 1 and 0, while ordinal 5 loses to all. Any ordinal past
    // 5 throws.
    0 -> 1

    1 -> 2

    2 -> 4

    3 -> 3

    4 -> 5

    5 -> 0

    else -> throw NoWhenBranchMatchedException()

}

/**
 * A direct key wins; otherwise the search goes depth-first through nested objects and through
 * objects inside arrays, in map order. Primitives and nested arrays are skipped, and a JsonNull
 * match is returned as found.
 */
private fun JsonObject.findElement(name: String): JsonElement? = this[name] ?: values.firstNotNullOfOrNull { value ->

    when (value) {

        is JsonObject -> value.findElement(name)

        is JsonArray -> value.firstNotNullOfOrNull { item ->

            (item as? JsonObject)?.findElement(name)

        }

        else -> null

    }

}

private fun kotlinx.serialization.json.JsonElement?.jsonPrimitiveOrNull():

    kotlinx.serialization.json.JsonPrimitive? = this as? kotlinx.serialization.json.JsonPrimitive

/**
 * A known status string decides the result, for example "processing" gives RUNNING. An unknown or
 * absent one falls back to READY when there is a preview, a durable analysis or any payload, and
 * to EMPTY otherwise.
 */
private fun FastWorkspaceAsset.statusOf(): GenerationStatus {

    val raw = normalizedStatus()

    return when (raw) {

        "success", "completed", "complete", "ready", "2", "102", "succeeded" ->

            GenerationStatus.READY

        "failed", "failure", "canceled", "cancelled", "3", "error" -> GenerationStatus.FAILED

        "queued", "in_progress", "pending", "0", "1", "queue", "loading",

        "processing", "running" -> GenerationStatus.RUNNING

        "review", "pending_review", "awaiting_review" -> GenerationStatus.PENDING_REVIEW

        else -> previewUrl?.takeIf { it.isNotBlank() }?.let { GenerationStatus.READY }

            ?: when {

                musicAnalysis?.hasDurableAnalysis == true -> GenerationStatus.READY

                // Any payload counts here, even one whose status is unknown or whose JSON fails to
                // parse.
                payload != null -> GenerationStatus.READY

                else -> GenerationStatus.EMPTY

            }

    }

}

/**
 * A playable source or a durable analysis makes the track READY whatever its status string says.
 * Review states and unknown strings give NONE.
 */
private fun FastWorkspaceAsset.trackStatusOf(): TrackStatus {

    if (toMusicSource() != null || musicAnalysis?.hasDurableAnalysis == true) return TrackStatus.READY

    return when (normalizedStatus()) {

        "failed", "failure", "canceled", "3", "error", "cancelled" -> TrackStatus.FAILED

        "queued", "pending", "0", "queue", "loading" -> TrackStatus.QUEUED

        "in_progress", "1", "processing", "running" -> TrackStatus.RUNNING

        else -> TrackStatus.NONE

    }

}

/**
 * Reads top-level keys only and lowercases the value; a missing or unparseable payload gives null.
 */
private fun FastWorkspaceAsset.normalizedStatus(): String? {

    val root = payloadJsonObject() ?: return null

    return statusKeys.firstNotNullOfOrNull { key ->

        root[key].jsonPrimitiveOrNull()?.contentOrNull?.trim()?.takeIf { it.isNotEmpty() }

            ?.lowercase()

    }

}

/**
 * Gives a status only when the root "current" value, trimmed and lowercased, is one of keys. For
 * example {"current":"scene_planning","stages":{"scene_planning":"running"}} with scenePlanKeys
 * gives RUNNING. Other stage values give null, which leaves the caller's section unchanged.
 */
private fun FastRawJson?.stageStatus(keys: Collection<String>): GenerationStatus? {

    val root = this?.let { raw -> runCatching { json.parseToJsonElement(raw.value) as? JsonObject }.getOrNull() }

            ?: return null

    val current = root["current"].jsonPrimitiveOrNull()?.contentOrNull?.trim()?.lowercase()?.takeIf { it in keys }

            ?: return null

    return when (root["stages"].jsonObjectOrNull()?.get(current).jsonPrimitiveOrNull()?.contentOrNull?.trim()?.lowercase()) {

        "queued", "running", "retrying" -> GenerationStatus.RUNNING

        "pending_review" -> GenerationStatus.PENDING_REVIEW

        "failed", "canceled", "cancelled" -> GenerationStatus.FAILED

        else -> null

    }

}

/**
 * A null section or one without assets gives false.
 */
private fun WorkspaceSection?.hasRenderablePlan(): Boolean =

    this?.assets?.any { it.toScenePlanWorkspace() != null } == true

private fun kotlinx.serialization.json.JsonElement?.jsonObjectOrNull(): JsonObject? = this as? JsonObject

/** The snapshot in the receiver form the host's render collector calls. */
@JvmName("buildSnapshotOf")
internal fun FastAgentSessionState.buildSnapshot(): FastStoryboardWorkspaceUiState = buildSnapshot(this)

/**
 * Main builder; every call rebuilds the whole snapshot from state.
 */
internal fun buildSnapshot(state: FastAgentSessionState): FastStoryboardWorkspaceUiState {

    val workspaceState = state.workspaceState
    val agentKind = state.agentKind
    // Versions of one asset share a flowKey, so each group holds one asset's history.
    val assets = state.assets.groupBy { it.flowKey() }
    val latestAssets = assets.values.mapNotNull { group -> group.maxWithOrNull(versionComparator) }

    // Music tracks sorted oldest to newest; the lookups below search from the newest.
    val sortedTracks = latestAssets
        .filter { sectionKind(it) == SectionKind.MUSIC_TRACK }.sortedWith(versionComparator)

    val selectedTrackAsset = sortedTracks.lastOrNull()
    val selectedAnalysisAsset = sortedTracks.lastOrNull { it.musicAnalysis?.hasDurableAnalysis == true }
    val durableAnalysis = selectedAnalysisAsset?.musicAnalysis?.takeIf { it.hasDurableAnalysis }
    // The newest track whose payload yields a playable music source, with that source.
    val usableTrack = sortedTracks.asReversed().firstNotNullOfOrNull { asset ->

        asset.toMusicSource()?.let { asset to it }

    }

    // A playable track is preferred, then the newest analyzed one, then the newest of all.
    val selectedTrack = usableTrack?.first
        ?: selectedAnalysisAsset
        ?: selectedTrackAsset
    val source = usableTrack?.second

    // The highest-ranked status across all tracks. With no tracks, it is RUNNING only while a run
    // is in progress and nothing else is known.
    val trackState = sortedTracks.map(FastWorkspaceAsset::trackStatusOf).maxByOrNull(TrackStatus::rank)
        ?: if (state.isRunInProgress && source == null && durableAnalysis == null) TrackStatus.RUNNING else TrackStatus.NONE

    // The music model is dropped only when there is no source, no analysis and no track status.
    val musicModel = if (source == null && durableAnalysis == null && trackState == TrackStatus.NONE) null else {

        // The identity joins whatever id, flowIndex, version and createdAt exist, and becomes null
        // when none do.
        val binding = MusicTrackBinding(music = source,
                analysis = durableAnalysis,
                stage = trackState,
                sourceIdentity = listOfNotNull(selectedTrack?.id, selectedTrack?.flowIndex,
                    selectedTrack?.version?.toString(), selectedTrack?.createdAt)

                        .joinToString(":")

                        .ifBlank { null })

        val summary = durableAnalysis?.let { MusicAnalysisFunctions.summary(source, it, "Analyzed from your upload") }

        // Without a selected track the ids fall back to fixed strings; a blank id gives the
        // "latest" scope in the feedback ids.
        val trackId = selectedTrack?.id ?: "music-track"
        val analysisScope = (selectedTrack?.id
            ?: "latest").trim().ifEmpty { "latest" }

        FastWorkspaceMusicUiModel(identity = FastWorkspaceContentIdentity(

                    assetId = trackId,

                    itemId = trackId,

                    flowIndex = selectedTrack?.flowIndex,

                    kind = SectionKind.MUSIC_TRACK,

                    version = selectedTrack?.version,

                    feedbackTarget = FastWorkspaceFeedbackTarget(StoryboardStage.MUSIC_ANALYSIS,

                        "storyboard:music-analysis:$analysisScope",

                        "Music Analysis",

                        "music-analysis:$analysisScope",

                        0)),

                binding = binding,

                summaryTitle = summary?.title ?: source?.title ?: "Music direction",

                summarySubtitle = summary?.subtitle ?: source?.artist ?: "Analyzed from your upload",

                bpmLabel = durableAnalysis?.let(MusicAnalysisFunctions::bpmLabel),

                sectionCount = durableAnalysis?.segments?.size ?: 0,

                durationSeconds = binding.displayDurationSeconds())

    }

    val grouped = latestAssets.groupBy(::sectionKind)
    // An exact, case-sensitive type match, unlike sectionKind; used as the scene source for the
    // shots section.
    val listStoryboard = latestAssets.filter { it.type == "storyboard" }.latestVersion()

    // Builds one section per kind; MUSIC_TRACK sections are built here but removed before display.
    var workspaceSections: List<WorkspaceSection> = grouped.mapNotNull { (kind, assets) ->

        if (kind == SectionKind.OTHER) return@mapNotNull null

        // Single-content kinds keep only their latest version, SHOTS keeps only the latest
        // "video_clips" asset, and other kinds keep every asset oldest first.
        val kindAssets = when (kind) {

            SectionKind.CHOREOGRAPHY, SectionKind.SCENES, SectionKind.DANCE_GRIDS,

            SectionKind.DANCE_DIRECTION, SectionKind.DANCE_CLIPS -> listOfNotNull(assets.latestVersion())

            SectionKind.SHOTS -> listOfNotNull(assets.filter { it.type == "video_clips" }.latestVersion())

            else -> assets.sortedWith(versionComparator)

        }

        // This happens when a SHOTS group has no "video_clips" asset, so the section is dropped.
        if (kindAssets.isEmpty()) {

            return@mapNotNull null

        }

        // Merged through GenerationStatus.rank; the subtitle and the timestamp come from the
        // newest asset.
        val statuses = kindAssets.map { it.statusOf() }

        WorkspaceSection(kind = kind,

            status = statuses.maxByOrNull(GenerationStatus::rank)

            ?: GenerationStatus.EMPTY,

            assetIds = kindAssets.map { it.id },

            assetKeys = kindAssets.map { it.flowKey() },

            subtitle = kindAssets.lastOrNull()?.let { asset ->

                asset.findString("title", "name", "summary", "description")

                        ?: asset.previewUrl

                        ?: asset.type

            },

            latestCreatedAt = kindAssets.lastOrNull()?.createdAt,

            assets = kindAssets,

            sourceSceneAssets = if (kind == SectionKind.SHOTS) listOfNotNull(listStoryboard) else emptyList(),

            contentRevision = kindAssets.joinToString(":") { it.flowKey() + ":" +

                        (it.version ?: 0) + ":" + (it.createdAt ?: 0) + ":" + it.statusOf() })

    }

    // The pipeline-driven style placeholder applies only when no style asset yields a style card.
    val existingStyle = workspaceSections.firstOrNull { it.kind == SectionKind.VISUAL_STYLE }

    if (existingStyle?.assets?.any { it.toStyleCard() != null } != true) {

        workspaceState?.pipelineState.stageStatus(styleKeys)?.let { status ->

            val placeholder = existingStyle?.copy(status = status)

                    ?: WorkspaceSection(kind = SectionKind.VISUAL_STYLE, status = status, assetIds = emptyList())

            workspaceSections = workspaceSections.filterNot { it.kind == SectionKind.VISUAL_STYLE } + placeholder

        }

    }

    // A reference counts as present only if WorkspaceAssetMapper builds it with at least one asset
    // key.
    val existingReference = workspaceSections.firstOrNull { it.kind == SectionKind.REFERENCE }
    val hasExistingReference = existingReference != null

            && WorkspaceAssetMapper.buildSection(existingReference).assetKeys.isNotEmpty()

    if (!hasExistingReference) {

        workspaceState?.pipelineState.stageStatus(referenceKeys)?.let { status ->

            val placeholder = existingReference?.copy(status = status)

                    ?: WorkspaceSection(kind = SectionKind.REFERENCE, status = status, assetIds = emptyList())

            workspaceSections = workspaceSections.filterNot { it.kind == SectionKind.REFERENCE } + placeholder

        }

    }

    // Runs after the style and reference placeholders, on the sections they produced.
    workspaceSections = workspaceSections.applySceneStatus(state).applyDancePipelineStatus(state)

    // FastFinalAssetSelection chooses from state.finalVersions with no explicit selection passed.
    val currentFinal: FastFinalAssetVersion? = FastFinalAssetSelection.resolve(state.finalVersions, null)

    val finalSection = currentFinal?.toFastFinalSection()

    // The movement arc reuses the choreography content. The suffixed revision changes along with
    // the choreography's revision yet stays distinct from it.
    if (agentKind == FastAgentKind.DANCE && workspaceSections.none { it.kind == SectionKind.MOVEMENT_ARC }) {

        workspaceSections.firstOrNull { it.kind == SectionKind.CHOREOGRAPHY }?.let { source ->

        workspaceSections += source.copy(kind = SectionKind.MOVEMENT_ARC,

            contentRevision = "${source.contentRevision}:movement-arc")

        }

    }

    // The dance grid and direction sections get the choreography and reference assets as identity
    // support, in section order.
    if (agentKind == FastAgentKind.DANCE) {

        val danceIdentityAssets = workspaceSections

            .filter { it.kind == SectionKind.CHOREOGRAPHY || it.kind == SectionKind.REFERENCE }

            .flatMap(WorkspaceSection::assets)

        if (danceIdentityAssets.isNotEmpty()) {

            workspaceSections = workspaceSections.map { section ->

                if (section.kind == SectionKind.DANCE_GRIDS || section.kind == SectionKind.DANCE_DIRECTION) {

                    section.copy(danceSupportAssets = danceIdentityAssets)

                } else {

                    section

                }

            }

        }

    }

    // Music is shown through musicModel, so its section is removed. distinctBy keeps the first
    // section of each kind, so a FINAL section built from assets wins over the one from
    // finalVersions. Dance sections get blank titles.
    val sections = (workspaceSections + listOfNotNull(finalSection))

        .filterNot { it.kind == SectionKind.MUSIC_TRACK }.distinctBy { it.kind }

        .sortedWith(compareBy<WorkspaceSection> { it.kind.sortIndex(state.agentKind) }).map { section ->

            if (agentKind == FastAgentKind.DANCE) section.copy(title = "") else section

        }

    // Loading while either the state or the asset fetch is loading.
    val isLoading = state.stateStatus == AgentPhase.LOADING || state.assetsStatus == AgentPhase.LOADING
    // An error with nothing to show is an initial error; with content or music it becomes a
    // background error.
    val errorMessage = if (state.assetsStatus == AgentPhase.ERROR || state.stateStatus == AgentPhase.ERROR) state.errorMessage else null

    return FastStoryboardWorkspaceUiState(

        isLoading = isLoading,

        initialErrorMessage = errorMessage.takeIf { sections.isEmpty() && musicModel == null },

        backgroundErrorMessage = errorMessage.takeIf { sections.isNotEmpty() || musicModel != null },

        sections = sections,

        music = musicModel,

        revision = listOf(state.threadId.orEmpty(),

            latestAssets.joinToString(";") {

                // Each asset contributes key, version, createdAt and derived status, so a change
                // in any of these changes the revision.
                listOf(it.flowKey(), it.version, it.createdAt, it.statusOf()).joinToString("|")

            },

            state.finalVersions.joinToString(";") { it.key }).joinToString("|"),

    )

}
