/*
 * Turns a JSON object whose "type" field names a variant into one StructuredAssistantMessage case,
 * with two private helpers reading the three integer fields of each credits card. The public
 * function first requires "type" and "name", then dispatches on the type. Required per-variant
 * fields that are absent, JSON null or of the wrong primitive kind produce a FallbackChip with the
 * name and a status code, while retry, timestamp and refund fields fall back to null or zero
 * instead. An object or array at any key read here makes jsonPrimitive throw rather than yield
 * null.
 */
package com.jalderel.ai.adapter.agent.real

import com.jalderel.ai.spec.agent.StoryboardCreditsCard
import com.jalderel.ai.spec.agent.StructuredAssistantMessage
import com.jalderel.ai.spec.agent.VideoSegmentsCreditsCard
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonPrimitive

/**
 * Decodes a tagged-union JSON envelope (`{"type": ..., ...}`) into a
 * [StructuredAssistantMessage].
 *
 * Returns null when `type` is missing or empty, or when `name` is missing.
 * Invalid shapes otherwise degrade to [StructuredAssistantMessage.FallbackChip].
 */
fun parseStructuredAssistantMessage(obj: JsonObject): StructuredAssistantMessage? {
    // An empty string or JSON null type returns null, as does a missing key.
    val type = obj["type"]?.jsonPrimitive?.contentOrNull?.takeIf { it.isNotEmpty() } ?: return null
    // The name is required even for variants that ignore it, because every FallbackChip branch
    // below uses it as its name; an empty name is accepted.
    val label = obj["name"]?.jsonPrimitive?.contentOrNull ?: return null

    return when (type) {
        "show_step_name" -> {
            // Only an absent or JSON null display_name falls back; an empty string still builds
            // ShowStepName.
            val displayName = obj["display_name"]?.jsonPrimitive?.contentOrNull
            if (displayName == null) {
                StructuredAssistantMessage.FallbackChip(
                    name = label,
                    status = "missing_display_name",
                )
            } else {
                StructuredAssistantMessage.ShowStepName(displayName = displayName)
            }
        }
        "check_step_result" -> {
            val stepId = obj["step_id"]?.jsonPrimitive?.contentOrNull
            val displayName = obj["display_name"]?.jsonPrimitive?.contentOrNull
            // step_id is checked before display_name, so when both are missing the status is
            // "missing_step_id".
            if (stepId == null) {
                StructuredAssistantMessage.FallbackChip(name = label, status = "missing_step_id")
            } else if (displayName == null) {
                StructuredAssistantMessage.FallbackChip(
                    name = label,
                    status = "missing_display_name",
                )
            } else {
                StructuredAssistantMessage.CheckStepResult(stepId = stepId, displayName = displayName)
            }
        }
        "show_retry" -> {
            // A missing or non-boolean value leaves isPartialFailed null instead of producing a
            // fallback chip.
            val partial = obj["is_partial_failed"]?.jsonPrimitive?.booleanOrNull
            StructuredAssistantMessage.ShowRetry(isPartialFailed = partial)
        }
        "llm_thinking" -> {
            val text = obj["text"]?.jsonPrimitive?.contentOrNull
            if (text == null) {
                StructuredAssistantMessage.FallbackChip(name = label, status = "missing_text")
            } else {
                StructuredAssistantMessage.LlmThinking(text = text)
            }
        }
        "show_continue_without_memory" -> StructuredAssistantMessage.ShowContinueWithoutMemory
        "show_continue" -> StructuredAssistantMessage.ShowContinue
        "insufficient_credits" -> StructuredAssistantMessage.InsufficientCredits
        "refund_session_credits" -> {
            // Tolerant: missing fields default to 0 instead of failing parse.
            StructuredAssistantMessage.RefundSessionCredits(
                refund = obj["refund_credits"]?.jsonPrimitive?.intOrNull ?: 0,
                apology = obj["apology_credits"]?.jsonPrimitive?.intOrNull ?: 0,
                total = obj["total_credits"]?.jsonPrimitive?.intOrNull ?: 0,
            )
        }
        "thinking_start" -> {
            // A missing or non-numeric timestamp becomes 0.0, so it cannot be told apart from a
            // real zero.
            val ts = obj["timestamp"]?.jsonPrimitive?.doubleOrNull ?: 0.0
            StructuredAssistantMessage.ThinkingStart(timestamp = ts)
        }
        "thinking_end" -> {
            val ts = obj["timestamp"]?.jsonPrimitive?.doubleOrNull ?: 0.0
            StructuredAssistantMessage.ThinkingEnd(timestamp = ts)
        }
        "need_credits_to_create_video_segments" -> {
            // Any one of the three card fields missing or not an integer, such as 2.5, makes the
            // helper return null and yields "card_parse_failed".
            val card = parseVideoSegmentsCard(obj)
            if (card == null) {
                StructuredAssistantMessage.FallbackChip(name = label, status = "card_parse_failed")
            } else {
                StructuredAssistantMessage.NeedCreditsForVideoSegments(card)
            }
        }
        "need_credits_to_create_storyboard_images" -> {
            val card = parseStoryboardCard(obj)
            if (card == null) {
                StructuredAssistantMessage.FallbackChip(name = label, status = "card_parse_failed")
            } else {
                StructuredAssistantMessage.NeedCreditsForStoryboardImages(card)
            }
        }
        else -> {
            // Any unknown `type` becomes a generic chip with the raw status preserved.
            val rawStatus = obj["status"]?.jsonPrimitive?.contentOrNull ?: "unknown"
            // For example {"type":"foo","name":"x"} with no status becomes FallbackChip("x",
            // "unknown").
            StructuredAssistantMessage.FallbackChip(name = label, status = rawStatus)
        }
    }
}

/**
 * All three values are taken as given, and total is not checked against count times unit, so count
 * 4, unit 5, total 30 passes unchanged.
 */
private fun parseStoryboardCard(obj: JsonObject): StoryboardCreditsCard? {
    val count = obj["storyboard_images_count"]?.jsonPrimitive?.intOrNull ?: return null
    val unit = obj["storyboard_images_unit_credits"]?.jsonPrimitive?.intOrNull ?: return null
    val total = obj["storyboard_images_need_total_credits"]?.jsonPrimitive?.intOrNull ?: return null
    return StoryboardCreditsCard(count, unit, total)
}

/**
 * Follows the same rules as the storyboard helper, using keys prefixed video_segments_.
 */
private fun parseVideoSegmentsCard(obj: JsonObject): VideoSegmentsCreditsCard? {
    val count = obj["video_segments_count"]?.jsonPrimitive?.intOrNull ?: return null
    val unit = obj["video_segments_unit_credits"]?.jsonPrimitive?.intOrNull ?: return null
    val total = obj["video_segments_need_total_credits"]?.jsonPrimitive?.intOrNull ?: return null
    return VideoSegmentsCreditsCard(count, unit, total)
}
