/*
 * Holds one snapshot of agent state as an immutable value whose properties are all nullable and
 * default to null, so any subset can be set: steps, error fields, string-keyed media dictionaries,
 * chat messages, and review or reference stores. As a data class it gets structural equality and
 * copy, so an updated state is made by copying with changed properties.
 */
package com.jalderel.ai.spec.agent

import com.jalderel.ai.spec.agent.preview.ArtifactItem
import com.jalderel.ai.spec.agent.preview.LastReviewContext
import com.jalderel.ai.spec.agent.preview.ReferenceFidelityContract
import com.jalderel.ai.spec.agent.preview.ReferenceImageItem
import com.jalderel.ai.spec.agent.preview.RuntimeBriefSpine

/**
 * Null here means absent, not empty, so readers must tell null apart from an empty list or map.
 * mvParams and vmParams share the MvParams type, so the compiler won't catch one passed for the
 * other.
 */
data class StateMessage(
    val steps: List<StepMessage>? = null,
    val checkResultDesc: String? = null,
    val token: String? = null,
    val musicInfo: MusicInfo? = null,
    val errorCode: Int? = null,
    val errorMessage: String? = null,
    val errorDetail: String? = null,
    val isStop: Boolean? = null,
    val modifyStepResourceParams: ModifyStepResourceParams? = null,
    val mvParams: MvParams? = null,
    val vmParams: MvParams? = null,
    val wasDisconnected: Boolean? = null,
    val modifiedLyrics: String? = null,
    val sceneImagesDict: Map<String, SceneImage>? = null,
    val storyboardImagesDict: Map<String, ImgAndPromptItem>? = null,
    val videoClipsDict: Map<String, VideoItem>? = null,
    val id: String? = null,
    val messages: List<ChatMessage>? = null,
    val copilotkit: CopilotkitWrap? = null,
    val userLanguage: String? = null,
    val originUserInput: String? = null,
    val currentStep: String? = null,
    val systemQuestion: String? = null,
    val creditsUsage: CreditsUsage? = null,
    val artisticFramework: String? = null,
    val commonStyleBlock: String? = null,
    val userPromptPrefix: String? = null,
    val referenceFidelityContract: ReferenceFidelityContract? = null,
    val lastReviewContext: LastReviewContext? = null,
    val pendingReview: Boolean? = null,
    val runtimeBriefSpine: RuntimeBriefSpine? = null,
    val referenceImageStore: Map<String, ReferenceImageItem>? = null,
    val artifactStore: Map<String, ArtifactItem>? = null,
)
