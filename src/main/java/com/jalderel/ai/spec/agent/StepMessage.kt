/*
 * Models progress messages for a multi-step process as a closed set of variants, each wrapping a
 * shared BaseStepMessage and an optional step-specific payload. Every payload property is nullable
 * and defaults to null, so a variant can be built from its base alone and filled in once results
 * exist. Because the class is sealed, a `when` over StepMessage can be exhaustive without an else
 * branch.
 */
package com.jalderel.ai.spec.agent

import com.jalderel.ai.spec.agent.preview.CreativeBriefData
import com.jalderel.ai.spec.agent.preview.InputAnalysisData
import com.jalderel.ai.spec.agent.preview.MusicAnalysisData
import com.jalderel.ai.spec.agent.preview.SceneItem
import com.jalderel.ai.spec.agent.preview.ShotItem
import com.jalderel.ai.spec.agent.preview.StyleFrameworkData

sealed class StepMessage {
    /**
     * Each variant overrides this, so callers can read the shared fields without first matching
     * the concrete type.
     */
    abstract val base: BaseStepMessage

    /**
     * Carries only the base, with no typed payload.
     */
    data class Generic(
        override val base: BaseStepMessage
    ) : StepMessage()

    /** 输入解析结果 */
    data class InputAnalyzingStep(
        override val base: BaseStepMessage,
        val result: InputAnalysisData? = null
    ) : StepMessage()

    /** 音乐解析结果 */
    data class MusicAnalysisStep(
        override val base: BaseStepMessage,
        val result: MusicAnalysisData? = null
    ) : StepMessage()

    data class CreativeBriefStep(
        override val base: BaseStepMessage,
        val data: CreativeBriefData? = null
    ) : StepMessage()

    data class StyleFrameworkStep(
        override val base: BaseStepMessage,
        val data: StyleFrameworkData? = null
    ) : StepMessage()

    data class ScenePlanningStep(
        override val base: BaseStepMessage,
        val scenePlan: List<SceneItem>? = null
    ) : StepMessage()

    data class ShotPlanningStep(
        override val base: BaseStepMessage,
        val shotPlan: List<ShotItem>? = null
    ) : StepMessage()

    data class PlanStep(
        override val base: BaseStepMessage,
        val result: List<PlanItem>? = null
    ) : StepMessage()

    /**
     * Like Generic, this holds no payload, so only its type sets it apart.
     */
    data class ReferenceImagesUnifiedStep(
        override val base: BaseStepMessage
    ) : StepMessage()

    /**
     * The payload is a list of ids rather than full objects, and a null list and an empty list
     * stay distinct values.
     */
    data class ScenesStep(
        override val base: BaseStepMessage,
        val sceneIds: List<String>? = null
    ) : StepMessage()

    /**
     * All four fields are independent nullables, and nothing in this class requires climaxChoose
     * to be set when climaxEvaluationResult is.
     */
    data class CalculateAlignmentStep(
        override val base: BaseStepMessage,
        val climaxEvaluationResult: ClimaxEvaluationResult? = null,
        val climaxChoose: Int? = null,
        val musicUrl: String? = null,
        val videoUrl: String? = null
    ) : StepMessage()

    data class StoryboardStep(
        override val base: BaseStepMessage,
        val storyboardImageIds: List<String>? = null
    ) : StepMessage()

    data class GenerateMaterialsStep(
        override val base: BaseStepMessage,
        val videoSegmentResult: List<VideoSegment>? = null
    ) : StepMessage()

    data class VideoSegmentsStep(
        override val base: BaseStepMessage,
        val videoIds: List<String>? = null
    ) : StepMessage()

    /**
     * As data classes, two such messages compare equal only when the base and every URL field
     * match.
     */
    data class MergeResultStep(
        override val base: BaseStepMessage,
        val videoUrl: String? = null,
        val coverUrl: String? = null,
        val videoThumbUrl: String? = null
    ) : StepMessage()

    data class SummaryPageStep(
        override val base: BaseStepMessage,
        val htmlContent: String? = null,
        val sharePageUrl: String? = null
    ) : StepMessage()

}
