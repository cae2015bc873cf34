/*
 * Turns a workspace asset's JSON payload into choreography, clip, prompt and grid models. Each
 * public parse method first runs parsePayload, then reads fields through extension helpers that
 * try alternative key spellings in order and keep the first usable value. A payload that is
 * absent, not valid JSON, or not a top-level object gives null or empty lists instead of an
 * exception. Media references go through AssetUrls.resolve together with the asset's mediaOrigin.
 * The helpers keep no state; the only thing the parse methods share is the Json instance.
 */
package com.jalderel.ai.feature.create.fast.workspace

import com.jalderel.ai.spec.fast.workspace.FastWorkspaceAsset
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull

internal object FastWorkspaceParser {
    /**
     * Every parse call uses this instance; isLenient lets parseToJsonElement accept loosely quoted
     * JSON rather than failing.
     */
    private val json =
        Json {
            ignoreUnknownKeys = true
            isLenient = true
            coerceInputValues = true
        }

    /**
     * Returns null when there is no usable payload, or when none of the fields checked at the end
     * were found.
     */
    fun parseChoreographyPlan(asset: FastWorkspaceAsset): FastDanceChoreography? {
        val payload = parsePayload(asset) ?: return null
        // A split without an id gets one from its position, so the third split becomes
        // "section-2". Because "seg_idx" is also in the id list, a bare number there becomes the
        // id as text. The title reads phrase_intention first, so it matches phraseIntention
        // whenever that key is set. Key moments keep only the label, text or title of object
        // entries.
        val splitPlans =
            payload.firstObjectList("split_plans", "splitPlans", "splits")
                .mapIndexed { index, item ->
                    FastDanceSplitPlan(
                        id =
                            item.firstString("split_id", "splitId", "section_id", "sectionId", "id", "seg_idx")
                                ?: "section-$index",
                        index = item.firstInt("seg_idx", "index") ?: index,
                        title = item.firstString("phrase_intention", "phraseIntention", "title"),
                        startSeconds = item.firstDouble("start_s", "start"),
                        endSeconds = item.firstDouble("end_s", "end"),
                        durationSeconds = item.firstDouble("duration_s", "duration_sec", "durationSeconds", "duration"),
                        phraseIntention = item.firstString("phrase_intention", "phraseIntention"),
                        motif = item.firstString("motif"),
                        grooveQuality = item.firstString("groove_quality", "grooveQuality"),
                        phraseArc = item.firstString("phrase_arc", "phraseArc"),
                        transitionLogic = item.firstString("transition_logic", "transitionLogic"),
                        entryEcho = item.firstString("entry_echo", "entryEcho"),
                        exitIntent = item.firstString("exit_intent", "exitIntent"),
                        continuityFromPrevious =
                            item.firstString(
                                "continuity_from_previous",
                                "continuityFromPrevious",
                            ),
                        keyMoments =
                            item.firstObjectList("key_moments")
                                .mapNotNullTo(ArrayList<Any>()) { moment ->
                                    moment.firstString("label", "text", "title")
                                },
                    )
                }
        // The raw object is kept apart from the built lock so that the subject photo lookup below
        // can also search inside it.
        val visualLockObject = payload.firstObject("visual_lock", "visualLock")
        val visualLock =
            visualLockObject?.let { lock ->
                FastDanceVisualLock(
                    mood = lock.firstString("mood"),
                    style = lock.firstString("style"),
                    setting = lock.firstString("setting", "scene"),
                    lighting = lock.firstString("lighting"),
                    wardrobe = lock.firstString("wardrobe"),
                    props = lock.firstString("props", "prop_notes", "propNotes"),
                    identity = lock.firstString("identity", "identity_notes", "identityNotes"),
                ).takeIf {
                    // A lock whose fields all came back empty is dropped to null; firstString
                    // already trims values and turns empty ones into null.
                    listOf(
                        it.mood,
                        it.style,
                        it.setting,
                        it.lighting,
                        it.wardrobe,
                        it.props,
                        it.identity,
                    ).any { value -> !value.isNullOrBlank() }
                }
            }
        // Subject photo: top-level keys first, then the matching keys inside visual_lock.
        // First non-blank wins.
        val subjectPhotoUri =
            payload.firstUrl(
                "subject_photo_uri", "subjectPhotoUri",
                "subject_photo_url", "subjectPhotoUrl", "subject_photo", "subjectPhoto",
                "subject_image", "subjectImage",
            ) ?: (visualLockObject ?: JsonObject(emptyMap())).firstUrl(
                "subject_photo_uri", "subjectPhotoUri",
                "subject_photo_url", "subjectPhotoUrl",
                "subject_photo", "subjectPhoto", "image_url", "imageUrl", "photo_url", "photoUrl",
            )
        // For movementPalette, the camelCase key is read only when the snake_case key is missing
        // altogether, because a JSON null is a JsonNull element and not a Kotlin null. It accepts
        // an array or a single string, so ["spin", " ", 3] gives ["spin", "3"].
        val choreography =
            FastDanceChoreography(
                thesis = payload.firstString("choreographic_thesis", "thesis", "creative_direction", "creativeDirection"),
                musicRead = payload.firstString("music_read", "musicRead", "what_we_heard", "whatWeHeard"),
                timingSource = payload.firstString("timing_source", "timingSource"),
                movementPalette =
                    when (val movement = (payload["movement_palette"] ?: payload["movementPalette"])) {
                        is JsonArray ->
                            movement.mapNotNull { element ->
                                (element as? JsonPrimitive)?.contentOrNull?.trim()?.takeIf { it.isNotEmpty() }
                            }
                        is JsonPrimitive -> listOfNotNull(movement.contentOrNull?.trim()?.takeIf { it.isNotEmpty() })
                        else -> emptyList()
                    },
                subjectPhotoUri = AssetUrls.resolve(subjectPhotoUri, asset.mediaOrigin),
                visualLock = visualLock,
                splits = ArrayList(splitPlans),
            )
        // timingSource and movementPalette alone do not count as content, so a payload with only
        // those still returns null.
        return choreography.takeIf {
            it.thesis != null ||
                it.musicRead != null ||
                it.splits.isNotEmpty() ||
                it.visualLock != null ||
                it.subjectPhotoUri != null
        }
    }

    /**
     * With no payload, the null receiver makes firstObjectList return an empty list, so this
     * returns no clips. A missing id is built from the asset, so asset "a1" at position 0 gives
     * "a1:clip:0".
     */
    fun parseClips(asset: FastWorkspaceAsset): List<FastDanceClip> {
        val payload = parsePayload(asset)
        return payload.firstObjectList("clips").mapIndexed { index, item ->
            FastDanceClip(
                id = item.firstString("clip_id", "id") ?: "${asset.id}:clip:$index",
                index = item.firstInt("seg_idx", "index") ?: index,
                title = item.firstString("title", "label"),
                videoUrl =
                    AssetUrls.resolve(
                        item.firstUrl("video", "video_url", "videoUrl", "object_key", "objectKey"),
                        asset.mediaOrigin,
                    ),
                coverUrl =
                    AssetUrls.resolve(
                        item.firstUrl(
                            "cover",
                            "cover_url",
                            "coverUrl",
                            "thumbnail",
                            "thumbnail_url",
                            "thumbnailUrl",
                            "preview_url",
                            "previewUrl",
                            "preview_object_key",
                            "previewObjectKey",
                            "image",
                            "image_url",
                            "imageUrl",
                        ),
                        asset.mediaOrigin,
                    ),
                startSeconds = item.firstDouble("start_s", "start"),
                endSeconds = item.firstDouble("end_s", "end"),
                durationSeconds = item.firstDouble("duration_sec", "durationSeconds", "duration"),
                status = item.firstString("status", "state"),
                prompt = item.firstString("prompt", "prompt_text"),
                negativePrompt = item.firstString("negative_prompt", "negativePrompt"),
            )
        }
    }

    /**
     * sourceSplitId carries the split or section id that ties a prompt to a split plan from
     * parseChoreographyPlan. For promptText, prompt_text wins over prompt.
     */
    fun parsePrompts(asset: FastWorkspaceAsset): List<FastDanceVideoPrompt> {
        val payload = parsePayload(asset)
        return payload.firstObjectList("prompts").mapIndexed { index, item ->
            FastDanceVideoPrompt(
                id = item.firstString("prompt_id", "id") ?: "${asset.id}:prompt:$index",
                index = item.firstInt("seg_idx", "index") ?: index,
                sourceSplitId = item.firstString("split_id", "splitId", "section_id", "sectionId"),
                title = item.firstString("title", "label"),
                cameraArc = item.firstString("camera_arc", "cameraArc"),
                durationSeconds = item.firstDouble("duration_sec", "durationSeconds", "duration"),
                promptText = item.firstString("prompt_text", "promptText", "prompt"),
            )
        }
    }

    /**
     * The image goes through firstUrl, so it can sit in a nested object or array. For the title,
     * music_segment_label wins over title and label.
     */
    fun parseGrids(asset: FastWorkspaceAsset): List<FastDanceGrid> {
        val payload = parsePayload(asset)
        return payload.firstObjectList("grids").mapIndexed { index, item ->
            FastDanceGrid(
                id = item.firstString("grid_id", "id") ?: "${asset.id}:grid:$index",
                index = item.firstInt("seg_idx", "index") ?: index,
                sourceSplitId = item.firstString("split_id", "splitId", "section_id", "sectionId"),
                title = item.firstString("music_segment_label", "title", "label"),
                imageUrl =
                    AssetUrls.resolve(
                        item.firstUrl("image", "image_url", "imageUrl", "object_key", "objectKey"),
                        asset.mediaOrigin,
                    ),
                startSeconds = item.firstDouble("start_s", "start"),
                endSeconds = item.firstDouble("end_s", "end"),
                durationSeconds = item.firstDouble("duration_sec", "durationSeconds", "duration"),
                status = item.firstString("status", "state"),
                treatment = item.firstString("prompt_summary", "promptSummary", "treatment"),
            )
        }
    }

    /**
     * runCatching turns invalid JSON into null, and the cast does the same when the top level is
     * an array or a primitive.
     */
    private fun parsePayload(asset: FastWorkspaceAsset): JsonObject? {
        val payload = asset.payload ?: return null
        return runCatching { json.parseToJsonElement(payload.value) as? JsonObject }.getOrNull()
    }

    /**
     * A key that holds a non-object is skipped and the next key is tried.
     */
    private fun JsonObject?.firstObject(vararg keys: String): JsonObject? =
        keys.firstNotNullOfOrNull { key -> this?.get(key) as? JsonObject }

    /**
     * Unlike the other helpers, this stops at the first key that is present at all. So
     * {"split_plans": null, "splits": [...]} yields an empty list, since JsonNull is not a Kotlin
     * null. A single object becomes a one-item list, and array entries that are not objects are
     * dropped.
     */
    private fun JsonObject?.firstObjectList(vararg keys: String): List<JsonObject> {
        val value = keys.firstNotNullOfOrNull { key -> this?.get(key) } ?: return emptyList()
        return when (value) {
            is JsonArray -> value.filterIsInstance<JsonObject>()
            is JsonObject -> listOf(value)
            else -> emptyList()
        }
    }

    /**
     * Skips keys that are missing, hold arrays or objects, hold JSON null, or hold blank text
     * after trimming. Numbers and booleans come back as their text, so 7 becomes "7".
     */
    private fun JsonObject?.firstString(vararg keys: String): String? =
        keys.firstNotNullOfOrNull { key ->
            (this?.get(key) as? JsonPrimitive)?.contentOrNull?.trim()?.takeIf { it.isNotEmpty() }
        }

    // Like [firstString], but also pulls a URL out of a nested object or array.
    private fun JsonObject?.firstUrl(vararg keys: String): String? =
        keys.firstNotNullOfOrNull { key -> extractUrl(this?.get(key)) }

    /**
     * Searches recursively. An object is checked first under the named keys, then each of its
     * values in order; an array yields its first element that gives a result. So {"sizes":
     * [{"url": "x"}]} gives "x". The fallback returns any non-blank primitive it meets, so
     * {"label": "hi"} gives "hi".
     */
    private fun extractUrl(element: JsonElement?): String? =
        when (element) {
            is JsonPrimitive -> element.contentOrNull?.trim()?.takeIf { it.isNotEmpty() }
            is JsonObject ->
                element.firstString(
                    "url",
                    "src",
                    "public_url",
                    "publicUrl",
                    "object_key",
                    "objectKey",
                    "image_url",
                    "imageUrl",
                    "video_url",
                    "videoUrl",
                ) ?: element.values.firstNotNullOfOrNull { extractUrl(it) }
            is JsonArray -> element.firstNotNullOfOrNull { extractUrl(it) }
            else -> null
        }

    /**
     * Goes through firstDouble and truncates toward zero, so 2.9 becomes 2 and -1.5 becomes -1.
     * Values beyond Int's range clamp to its minimum or maximum.
     */
    private fun JsonObject?.firstInt(vararg keys: String): Int? =
        firstDouble(*keys)?.toInt()

    /**
     * Accepts JSON numbers and numeric strings such as "12.5". When a key's value does not parse,
     * for example "abc", the next key is tried.
     */
    private fun JsonObject?.firstDouble(vararg keys: String): Double? =
        keys.firstNotNullOfOrNull { key ->
            (this?.get(key) as? JsonPrimitive)?.let { primitive ->
                primitive.doubleOrNull?.takeIf(Double::isFinite)
                    ?: primitive.contentOrNull?.toDoubleOrNull()
            }
        }
}
