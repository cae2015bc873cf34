/*
 * Decides whether a session already holds a usable asset for a named stage. The stage is
 * normalized, mapped through stageAliases to a canonical name and looked up in stageAssetTypes.
 * Any asset of a listed type that has a preview URL, durable music analysis or a payload counts.
 */
package com.jalderel.ai.feature.create.fast.agent

internal object WorkspaceAssetMatcher {
    /**
     * Maps alternate names to canonical stages; some targets, such as digest_input or dance_grids,
     * have no stageAssetTypes entry, so those stages always give false.
     */
    val stageAliases = mapOf(
        "references" to "digest_input",
        "music" to "music_analysis",
        "visual_direction" to "style_genre",
        "choreography_direction" to "master_choreography",
        "visual_world" to "reference_anchors",
        "performance_staging" to "scene_planning",
        "creative_concept" to "creative_brief",
        "camera_direction" to "mv_video_prompts",
        "video_preview" to "video_clips",
        "final_video" to "post_production",
        "choreography" to "dance_grids",
        "performance_direction" to "dance_video_prompts",
        "dance_preview" to "dance_clips",
        "final_film" to "dance_final_merge",
    )

    val pendingStatuses = setOf("running", "retrying", "queued", "pending_review")

    /**
     * Keys are canonical stage names after normalization; values are lowercase asset types
     * compared against each asset's trimmed, lowercased type.
     */
    val stageAssetTypes = mapOf(
        "music_analysis" to setOf("music", "music_analysis", "music_info", "audio"),
        "style_genre" to setOf("style", "visual_style", "style_framework"),
        "creative_brief" to setOf("creative_brief", "brief", "input_analysis"),
        "reference_anchors" to setOf("reference", "references", "reference_image", "reference_images"),
        "scene_planning" to setOf("scene_plan", "scene_planning", "scene_plan_result"),
        "scene_plan" to setOf("scene_plan", "scene_planning", "scene_plan_result"),
        "storyboard" to setOf("scene", "scenes", "storyboard"),
        "mv_video_prompts" to setOf("shot", "shots", "mv_video_prompts", "video_clips", "video_segments"),
        "video_clips" to setOf("shot", "shots", "video_clips", "video_segments"),
        "post_production" to setOf("post_production", "final", "final_video"),
    )

    fun hasAssetForStage(stage: String, state: FastAgentSessionState): Boolean {
        // Example: " Visual-Direction " becomes visual_direction, which aliases to style_genre;
        // each run of spaces or hyphens becomes a single underscore.
        val normalizedStage = stage.trim().lowercase()
            .replace(Regex("[\\s-]+"), "_")
        val canonicalStage = stageAliases[normalizedStage] ?: normalizedStage
        val expectedTypes = stageAssetTypes[canonicalStage] ?: return false
        return state.assets.any { asset ->
            val normalizedType = asset.type.trim().lowercase()
            // Asset types are only trimmed and lowercased, not separator-normalized, so
            // "music-info" does not match "music_info"; a matching type alone is not enough
            // without one of the three data checks.
            normalizedType in expectedTypes && (!asset.previewUrl.isNullOrBlank() || asset.musicAnalysis?.hasDurableAnalysis == true || asset.payload != null)
        }
    }

}
