/*
 * Detects BriviRen sessions, makes run ids, derives the clip duration and its label, builds the
 * agent prompt from a draft, and validates drafts. validate returns the message of the first rule
 * that fails, or null when the draft passes every rule. durationSeconds and validate both go
 * through BriviRenMusicRules for clip timing.
 */
package com.jalderel.ai.spec.briviren

import java.util.UUID

object BriviRenDraftPolicy {
    /**
     * Matches raw substrings instead of parsing JSON, so only the compact "key":"value" form with
     * no spaces is detected; a null extJson counts as empty.
     */
    fun isBriviRen(agentScheme: String?, extJson: String?): Boolean =
        agentScheme == "photo-karaoke" ||
            extJson.orEmpty().let {
                "\"workflow\":\"photo-karaoke\"" in it ||
                    "\"feature\":\"photo-karaoke\"" in it ||
                    "\"feature\":\"duet\"" in it ||
                    "\"feature\":\"pet-sing\"" in it ||
                    "\"agentType\":\"photoKaraoke\"" in it
            }

    /**
     * The random UUID suffix keeps each run id distinct under the fixed prefix.
     */
    fun runId(): String = "photo-karaoke-${UUID.randomUUID()}"

    fun durationSeconds(draft: BriviRenDraft): Double {
        // Reversed bounds give 0 instead of a negative value; for example, 5000 to 17500 ms gives
        // 12.5 s before clamping.
        val durationMs = (draft.selectionEndMs - draft.selectionStartMs).coerceAtLeast(0L)
        return BriviRenMusicRules.clampDurationSeconds(durationMs / 1000.0)
    }

    fun durationLabel(seconds: Double): String {
        // Whole values drop the fraction, so 12.0 becomes "12s" while 12.5 stays "12.5s".
        val display = if (seconds % 1.0 == 0.0) seconds.toInt().toString() else seconds.toString()
        return "${display}s"
    }

    /**
     * Starts with the base text for the feature, then adds the trimmed scene prompt under a
     * heading and the trimmed user prompt, each only when non-empty and separated by blank lines.
     */
    fun agentPrompt(draft: BriviRenDraft): String {
        val base = when (draft.feature) {
            BriviRenFeature.SOLO -> "Photo Karaoke\n\nCreate a lip-synced performance video from the uploaded photo and selected music."
            BriviRenFeature.DUET -> "Duet\n\nCreate a lip-synced duet performance video from the uploaded photos and selected music."
            BriviRenFeature.PET -> "Pet Karaoke\n\nCreate a lip-synced pet performance video from the uploaded photo and selected music."
        }
        val scene = draft.scene.prompt.trim()
        val user = draft.userPrompt.trim()
        return buildString {
            append(base)
            if (scene.isNotEmpty()) {
                append("\n\nScene prompt:\n")
                append(scene)
            }
            if (user.isNotEmpty()) {
                append("\n\n")
                append(user)
            }
        }
    }

    /**
     * Checks run in order, so a draft with several problems reports only the earliest one.
     */
    fun validate(draft: BriviRenDraft): String? {
        if (draft.images.size != draft.feature.imageCount) {
            return "Photo Karaoke needs ${draft.feature.imageCount} image(s)."
        }
        // An image counts as present if it has either a non-blank local URI or a non-blank remote
        // URL.
        if (draft.images.any { it.localUri.isBlank() && it.remoteUrl.isNullOrBlank() }) {
            return "Add the required photos before sending."
        }
        if (!BriviRenMusicRules.isValidRange(draft.selectionStartMs, draft.selectionEndMs)) {
            return "Select a 10–30 second music clip."
        }
        if (draft.audioUrl.isBlank()) {
            return "Music is still processing."
        }
        // An unmapped preset falls back to the feature default only for custom scenes, so a preset
        // scene must map to a wire id and match the feature.
        val presetId = BriviRenScenes.wireId(draft.feature, draft.scene.presetId)
            ?: draft.feature.defaultScenePresetId.takeIf { draft.scene.custom }
        if (!draft.scene.custom && (presetId == null || !BriviRenScenes.matchesFeature(draft.feature, presetId))) {
            return "Choose a scene that matches this performance."
        }
        if (draft.scene.custom && draft.scene.prompt.trim().isEmpty()) {
            return "Custom scene needs a prompt."
        }
        // The trimmed custom prompt may be at most 230 characters; 231 fails.
        if (draft.scene.custom && draft.scene.prompt.trim().length > 230) {
            return "Custom scene prompt is too long."
        }
        return null
    }
}
