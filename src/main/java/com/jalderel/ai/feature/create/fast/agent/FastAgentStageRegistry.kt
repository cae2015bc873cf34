/*
 * Maps the stage strings carried by agent activities to canonical keys, string resources for their
 * labels, and a position in the pipeline order. normalizeStageKey is the single entry point for
 * turning raw text into a key: resolveStageKey, stageOrderIndex and resolveStageLabels all pass
 * input through it before consulting the maps. resolveActivityStatus combines these lookups with a
 * presentation context to show a running activity as finished once later stages have been reached
 * or a differing status has been recorded for its key.
 */
package com.jalderel.ai.feature.create.fast.agent

import com.jalderel.ai.R
import com.jalderel.ai.spec.fast.agent.FastActivityStatus
import com.jalderel.ai.spec.fast.agent.FastMessagePart

/**
 * Stage key normalization, definition lookups, and activity-status bucketing.
 * Pure data + pure functions.
 */
object FastAgentStageRegistry {

    /**
     * Each canonical key maps to four string resource ids: title, running, complete and failed
     * text. "scene_planning" and "scene_plan" share the same resources.
     */
    val STAGE_DEFINITIONS = mapOf(
        "digest_input" to FastAgentCopyVariants(
            titleRes = R.string.fast_agent_stage_digest_title,
            runningRes = R.string.fast_agent_stage_digest_running,
            completeRes = R.string.fast_agent_stage_digest_complete,
            failedRes = R.string.fast_agent_stage_digest_failed
        ),
        "music_analysis" to FastAgentCopyVariants(
            titleRes = R.string.fast_agent_stage_music_title,
            runningRes = R.string.fast_agent_stage_music_running,
            completeRes = R.string.fast_agent_stage_music_complete,
            failedRes = R.string.fast_agent_stage_music_failed
        ),
        "style_genre" to FastAgentCopyVariants(
            titleRes = R.string.fast_agent_stage_style_title,
            runningRes = R.string.fast_agent_stage_style_running,
            completeRes = R.string.fast_agent_stage_style_complete,
            failedRes = R.string.fast_agent_stage_style_failed
        ),
        "creative_brief" to FastAgentCopyVariants(
            titleRes = R.string.fast_agent_stage_brief_title,
            runningRes = R.string.fast_agent_stage_brief_running,
            completeRes = R.string.fast_agent_stage_brief_complete,
            failedRes = R.string.fast_agent_stage_brief_failed
        ),
        "master_choreography" to FastAgentCopyVariants(
            titleRes = R.string.fast_agent_stage_choreography_title,
            runningRes = R.string.fast_agent_stage_choreography_running,
            completeRes = R.string.fast_agent_stage_choreography_complete,
            failedRes = R.string.fast_agent_stage_choreography_failed
        ),
        "reference_anchors" to FastAgentCopyVariants(
            titleRes = R.string.fast_agent_stage_references_title,
            runningRes = R.string.fast_agent_stage_references_running,
            completeRes = R.string.fast_agent_stage_references_complete,
            failedRes = R.string.fast_agent_stage_references_failed
        ),
        "scene_planning" to FastAgentCopyVariants(
            titleRes = R.string.fast_agent_stage_scene_title,
            runningRes = R.string.fast_agent_stage_scene_running,
            completeRes = R.string.fast_agent_stage_scene_complete,
            failedRes = R.string.fast_agent_stage_scene_failed
        ),
        "scene_plan" to FastAgentCopyVariants(
            titleRes = R.string.fast_agent_stage_scene_title,
            runningRes = R.string.fast_agent_stage_scene_running,
            completeRes = R.string.fast_agent_stage_scene_complete,
            failedRes = R.string.fast_agent_stage_scene_failed
        ),
        "storyboard" to FastAgentCopyVariants(
            titleRes = R.string.fast_agent_stage_storyboard_title,
            runningRes = R.string.fast_agent_stage_storyboard_running,
            completeRes = R.string.fast_agent_stage_storyboard_complete,
            failedRes = R.string.fast_agent_stage_storyboard_failed
        ),
        "mv_video_prompts" to FastAgentCopyVariants(
            titleRes = R.string.fast_agent_stage_shots_title,
            runningRes = R.string.fast_agent_stage_shots_running,
            completeRes = R.string.fast_agent_stage_shots_complete,
            failedRes = R.string.fast_agent_stage_shots_failed
        ),
        "video_clips" to FastAgentCopyVariants(
            titleRes = R.string.fast_agent_stage_clips_title,
            runningRes = R.string.fast_agent_stage_clips_running,
            completeRes = R.string.fast_agent_stage_clips_complete,
            failedRes = R.string.fast_agent_stage_clips_failed
        ),
        "post_production" to FastAgentCopyVariants(
            titleRes = R.string.fast_agent_stage_final_title,
            runningRes = R.string.fast_agent_stage_final_running,
            completeRes = R.string.fast_agent_stage_final_complete,
            failedRes = R.string.fast_agent_stage_final_failed
        ),
        "dance_grids" to FastAgentCopyVariants(
            titleRes = R.string.fast_agent_stage_dance_grid_title,
            runningRes = R.string.fast_agent_stage_dance_grid_running,
            completeRes = R.string.fast_agent_stage_dance_grid_complete,
            failedRes = R.string.fast_agent_stage_dance_grid_failed
        ),
        "dance_video_prompts" to FastAgentCopyVariants(
            titleRes = R.string.fast_agent_stage_dance_shots_title,
            runningRes = R.string.fast_agent_stage_dance_shots_running,
            completeRes = R.string.fast_agent_stage_dance_shots_complete,
            failedRes = R.string.fast_agent_stage_dance_shots_failed
        ),
        "dance_clips" to FastAgentCopyVariants(
            titleRes = R.string.fast_agent_stage_dance_clips_title,
            runningRes = R.string.fast_agent_stage_dance_clips_running,
            completeRes = R.string.fast_agent_stage_dance_clips_complete,
            failedRes = R.string.fast_agent_stage_dance_clips_failed
        ),
        "dance_final_merge" to FastAgentCopyVariants(
            titleRes = R.string.fast_agent_stage_dance_final_title,
            runningRes = R.string.fast_agent_stage_dance_final_running,
            completeRes = R.string.fast_agent_stage_dance_final_complete,
            failedRes = R.string.fast_agent_stage_dance_final_failed
        )
    )

    /**
     * Supplies the labels for any key that has no definition, so label lookup never fails for a
     * non-null stage.
     */
    val FALLBACK_STAGE = FastAgentCopyVariants(
        titleRes = R.string.fast_agent_stage_fallback_title,
        runningRes = R.string.fast_agent_stage_fallback_running,
        completeRes = R.string.fast_agent_stage_fallback_complete,
        failedRes = R.string.fast_agent_stage_fallback_failed
    )

    /**
     * Consulted once, after collapsing. No alias target is itself an alias key, so a single lookup
     * is enough and normalizing a key twice gives the same result.
     */
    val STAGE_ALIASES = mapOf(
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
        "final_film" to "dance_final_merge"
    )

    /**
     * A key's list position is its pipeline index. Defined keys missing from this list, such as
     * "scene_plan" and "mv_video_prompts", get no index. "style_framework" has an index but no
     * definition.
     */
    val STAGE_ORDER = listOf(
        "digest_input",
        "music_analysis",
        "style_framework",
        "style_genre",
        "creative_brief",
        "master_choreography",
        "reference_anchors",
        "scene_planning",
        "storyboard",
        "dance_grids",
        "dance_video_prompts",
        "video_clips",
        "dance_clips",
        "post_production",
        "dance_final_merge"
    )

    /**
     * Statuses of activities that have not started running yet.
     */
    val IDLE_STATUSES = setOf(
        FastActivityStatus.PENDING,
        FastActivityStatus.QUEUED,
        FastActivityStatus.UNKNOWN
    )

    fun normalizeStageKey(stage: String): String {
        val lower = stage.trim().lowercase()
        // Each run of whitespace or hyphens becomes one underscore, while existing underscores are
        // kept. For example, " Visual-Direction " becomes "visual_direction", and the alias then
        // turns it into "style_genre".
        val collapsed = lower.replace(Regex("[\\s-]+"), "_")
        // A collapsed key with no alias is returned as is, even when it names no known stage.
        return STAGE_ALIASES[collapsed] ?: collapsed
    }

    fun resolveStageLabels(stage: String?, status: FastActivityStatus): FastAgentActivityTitles? {
        // Only a null stage yields no labels. A blank stage normalizes to "", has no definition,
        // and gets the fallback labels.
        if (stage == null) return null
        val key = normalizeStageKey(stage)
        val definition = STAGE_DEFINITIONS[key] ?: FALLBACK_STAGE
        val title = definition.titleRes
        // PENDING, QUEUED, UNKNOWN, RUNNING and any other unlisted status all show the running
        // text.
        val statusText = when (status) {
            FastActivityStatus.COMPLETED, FastActivityStatus.PENDING_REVIEW -> definition.completeRes
            FastActivityStatus.FAILED, FastActivityStatus.CANCELLED -> definition.failedRes
            else -> definition.runningRes
        }
        // Both values are resource ids, so the caller still has to resolve them to strings.
        return FastAgentActivityTitles(title, statusText)
    }

    fun resolveStageKey(stage: String?, name: String?): String? {
        // A non-blank stage always wins, even when it normalizes to an undefined key.
        if (!stage.isNullOrBlank()) return normalizeStageKey(stage)
        val normalizedName = name?.takeIf { it.isNotBlank() }
        if (normalizedName != null) {
            val key = normalizeStageKey(normalizedName)
            // A name is accepted only if it normalizes to a defined key. For example, "Music"
            // becomes "music" and then the alias "music_analysis", which is returned, while
            // "Render" yields null.
            if (STAGE_DEFINITIONS.containsKey(key)) return key
        }
        return null
    }

    fun stageOrderIndex(stage: String): Int? {
        // Normalizing an already normalized key leaves it unchanged, so callers may pass either
        // raw or canonical stage strings.
        val key = normalizeStageKey(stage)
        // For example, "dance clips" becomes "dance_clips" and gets index 12. indexOf returns -1
        // for unlisted keys, which is turned into null.
        return STAGE_ORDER.indexOf(key).takeIf { it >= 0 }
    }

    /**
     * Resolve the displayed status of a running activity:
     *
     * 1. If the context holds a different status for the same stage key, that status is used.
     * 2. Otherwise, if the stage comes before the context's latest stage index, it is treated as `completed`.
     */
    fun resolveActivityStatus(
        activity: FastMessagePart.Activity,
        context: FastAgentPresentationContext
    ): FastActivityStatus {
        // Activities whose key cannot be resolved keep their own status.
        val stageKey = resolveStageKey(activity.stage, activity.name) ?: return activity.status
        val mapped = context.latestStageStatuses[stageKey]
        // The recorded status overrides only a RUNNING activity, and only when the record is
        // non-null and not RUNNING itself. For example, a RUNNING activity whose key is recorded
        // as FAILED shows FAILED.
        if (activity.status == FastActivityStatus.RUNNING && mapped != null && mapped != FastActivityStatus.RUNNING) {
            return mapped
        }

        val order = stageOrderIndex(stageKey)
        // The comparison is strictly earlier than the latest index. With latestStageIndex 5,
        // "music" (index 1) qualifies but "master_choreography" (index 5) does not. A missing
        // index on either side disables this rule.
        val isLatest = order != null && context.latestStageIndex != null && order < context.latestStageIndex
        if (activity.status == FastActivityStatus.RUNNING && isLatest) {
            // A RUNNING activity at a stage the pipeline has already passed is shown as completed.
            return FastActivityStatus.COMPLETED
        }

        // Non-RUNNING statuses reach this line untouched, because both overrides apply only to
        // RUNNING.
        return activity.status
    }
}
