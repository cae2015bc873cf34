/*
 * Runs prompt enhancement. It sends the current prompt document, a fixed instruction text and a
 * fresh random request id, and passes progress to renderPromptEnhancementState. It then turns the
 * outcome into exactly one result intent for p(). Success sends the serialized enhanced document.
 * Failure sends its message, or the mv_submit_failed string when the message is null. A Cancelled
 * outcome sends PromptOptimizeCancelled. If the coroutine itself is cancelled, the same cancelled
 * intent is still sent while the activity is alive, and then the cancellation is rethrown.
 */
package com.jalderel.ai.feature.create.mvagent

import com.jalderel.ai.R
import com.jalderel.ai.spec.fast.prompt.PromptDocument
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext

/**
 * Instructions sent with every enhancement request, so editing this text changes every enhanced
 * prompt.
 */
private const val PROMPT_ENHANCEMENT_INSTRUCTIONS =
    "# Role\nYou are an expert Music Video Director and Creative Strategist. Your goal is to take a user's raw, often vague idea for a music video and expand it into a rich, professional Creative Treatment that can guide an AI video generation agent.\n# Context\nThe user has just uploaded a song and provided a rough concept (or no concept). You must analyze their input and structuring it into a cohesive visual narrative based on music video production best practices.\n# Instructions\n1. Analyze Input: Read the user's input. If empty, invent a concept based on the most likely genre of the uploaded song (assume Pop/Electronic if unknown, or ask for genre).\n2. Enhance & Expand:\n   * Genre Alignment: Ensure the visual style matches the musical genre (for example, gritty/raw for Rock, neon/polished for Pop, abstract/glitch for IDM).\n   * Narrative vs. Performance: Clarify if this is a Story (Narrative), a Band Performance, or an Abstract Concept.\n   * Visual Imagery: Replace vague terms with concrete visual descriptors such as neon-lit rain-slicked streets or sun-drenched 70s film grain.\n   * Pacing: Suggest how the visuals should move, such as fast cuts on the beat or slow, languid dissolves.\n3. Structure Output: Return a polished paragraph or bullet points covering:\n   * Concept Summary: A logline for the video.\n   * Visual Style: Lighting, colors, camera vibe.\n   * Key Imagery: Specific scenes or motifs.\n# Constraints\n* Keep it concise (under 150 words) but evocative.\n* Do not use technical camera jargon unless necessary; focus on look and feel.\n* Safety: Do not generate concepts involving nudity, sexual violence, gore, or hate speech. If the user asks for these, sanitize the concept, for example change bloody fight to intense martial arts choreography.\n# Example Interaction\nUser Input: A sad girl walking in the city at night.\nEnhanced Output: A melancholic narrative video featuring a solitary female protagonist wandering through a rainy, neon-lit metropolis. Visual Style: Wong Kar-wai aesthetic with moody teal and orange color grading, reflections on wet pavement, and shallow depth of field to isolate the character. Pacing: Slow, introspective camera movements with dissolves matching the song's downtempo rhythm. Key Moments: Gazing into shop windows, standing still amidst blurring crowds, and a final emotional release on a rooftop at dawn."

internal suspend fun MvAgentActivity.optimizePromptCoroutine(originalDocument: PromptDocument) {
    try {
        when (
            val result = (promptEnhancer.value as PromptEnhancer).enhance(
                originalDocument,
                PROMPT_ENHANCEMENT_INSTRUCTIONS,
                UUID.randomUUID().toString(),
                ::renderPromptEnhancementState,
            )
        ) {
            is PromptEnhanceSucceeded -> p().send(
                MvAgentResultIntent.PromptOptimized(result.document.serialize())
            )

            is PromptEnhanceFailed -> p().send(
                MvAgentResultIntent.PromptOptimizeFailed(
                    result.message ?: getString(R.string.mv_submit_failed)
                )
            )

            is Cancelled -> p().send(MvAgentResultIntent.PromptOptimizeCancelled)
        }
    } catch (e: CancellationException) {
        // A finishing or destroyed activity has nothing left to render, so the cancelled intent is
        // only sent while it is still alive.
        if (!isFinishing && !isDestroyed) {
            // NonCancellable stops the cancellation that is already under way from cutting off a
            // suspending send.
            withContext(NonCancellable) {
                p().send(MvAgentResultIntent.PromptOptimizeCancelled)
            }
        }
        // Rethrowing keeps structured cancellation working, so the parent scope sees this
        // coroutine as cancelled rather than completed.
        throw e
    }
}
