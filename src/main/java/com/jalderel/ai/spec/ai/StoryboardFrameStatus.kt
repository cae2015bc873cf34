/*
 * Four states of a StoryboardFrame, the same set of names as OnbeatMaterialStatus.
 */
package com.jalderel.ai.spec.ai

enum class StoryboardFrameStatus { PENDING, GENERATING, READY, FAILED }
