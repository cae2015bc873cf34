/*
 * Turns JSON text from a server-sent event stream into StateMessage objects for an agent workflow
 * whose steps cover music analysis, planning, image and video generation, and merging. decode maps
 * each non-blank line of a Flow to parseStateMessage. decodeStateSnapshotEnvelope first unwraps an
 * event whose type is STATE_SNAPSHOT, then hands its snapshot object to the same method.
 * parseStateMessage reads each top-level field through the small null-tolerant helpers at the end
 * of the class and passes nested objects to one private parse function per model type, routing
 * steps by their normalized task name in parseStep. Missing or JSON-null values usually become
 * null or a fixed default, but some wrong shapes throw and are caught only where a try block wraps
 * them.
 */
package com.jalderel.ai.network.sse

import android.util.Log
import com.jalderel.ai.spec.agent.BaseStepMessage
import com.jalderel.ai.spec.agent.ChatMessage
import com.jalderel.ai.spec.agent.ClimaxEvaluation
import com.jalderel.ai.spec.agent.ClimaxEvaluationResult
import com.jalderel.ai.spec.agent.CopilotkitAction
import com.jalderel.ai.spec.agent.CopilotkitWrap
import com.jalderel.ai.spec.agent.CreditsUsage
import com.jalderel.ai.spec.agent.ImgAndPromptItem
import com.jalderel.ai.spec.agent.ModifyStepResourceParams
import com.jalderel.ai.spec.agent.MusicInfo
import com.jalderel.ai.spec.agent.MvParams
import com.jalderel.ai.spec.agent.PlanItem
import com.jalderel.ai.spec.agent.ResourceItem
import com.jalderel.ai.spec.agent.SceneImage
import com.jalderel.ai.spec.agent.StateMessage
import com.jalderel.ai.spec.agent.StepMessage
import com.jalderel.ai.spec.agent.VideoItem
import com.jalderel.ai.spec.agent.VideoSegment
import com.jalderel.ai.spec.agent.preview.ArtifactItem
import com.jalderel.ai.spec.agent.preview.ArtifactPayload
import com.jalderel.ai.spec.agent.preview.DeepAnalysis
import com.jalderel.ai.spec.agent.preview.GlobalMusicIdentity
import com.jalderel.ai.spec.agent.preview.InputAnalysisData
import com.jalderel.ai.spec.agent.preview.LastReviewContext
import com.jalderel.ai.spec.agent.preview.LipsyncAnalysis
import com.jalderel.ai.spec.agent.preview.LyricLine
import com.jalderel.ai.spec.agent.preview.LyricsData
import com.jalderel.ai.spec.agent.preview.MusicAnalysisData
import com.jalderel.ai.spec.agent.preview.PacingItem
import com.jalderel.ai.spec.agent.preview.PacingPlanData
import com.jalderel.ai.spec.agent.preview.ReferenceFidelityContract
import com.jalderel.ai.spec.agent.preview.ReferenceImageItem
import com.jalderel.ai.spec.agent.preview.ReviewOption
import com.jalderel.ai.spec.agent.preview.RuntimeBriefSpine
import com.jalderel.ai.spec.agent.preview.SceneItem
import com.jalderel.ai.spec.agent.preview.SegmentItem
import com.jalderel.ai.spec.agent.preview.SegmentationResult
import com.jalderel.ai.spec.agent.preview.ShotItem
import com.jalderel.ai.spec.agent.preview.StepMusicInfo
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull

/**
 * Holds only the Json instance, which is used just for parseToJsonElement. Every field is then
 * read by hand from the element tree through the helpers at the bottom, so no serializer for
 * StateMessage is involved and calls keep no state between lines or streams.
 */
class SSEStreamDecoder(
    private val json: Json = Json { ignoreUnknownKeys = true; coerceInputValues = true }
) {

    // Returns a cold Flow, so nothing is read from stream until the result is collected, and lines
    // are parsed in arrival order on the collector's coroutine. Each line must be a bare JSON
    // object: an exception from parseStateMessage, for malformed text or a non-object root,
    // propagates out of collect and ends the flow with that error.
    fun decode(
        stream: Flow<String>
    ): Flow<StateMessage> {
        return flow {
            // Blank lines, such as the empty separators between server-sent events, are skipped
            // because parseToJsonElement would throw on empty input.
            stream.collect { line ->
                if (line.isNotBlank()) {
                    emit(parseStateMessage(line))
                }
            }
        }
    }

    // Bad input does not throw here. It returns null for a blank line, the literal [DONE] marker,
    // an event whose type is not STATE_SNAPSHOT, or one without a snapshot. Any parse error is
    // logged together with the offending line and also becomes null. The whole string is parsed as
    // JSON, so callers must strip any SSE field prefix first.
    fun decodeStateSnapshotEnvelope(dataLine: String): StateMessage? {
        if (dataLine.isBlank() || dataLine == "[DONE]") return null
        // runCatching is inline, so the return null statements inside it leave
        // decodeStateSnapshotEnvelope directly instead of being recorded as a failure; only thrown
        // exceptions reach onFailure.
        return runCatching {
            val root = json.parseToJsonElement(dataLine).jsonObject
            val eventType = root["type"].stringOrNull()
            // Any other type value, or a missing type key, yields null without logging.
            if (eventType != "STATE_SNAPSHOT") return null
            // A missing snapshot key returns null quietly, but a snapshot that is JSON null or not
            // an object makes jsonObject throw, which is logged and also yields null.
            val snapshot = root["snapshot"]?.jsonObject ?: return null
            // The snapshot is serialized back to a string and parsed again so that this path
            // shares parseStateMessage with decode. For example,
            // {"type":"STATE_SNAPSHOT","snapshot":{"id":"r1"}} yields a StateMessage whose id is
            // r1 and whose other fields are null.
            parseStateMessage(snapshot.toString())
        }.onFailure { error ->
            Log.w("SSEStreamDecoder", "envelope parse failed: ${error.message} | line=$dataLine", error)
        }.getOrNull()
    }

    // Throws if jsonStr is not valid JSON or its root is not an object. Every top-level field is
    // optional: when a key is absent or JSON null, the matching property is null, so a partial
    // update carries only the keys it contains. Fields read through objOrNull or arrOrNull also
    // become null on a wrong JSON type, whereas scalar fields read through the primitive helpers
    // throw if handed an object or array.
    fun parseStateMessage(jsonStr: String): StateMessage {
        val obj = json.parseToJsonElement(jsonStr).jsonObject
        // Array elements that are not objects are skipped, and parseStep returns null for a step
        // without an id, so mapNotNull drops both. A nested parse error that parseStep does not
        // guard still propagates from here.
        val steps = obj["steps"].arrOrNull()?.mapNotNull { el ->
            (el as? JsonObject)?.let { parseStep(it) }
        }
        val checkResultDesc = obj["check_result_desc"].stringOrNull()
        val token = obj["token"].stringOrNull()
        val musicInfo = obj["music_info"].objOrNull()?.let { parseMusicInfo(it) }
        // A code that does not parse as an Int yields null, the same as when no error code is
        // sent.
        val errorCode = obj["error_code"].intOrNull()
        val errorMessage = obj["error_message"].stringOrNull()
        val errorDetail = obj["error_detail"].stringOrNull()
        val isStop = obj["is_stop"].boolOrNull()
        val modifyParams = obj["modify_step_resource_params"].objOrNull()?.let { parseModifyParams(it) }
        val mvParams = obj["mv_params"].objOrNull()?.let { parseMvParams(it) }
        // vm_params has the same shape as mv_params and goes through the same parser, so its
        // absent keys also get parseMvParams' defaults instead of staying null.
        val vmParams = obj["vm_params"].objOrNull()?.let { parseMvParams(it) }
        val wasDisconnected = obj["was_disconnected"].boolOrNull()
        val modifiedLyrics = obj["modified_lyrics"].stringOrNull()
        // Each dictionary keeps the server's keys. Entries whose value is not a JSON object are
        // dropped instead of failing, and a missing or non-object dictionary leaves the whole map
        // null, not empty.
        val sceneImages = obj["scene_images_dict"].objOrNull()?.mapNotNull { (k, v) ->
            (v as? JsonObject)?.let { k to parseSceneImage(it) }
        }?.toMap()
        val storyboardImages = obj["storyboard_images_dict"].objOrNull()?.mapNotNull { (k, v) ->
            (v as? JsonObject)?.let { k to parseImgAndPromptItem(it) }
        }?.toMap()
        val videoClips = obj["video_clips_dict"].objOrNull()?.mapNotNull { (k, v) ->
            (v as? JsonObject)?.let { k to parseVideoItem(it) }
        }?.toMap()
        val id = obj["id"].stringOrNull()
        // Messages follow the same skip rule as steps, but parseChatMessage has no required field,
        // so every object element is kept even if all of its properties come out null.
        val messages = obj["messages"].arrOrNull()?.mapNotNull { el ->
            (el as? JsonObject)?.let { parseChatMessage(it) }
        }
        val copilotkit = obj["copilotkit"].objOrNull()?.let { parseCopilotkitWrap(it) }
        val userLanguage = obj["user_language"].stringOrNull()
        val originUserInput = obj["origin_user_input"].stringOrNull()
        val currentStep = obj["current_step"].stringOrNull()
        val systemQuestion = obj["system_question"].stringOrNull()
        val creditsUsage = obj["credits_usage"].objOrNull()?.let { parseCreditsUsage(it) }
        val artisticFramework = obj["artistic_framework"].stringOrNull()
        val commonStyleBlock = obj["common_style_block"].stringOrNull()
        val userPromptPrefix = obj["user_prompt_prefix"].stringOrNull()
        val referenceFidelityContract = obj["reference_fidelity_contract"].objOrNull()?.let { parseReferenceFidelityContract(it) }
        val lastReviewContext = obj["last_review_context"].objOrNull()?.let { parseLastReviewContext(it) }
        val pendingReview = obj["pending_review"].boolOrNull()
        val runtimeBriefSpine = obj["runtime_brief_spine"].objOrNull()?.let { parseRuntimeBriefSpine(it) }
        val referenceImageStore = obj["reference_image_store"].objOrNull()?.mapNotNull { (k, v) ->
            (v as? JsonObject)?.let { k to parseReferenceImageItem(it) }
        }?.toMap()
        val artifactStore = obj["artifact_store"].objOrNull()?.mapNotNull { (k, v) ->
            (v as? JsonObject)?.let { k to parseArtifactItem(it) }
        }?.toMap()

        // Built in one piece from the values read above, with no cross-field checks. For example,
        // an object holding only is_stop:true yields isStop true and every other property null.
        return StateMessage(
            steps = steps,
            checkResultDesc = checkResultDesc,
            token = token,
            musicInfo = musicInfo,
            errorCode = errorCode,
            errorMessage = errorMessage,
            errorDetail = errorDetail,
            isStop = isStop,
            modifyStepResourceParams = modifyParams,
            mvParams = mvParams,
            vmParams = vmParams,
            wasDisconnected = wasDisconnected,
            modifiedLyrics = modifiedLyrics,
            sceneImagesDict = sceneImages,
            storyboardImagesDict = storyboardImages,
            videoClipsDict = videoClips,
            id = id,
            messages = messages,
            copilotkit = copilotkit,
            userLanguage = userLanguage,
            originUserInput = originUserInput,
            currentStep = currentStep,
            systemQuestion = systemQuestion,
            creditsUsage = creditsUsage,
            artisticFramework = artisticFramework,
            commonStyleBlock = commonStyleBlock,
            userPromptPrefix = userPromptPrefix,
            referenceFidelityContract = referenceFidelityContract,
            lastReviewContext = lastReviewContext,
            pendingReview = pendingReview,
            runtimeBriefSpine = runtimeBriefSpine,
            referenceImageStore = referenceImageStore,
            artifactStore = artifactStore,
        )
    }

    // Returns null only when id is missing or JSON null. status and task_name fall back to empty
    // strings, and an empty task name lands in the Generic branch. The chosen branch decides which
    // extra keys are read, so a key that belongs to another step type is ignored.
    private fun parseStep(obj: JsonObject): StepMessage? {
        val base = BaseStepMessage(
            id = obj["id"].stringOrNull() ?: return null,
            status = obj["status"].stringOrNull() ?: "",
            taskName = obj["task_name"].stringOrNull() ?: "",
            content = obj["content"].stringOrNull(),
            answer = obj["answer"].stringOrNull(),
            displayTaskName = obj["display_task_name"].stringOrNull(),
            reviewSummary = obj["review_summary"].stringOrNull(),
        )

        // Matching uses the trimmed, lowercased task name, so " Music Analysis " and "music
        // analysis" pick the same branch, and several spellings map to one step type. Branches
        // that wrap their extra parsing in try keep the step with a null payload on error. The
        // plan, storyboard, video and scene branches are unguarded, so a wrong type there, or a
        // JSON null for plan or storyboard, throws out of parseStateMessage. In the video and
        // scene branches, takeUnless skips an explicit JSON null, so
        // {"video_ids":null,"video_segment_ids":["a"]} yields ["a"].
        return when (base.taskName.trim().lowercase()) {
            "creative brief", "creative concept" -> StepMessage.CreativeBriefStep(base)

            "reference images" -> StepMessage.ReferenceImagesUnifiedStep(base)

            "plan" -> StepMessage.PlanStep(
                base = base,
                result = obj["result"]?.jsonArray?.map { parsePlanItem(it.jsonObject) },
            )

            "music analysis" -> StepMessage.MusicAnalysisStep(
                base = base,
                result = try {
                    // Any wrong shape inside the music payload makes the whole result null, but
                    // the step itself is still emitted with its base fields.
                    parseMusicAnalysisStep(obj)
                } catch (e: Exception) {
                    Log.w("SSEStreamDecoder", "MusicAnalysis parse failed: ${e.message}")
                    null
                },
            )

            "style & framework" -> StepMessage.StyleFrameworkStep(base)

            "scene planning" -> StepMessage.ScenePlanningStep(
                base = base,
                scenePlan = try {
                    // One malformed scene, or a scene_plan that is JSON null, discards the whole
                    // list rather than just that entry; the warning logs only the exception
                    // message.
                    obj["scene_plan"]?.jsonArray?.map { parseSceneItem(it.jsonObject) }
                } catch (e: Exception) {
                    Log.w("SSEStreamDecoder", "ScenePlan parse failed: ${e.message}")
                    null
                },
            )

            "shot planning" -> StepMessage.ShotPlanningStep(
                base = base,
                shotPlan = try {
                    // Same all-or-nothing rule as scene planning: one non-object shot, or a shot
                    // field holding an object, nulls the whole shot plan.
                    obj["shot_plan"]?.jsonArray?.map { parseShotItem(it.jsonObject) }
                } catch (e: Exception) {
                    Log.w("SSEStreamDecoder", "ShotPlan parse failed: ${e.message}")
                    null
                },
            )

            "storyboard" -> StepMessage.StoryboardStep(
                base = base,
                storyboardImageIds = obj["storyboard_image_ids"]?.jsonArray?.strings(),
            )

            // 依次取 video_ids / video_segment_ids / video_clip_ids 中第一个存在的字段
            "motion synthesis", "video_clips", "video segments", "create_video_segments" -> StepMessage.VideoSegmentsStep(
                base,
                (obj["video_ids"]?.takeUnless { it is JsonNull }
                    ?: obj["video_segment_ids"]?.takeUnless { it is JsonNull }
                    ?: obj["video_clip_ids"]?.takeUnless { it is JsonNull })?.jsonArray?.strings(),
            )

            // 依次取 scene_ids / scene_image_ids 中第一个存在的字段
            "create_scenes", "scenes", "reference_images", "cinematography" -> StepMessage.ScenesStep(
                base,
                (obj["scene_ids"]?.takeUnless { it is JsonNull }
                    ?: obj["scene_image_ids"]?.takeUnless { it is JsonNull })?.jsonArray?.strings(),
            )

            "generate_materials", "generate materials" -> parseGenerateMaterialsStep(obj, base)

            "calculate_alignment", "calculate alignment" -> parseCalculateAlignmentStep(obj, base)

            "merge", "merge video segments", "post-production" -> parseMergeResultStep(obj, base)

            "summary page" -> StepMessage.SummaryPageStep(
                base = base,
                htmlContent = obj["html_content"].stringOrNull(),
                sharePageUrl = obj["share_page_url"].stringOrNull(),
            )

            "input analyzing" -> StepMessage.InputAnalyzingStep(
                base = base,
                result = try {
                    // When this fails, result is null, but base still carries reviewSummary,
                    // because BaseStepMessage read review_summary separately before this call.
                    parseInputAnalyzingStep(obj)
                } catch (e: Exception) {
                    Log.w("SSEStreamDecoder", "InputAnalyzing parse failed: ${e.message}")
                    null
                },
            )

            else -> StepMessage.Generic(base)
        }
    }

    // ── InputAnalyzing ──────────────────────────────────────────

    private fun parseInputAnalyzingStep(obj: JsonObject): InputAnalysisData {
        // Every field has a non-null default, so an input analyzing step with no review keys
        // yields empty strings and empty lists rather than nulls. review_summary is read a second
        // time here into the analysis data.
        return InputAnalysisData(
            reviewSummary = obj["review_summary"].stringOrNull() ?: "",
            reviewKeyPoints = obj["review_key_points"]?.jsonArray?.strings() ?: emptyList(),
            reviewQuestion = obj["review_question"].stringOrNull() ?: "",
            reviewSuggestions = obj["review_suggestions"]?.jsonArray?.strings() ?: emptyList(),
            reviewOptions = obj["review_options"]?.jsonArray
                ?.map { parseReviewOption(it.jsonObject) } ?: emptyList(),
        )
    }

    // Missing values become empty strings, so an option without an id still appears in the list,
    // with id "".
    private fun parseReviewOption(obj: JsonObject): ReviewOption {
        return ReviewOption(
            id = obj["id"].stringOrNull() ?: "",
            label = obj["label"].stringOrNull() ?: "",
            action = obj["action"].stringOrNull() ?: "",
        )
    }

    // Reads the same kind of review data as parseInputAnalyzingStep, but from un-prefixed keys
    // such as summary, key_points and options, plus missing_info. It is reached from the top-level
    // last_review_context rather than from a step.
    private fun parseLastReviewContext(obj: JsonObject): LastReviewContext {
        return LastReviewContext(
            summary = obj["summary"].stringOrNull() ?: "",
            keyPoints = obj["key_points"]?.jsonArray?.strings() ?: emptyList(),
            suggestions = obj["suggestions"]?.jsonArray?.strings() ?: emptyList(),
            question = obj["question"].stringOrNull() ?: "",
            options = obj["options"]?.jsonArray
                ?.map { parseReviewOption(it.jsonObject) } ?: emptyList(),
            missingInfo = obj["missing_info"]?.jsonArray?.strings() ?: emptyList(),
        )
    }

    // ── MusicAnalysis ─────────────────────────────────────────

    private fun parseMusicAnalysisStep(obj: JsonObject): MusicAnalysisData {
        // Each section is optional, but when present it must be an object. A JSON null or any
        // other value makes jsonObject throw, and the caller's try turns that into a null result.
        val musicInfo = obj["music_info"]?.jsonObject
        val segmentationResult = obj["segmentation_result"]?.jsonObject
        val lyrics = obj["lyrics"]?.jsonObject
        val deepAnalysis = obj["deep_analysis"]?.jsonObject
        val pacingPlan = obj["pacing_plan"]?.jsonObject

        // Pacing data sits one level down, under pacing_plan inside the pacing_plan object, and
        // that inner array alone decides whether pacingPlan is built at all.
        val pacingItems = pacingPlan?.get("pacing_plan")?.jsonArray?.map { el ->
            val pp = el.jsonObject
            PacingItem(
                segmentId = pp["segment_id"].intOrNull() ?: 0,
                segmentLabel = pp["segment_label"].stringOrNull() ?: "",
                startTimeSeconds = pp["start_time_seconds"].doubleOrNull() ?: 0.0,
                endTimeSeconds = pp["end_time_seconds"].doubleOrNull() ?: 0.0,
                paceCategory = pp["pace_category"].stringOrNull() ?: "",
                energyScore = pp["energy_score"].intOrNull() ?: 0,
                cutDensityBias = pp["cut_density_bias"].stringOrNull() ?: "",
            )
        }
        // Non-numeric timestamps become 0.0 instead of being dropped, so list positions still line
        // up with the server's order. An element that is an object or array throws instead.
        val shotTimestamps = pacingPlan?.get("shot_timestamps")?.jsonArray?.map {
            it.doubleOrNull() ?: 0.0
        } ?: emptyList()
        // segments_times is a list of lists, for example [[0.0, 12.5], [12.5, 30.0]]. Each inner
        // element must itself be an array, or the whole music analysis fails.
        val segmentsTimes = pacingPlan?.get("segments_times")?.jsonArray?.map { segment ->
            segment.jsonArray.map { it.doubleOrNull() ?: 0.0 }
        } ?: emptyList()

        // musicInfo, segmentationResult and deepAnalysis are always built, with zeros and empty
        // strings when their source is absent. lyrics and pacingPlan stay null unless their inner
        // arrays exist.
        return MusicAnalysisData(
            musicInfo = StepMusicInfo(
                id = musicInfo?.get("id").longOrNull() ?: 0L,
                title = musicInfo?.get("title").stringOrNull() ?: "",
                artist = musicInfo?.get("artist").stringOrNull() ?: "",
                duration = musicInfo?.get("duration").doubleOrNull() ?: 0.0,
                bpm = musicInfo?.get("bpm").doubleOrNull() ?: 0.0,
                rangeStartTime = musicInfo?.get("range_start_time").doubleOrNull() ?: 0.0,
                rangeEndTime = musicInfo?.get("range_end_time").doubleOrNull() ?: 0.0,
            ),
            segmentationResult = SegmentationResult(
                totalDuration = segmentationResult?.get("total_duration").stringOrNull() ?: "",
                segments = segmentationResult?.get("segments")?.jsonArray?.map { el ->
                    val seg = el.jsonObject
                    // Segment times are read as numbers, while total_duration above is read as a
                    // string, so a numeric total such as 183.5 arrives as the text "183.5".
                    SegmentItem(
                        segmentId = seg["segment_id"].intOrNull() ?: 0,
                        segmentLabel = seg["segment_label"].stringOrNull() ?: "",
                        startTime = seg["start_time"].doubleOrNull() ?: 0.0,
                        endTime = seg["end_time"].doubleOrNull() ?: 0.0,
                        durationSeconds = seg["duration_seconds"].doubleOrNull() ?: 0.0,
                    )
                } ?: emptyList(),
            ),
            lyrics = lyrics?.get("lyrics")?.jsonArray?.let { arr ->
                LyricsData(
                    lyrics = arr.map { el ->
                        val ly = el.jsonObject
                        LyricLine(
                            id = ly["id"].intOrNull() ?: 0,
                            startTime = ly["start_time"].doubleOrNull() ?: 0.0,
                            endTime = ly["end_time"].doubleOrNull() ?: 0.0,
                            text = ly["text"].stringOrNull() ?: "",
                            hasVocals = ly["has_vocals"].boolOrNull() ?: false,
                        )
                    },
                )
            },
            deepAnalysis = DeepAnalysis(
                lipsyncAnalysis = LipsyncAnalysis(
                    hasVocals = deepAnalysis?.get("lipsync_analysis")?.jsonObject?.get("has_vocals").boolOrNull() ?: false,
                    primaryGender = deepAnalysis?.get("lipsync_analysis")?.jsonObject?.get("primary_gender").stringOrNull() ?: "",
                    vocalCharacter = deepAnalysis?.get("lipsync_analysis")?.jsonObject?.get("vocal_character").stringOrNull() ?: "",
                    lipsyncSegments = deepAnalysis?.get("lipsync_analysis")?.jsonObject?.get("lipsync_segments")?.jsonArray?.map {
                        // A non-integer lipsync entry is stored as 0 rather than removed, so the
                        // list length matches the source.
                        it.intOrNull() ?: 0
                    } ?: emptyList(),
                ),
                globalMusicIdentity = GlobalMusicIdentity(
                    genreTags = deepAnalysis?.get("global_music_identity")?.jsonObject?.get("genre_tags")?.jsonArray?.strings() ?: emptyList(),
                ),
            ),
            pacingPlan = pacingItems?.let { items ->
                PacingPlanData(
                    pacingPlan = items,
                    shotTimestamps = shotTimestamps,
                    segmentsTimes = segmentsTimes,
                )
            },
        )
    }

    // ── ScenePlanning ─────────────────────────────────────────

    private fun parseSceneItem(obj: JsonObject): SceneItem {
        // All fields default to empty values, so a sparse scene entry still produces a SceneItem.
        // grounding_source entries that are null or not primitives become empty strings through
        // strings().
        return SceneItem(
            sceneId = obj["scene_id"].stringOrNull() ?: "",
            sceneName = obj["scene_name"].stringOrNull() ?: "",
            timeRange = obj["time_range"].stringOrNull() ?: "",
            locationId = obj["location_id"].stringOrNull() ?: "",
            sceneStyle = obj["scene_style"].stringOrNull() ?: "",
            lighting = obj["lighting"].stringOrNull() ?: "",
            atmosphere = obj["atmosphere"].stringOrNull() ?: "",
            narrativeFunction = obj["narrative_function"].stringOrNull() ?: "",
            groundingSource = obj["grounding_source"]?.jsonArray?.strings() ?: emptyList(),
            transitionIn = obj["transition_in"].stringOrNull() ?: "",
            transitionOut = obj["transition_out"].stringOrNull() ?: "",
            editingRhythm = obj["editing_rhythm"].stringOrNull() ?: "",
        )
    }

    // ── ShotPlanning ──────────────────────────────────────────

    private fun parseShotItem(obj: JsonObject): ShotItem {
        // actionAndCamera is filled from the "action_and_camera" key. A missing duration becomes 0.0,
        // and a non-"true"/"false" lipsync becomes false.
        return ShotItem(
            shotId = obj["shot_id"].stringOrNull() ?: "",
            sceneId = obj["scene_id"].stringOrNull() ?: "",
            shotType = obj["shot_type"].stringOrNull() ?: "",
            videoGenMethod = obj["video_gen_method"].stringOrNull() ?: "",
            lipsync = obj["lipsync"].boolOrNull() ?: false,
            startFrame = obj["start_frame"].stringOrNull() ?: "",
            actionAndCamera = obj["action_and_camera"].stringOrNull() ?: "",
            duration = obj["duration"].doubleOrNull() ?: 0.0,
            shotPurpose = obj["shot_purpose"].stringOrNull() ?: "",
        )
    }

    // Token counts are read as Long and credit amounts as Double, each left null when absent or
    // unparsable, so zero and missing stay distinguishable.
    private fun parseCreditsUsage(obj: JsonObject): CreditsUsage {
        return CreditsUsage(
            totalLlmPromptTokens = obj["total_llm_prompt_tokens"].longOrNull(),
            totalLlmCompletionTokens = obj["total_llm_completion_tokens"].longOrNull(),
            totalTranslatePromptTokens = obj["total_translate_prompt_tokens"].longOrNull(),
            totalTranslateCompletionTokens = obj["total_translate_completion_tokens"].longOrNull(),
            deductedLlmCredits = obj["deducted_llm_credits"].doubleOrNull(),
            deductedTranslateCredits = obj["deducted_translate_credits"].doubleOrNull(),
            deductedTextToImageCredits = obj["deducted_text_to_image_credits"].doubleOrNull(),
            deductedImageToVideoCredits = obj["deducted_image_to_video_credits"].doubleOrNull(),
        )
    }

    // actions stays null when the key is absent. Each element must be an object, and an action
    // without a name keeps a null name.
    private fun parseCopilotkitWrap(obj: JsonObject): CopilotkitWrap {
        return CopilotkitWrap(
            actions = obj["actions"]?.jsonArray?.map { el ->
                CopilotkitAction(name = el.jsonObject["name"].stringOrNull())
            },
        )
    }

    // No field is required, so a message object with none of these keys still becomes a
    // ChatMessage with all nulls.
    private fun parseChatMessage(obj: JsonObject): ChatMessage {
        return ChatMessage(
            id = obj["id"].stringOrNull(),
            role = obj["role"].stringOrNull(),
            content = obj["content"].stringOrNull(),
            name = obj["name"].stringOrNull(),
        )
    }

    // id, URL, prompt and status default to empty strings, while errorMessageV2 and isSelected
    // stay nullable, so absence differs from false or empty.
    private fun parseImgAndPromptItem(obj: JsonObject): ImgAndPromptItem {
        return ImgAndPromptItem(
            id = obj["id"].stringOrNull() ?: "",
            imgUrl = obj["img_url"].stringOrNull() ?: "",
            prompt = obj["prompt"].stringOrNull() ?: "",
            status = obj["status"].stringOrNull() ?: "",
            errorMessageV2 = obj["error_message_v2"].stringOrNull(),
            isSelected = obj["is_selected"].boolOrNull(),
        )
    }

    // image_url and img_url are kept as separate properties with no merging. error_code is read as
    // text, so a numeric code such as 500 becomes "500".
    private fun parseSceneImage(obj: JsonObject): SceneImage {
        return SceneImage(
            id = obj["id"].stringOrNull(),
            shotId = obj["shot_id"].stringOrNull(),
            serialNo = obj["serial_no"].stringOrNull(),
            prompt = obj["prompt"].stringOrNull(),
            time = obj["time"].doubleOrNull(),
            imageUrl = obj["image_url"].stringOrNull(),
            imgUrl = obj["img_url"].stringOrNull(),
            taskStatus = obj["task_status"].stringOrNull(),
            errorCode = obj["error_code"].stringOrNull(),
            errorMessage = obj["error_message"].stringOrNull(),
            startTime = obj["start_time"].doubleOrNull(),
            endTime = obj["end_time"].doubleOrNull(),
        )
    }

    // A missing payload still yields an ArtifactPayload with three empty strings. A payload that
    // is JSON null or not an object throws, and nothing catches that before it leaves
    // parseStateMessage.
    private fun parseArtifactItem(obj: JsonObject): ArtifactItem {
        val payload = obj["payload"]?.jsonObject
        return ArtifactItem(
            kind = obj["kind"].stringOrNull() ?: "",
            payload = ArtifactPayload(
                blockType = payload?.get("block_type").stringOrNull() ?: "",
                ownerId = payload?.get("owner_id").stringOrNull() ?: "",
                text = payload?.get("text").stringOrNull() ?: "",
            ),
        )
    }

    // id falls back to 0L while every other property stays nullable. beats is read as a string, so
    // an array or object there throws rather than being turned into text.
    private fun parseMusicInfo(obj: JsonObject): MusicInfo {
        return MusicInfo(
            id = obj["id"].longOrNull() ?: 0L,
            originalUrl = obj["original_url"].stringOrNull(),
            s3Url = obj["s3_url"].stringOrNull(),
            title = obj["title"].stringOrNull(),
            artist = obj["artist"].stringOrNull(),
            duration = obj["duration"].doubleOrNull(),
            coverImageUrl = obj["cover_image_url"].stringOrNull(),
            beats = obj["beats"].stringOrNull(),
        )
    }

    // step defaults to an empty string and items to an empty list. Each item must be an object,
    // and whether_use stays null when absent so it differs from an explicit false.
    private fun parseModifyParams(obj: JsonObject): ModifyStepResourceParams {
        return ModifyStepResourceParams(
            step = obj["step"].stringOrNull() ?: "",
            items = obj["items"]?.jsonArray?.map { el ->
                val item = el.jsonObject
                ResourceItem(
                    index = item["index"].intOrNull() ?: 0,
                    prompt = item["prompt"].stringOrNull() ?: "",
                    whetherUse = item["whether_use"].boolOrNull(),
                )
            } ?: emptyList(),
        )
    }

    // Defaults fill each key that is missing, null or unparsable. For example,
    // {"resolution":"1080p"} gives aspectRatio 9:16, openWatermark false, enablePublic true,
    // resolution 1080p and isAutoExecute false, while imageUrlList, effectType and
    // effectsSliceDuration stay null.
    private fun parseMvParams(obj: JsonObject): MvParams {
        return MvParams(
            aspectRatio = obj["aspect_ratio"].stringOrNull() ?: "9:16",
            openWatermark = obj["open_watermark"].boolOrNull() ?: false,
            enablePublic = obj["enable_public"].boolOrNull() ?: true,
            resolution = obj["resolution"].stringOrNull() ?: "720p",
            isAutoExecute = obj["is_auto_execute"].boolOrNull() ?: false,
            imageUrlList = obj["image_url_list"]?.jsonArray?.strings(),
            effectType = obj["effect_type"].intOrNull(),
            effectsSliceDuration = obj["effects_slice_duration"].doubleOrNull(),
        )
    }

    // Reached only from the plan step's result array. needsHitlApproval defaults to false when the
    // key is absent or not a boolean literal, and displayTaskName is the only property left
    // nullable.
    private fun parsePlanItem(obj: JsonObject): PlanItem {
        return PlanItem(
            id = obj["id"].stringOrNull() ?: "",
            status = obj["status"].stringOrNull() ?: "",
            taskName = obj["task_name"].stringOrNull() ?: "",
            displayTaskName = obj["display_task_name"].stringOrNull(),
            outputs = obj["outputs"].stringOrNull() ?: "",
            needsHitlApproval = obj["needs_hitl_approval"].boolOrNull() ?: false,
            nodeToCall = obj["node_to_call"].stringOrNull() ?: "",
        )
    }

    // Every string and list defaults to empty, isFrozen to false and spineRevision to 0, so a
    // spine object missing all keys cannot be told apart from one sent with exactly those values.
    private fun parseRuntimeBriefSpine(obj: JsonObject): RuntimeBriefSpine {
        return RuntimeBriefSpine(
            coreDrive = obj["core_drive"].stringOrNull() ?: "",
            moviePremise = obj["movie_premise"].stringOrNull() ?: "",
            movementOutline = obj["movement_outline"]?.jsonArray?.strings() ?: emptyList(),
            entityCarriers = obj["entity_carriers"]?.jsonArray?.strings() ?: emptyList(),
            usageRules = obj["usage_rules"]?.jsonArray?.strings() ?: emptyList(),
            aestheticLane = obj["aesthetic_lane"].stringOrNull() ?: "",
            energyShape = obj["energy_shape"].stringOrNull() ?: "",
            visualStyleName = obj["visual_style_name"].stringOrNull() ?: "",
            visualAnchors = obj["visual_anchors"]?.jsonArray?.strings() ?: emptyList(),
            forbiddenDrifts = obj["forbidden_drifts"]?.jsonArray?.strings() ?: emptyList(),
            contractConfidence = obj["contract_confidence"].stringOrNull() ?: "",
            lastEnrichedBy = obj["last_enriched_by"].stringOrNull() ?: "",
            isFrozen = obj["is_frozen"].boolOrNull() ?: false,
            spineRevision = obj["spine_revision"].intOrNull() ?: 0,
        )
    }

    // status defaults to "pending" rather than an empty string, serial_no to 0, and imageUrl and
    // modelId stay nullable.
    private fun parseReferenceImageItem(obj: JsonObject): ReferenceImageItem {
        return ReferenceImageItem(
            elementType = obj["element_type"].stringOrNull() ?: "",
            elementId = obj["element_id"].stringOrNull() ?: "",
            prompt = obj["prompt"].stringOrNull() ?: "",
            serialNo = obj["serial_no"].intOrNull() ?: 0,
            imageUrl = obj["image_url"].stringOrNull(),
            status = obj["status"].stringOrNull() ?: "pending",
            modelId = obj["model_id"].stringOrNull(),
        )
    }

    // Same defaulting pattern as parseRuntimeBriefSpine: strings become "", lists empty and
    // contractRevision 0, so absent keys and sent defaults look the same afterwards.
    private fun parseReferenceFidelityContract(obj: JsonObject): ReferenceFidelityContract {
        return ReferenceFidelityContract(
            fidelityMode = obj["fidelity_mode"].stringOrNull() ?: "",
            subjectMode = obj["subject_mode"].stringOrNull() ?: "",
            hookMode = obj["hook_mode"].stringOrNull() ?: "",
            contractConfidence = obj["contract_confidence"].stringOrNull() ?: "",
            hookConfidence = obj["hook_confidence"].stringOrNull() ?: "",
            toneRegister = obj["tone_register"].stringOrNull() ?: "",
            leadPolicy = obj["lead_policy"].stringOrNull() ?: "",
            coverageExpectation = obj["coverage_expectation"].stringOrNull() ?: "",
            flowEngine = obj["flow_engine"].stringOrNull() ?: "",
            flowEngineConfidence = obj["flow_engine_confidence"].stringOrNull() ?: "",
            requiredFlowBeats = obj["required_flow_beats"]?.jsonArray?.strings() ?: emptyList(),
            transformationBudget = obj["transformation_budget"].stringOrNull() ?: "",
            anchorTerms = obj["anchor_terms"]?.jsonArray?.strings() ?: emptyList(),
            forbiddenDrifts = obj["forbidden_drifts"]?.jsonArray?.strings() ?: emptyList(),
            contractRevision = obj["contract_revision"].intOrNull() ?: 0,
            contractSources = obj["contract_sources"]?.jsonArray?.strings() ?: emptyList(),
            summary = obj["summary"].stringOrNull() ?: "",
        )
    }

    // ── MergeResultStep ──────────────

    private fun parseMergeResultStep(obj: JsonObject, base: BaseStepMessage): StepMessage.MergeResultStep {
        // 优先读取 post_production_result 中的字段，缺失时回退到顶层字段
        val nested = obj["post_production_result"]?.jsonObject
        // The fallback works per field: with post_production_result {"video_url":"v"} and a
        // top-level cover_url "c", videoUrl is v and coverUrl is c. A post_production_result that
        // is JSON null throws in its jsonObject conversion, and nothing here catches it.
        val videoUrl = nested?.get("video_url")?.stringOrNull() ?: obj["video_url"].stringOrNull()
        val coverUrl = nested?.get("cover_url")?.stringOrNull() ?: obj["cover_url"].stringOrNull()
        val videoThumbUrl = nested?.get("video_thumb_url")?.stringOrNull() ?: obj["video_thumb_url"].stringOrNull()
        return StepMessage.MergeResultStep(
            base = base,
            videoUrl = videoUrl,
            coverUrl = coverUrl,
            videoThumbUrl = videoThumbUrl,
        )
    }

    // ── GenerateMaterialsStep ────────────────

    private fun parseGenerateMaterialsStep(obj: JsonObject, base: BaseStepMessage): StepMessage.GenerateMaterialsStep {
        // One bad segment discards the whole list; the step is still returned with its base fields
        // and a null videoSegmentResult.
        val segments: List<VideoSegment>? = try {
            obj["video_segment_result"]?.jsonArray?.map { parseVideoSegment(it.jsonObject) }
        } catch (e: Exception) {
            Log.w("SSEStreamDecoder", "GenerateMaterials parse failed: ${e.message}")
            null
        }
        return StepMessage.GenerateMaterialsStep(base = base, videoSegmentResult = segments)
    }

    // ── CalculateAlignmentStep ──────────────────

    private fun parseCalculateAlignmentStep(obj: JsonObject, base: BaseStepMessage): StepMessage.CalculateAlignmentStep {
        // Only the climax evaluation is guarded: a failure there leaves climaxEvaluationResult
        // null. climax_choose, music_url and video_url below are read outside the try, so a wrong
        // type in them throws to the caller.
        val climaxResult = try {
            obj["climax_evaluation_result"]?.jsonObject?.let { parseClimaxEvaluationResult(it) }
        } catch (e: Exception) {
            Log.w("SSEStreamDecoder", "CalculateAlignment parse failed: ${e.message}")
            null
        }
        return StepMessage.CalculateAlignmentStep(
            base = base,
            climaxEvaluationResult = climaxResult,
            climaxChoose = obj["climax_choose"].intOrNull(),
            musicUrl = obj["music_url"].stringOrNull(),
            videoUrl = obj["video_url"].stringOrNull(),
        )
    }

    // Arguments are positional, so their order must match ClimaxEvaluationResult's constructor:
    // climax time first, then the evaluation list, which stays null when evaluations is absent.
    private fun parseClimaxEvaluationResult(obj: JsonObject): ClimaxEvaluationResult {
        return ClimaxEvaluationResult(
            obj["video_climax_time"].doubleOrNull(),
            obj["evaluations"]?.jsonArray?.map { el ->
                val evaluation = el.jsonObject
                // Also positional, in the order timestamp, rank, total_score, each nullable on its
                // own.
                ClimaxEvaluation(
                    evaluation["timestamp"].doubleOrNull(),
                    evaluation["rank"].intOrNull(),
                    evaluation["total_score"].intOrNull(),
                )
            },
        )
    }

    // Only id has a non-null default. Every other value stays null when absent, so partly filled
    // segments come through with nulls.
    private fun parseVideoSegment(obj: JsonObject): VideoSegment {
        return VideoSegment(
            id = obj["id"].stringOrNull() ?: "",
            transitionId = obj["transition_id"].intOrNull(),
            serialNo = obj["serial_no"].stringOrNull(),
            positivePrompt = obj["positive_prompt"].stringOrNull(),
            negativePrompt = obj["negative_prompt"].stringOrNull(),
            imageUrls = obj["image_urls"]?.jsonArray?.strings(),
            startTime = obj["start_time"].doubleOrNull(),
            endTime = obj["end_time"].doubleOrNull(),
            expectedDuration = obj["expected_duration"].doubleOrNull(),
            taskStatus = obj["task_status"].stringOrNull(),
            coverUrl = obj["cover_url"].stringOrNull(),
            videoUrl = obj["video_url"].stringOrNull(),
            lipsync = obj["lipsync"].boolOrNull(),
        )
    }

    // Unlike VideoSegment, the URL, prompt and status default to empty strings and mergeComplete
    // to false, while timing, cover and error fields stay nullable.
    private fun parseVideoItem(obj: JsonObject): VideoItem {
        return VideoItem(
            id = obj["id"].stringOrNull() ?: "",
            videoUrl = obj["video_url"].stringOrNull() ?: "",
            prompt = obj["prompt"].stringOrNull() ?: "",
            status = obj["status"].stringOrNull() ?: "",
            errorMessageV2 = obj["error_message_v2"].stringOrNull(),
            rawErrorMessage = obj["raw_error_message"].stringOrNull(),
            isSelected = obj["is_selected"].boolOrNull(),
            coverUrl = obj["cover_url"].stringOrNull(),
            duration = obj["duration"].doubleOrNull(),
            expectedDuration = obj["expected_duration"].doubleOrNull(),
            startTime = obj["start_time"].doubleOrNull(),
            endTime = obj["end_time"].doubleOrNull(),
            mergeComplete = obj["merge_complete"].boolOrNull() ?: false,
        )
    }

    // ── helpers ────────────────────────────────────────────────

    private fun JsonElement?.stringOrNull(): String? =
        this?.jsonPrimitive?.contentOrNull

    // These helpers, like stringOrNull above, return null for a missing key, a JSON null or text
    // that does not parse. They throw when the element is an object or array, because
    // jsonPrimitive accepts only primitives.
    private fun JsonElement?.intOrNull(): Int? =
        this?.jsonPrimitive?.intOrNull

    private fun JsonElement?.longOrNull(): Long? =
        this?.jsonPrimitive?.longOrNull

    private fun JsonElement?.doubleOrNull(): Double? =
        this?.jsonPrimitive?.doubleOrNull

    // Only boolean literals are accepted, so a number such as 1 gives null, not true.
    private fun JsonElement?.boolOrNull(): Boolean? =
        this?.jsonPrimitive?.booleanOrNull

    // Safe casts, unlike jsonArray and jsonObject: a JSON null or a value of another type gives
    // null instead of throwing. This is why the top-level fields in parseStateMessage tolerate
    // wrong shapes while nested reads do not.
    private fun JsonElement?.arrOrNull(): JsonArray? = this as? JsonArray

    private fun JsonElement?.objOrNull(): JsonObject? = this as? JsonObject

    // Keeps one entry per element so indices match the source: a JSON null, object or array
    // element becomes "", and a number becomes its text, so ["a", null, 2] yields ["a", "", "2"].
    private fun JsonArray.strings(): List<String> = map { el ->
        (el as? JsonPrimitive)?.contentOrNull ?: ""
    }
}
