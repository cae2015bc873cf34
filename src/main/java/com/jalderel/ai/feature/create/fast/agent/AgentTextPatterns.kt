/*
 * Compiled regular expressions shared for recognizing and rewriting agent message text. They cover
 * section headers, reasoning and compacted-text markers, internal note paragraphs, and mentions of
 * creative stages. textReplacements pairs patterns with replacement strings that use group
 * references. In its first, multiline entry, a line such as "- Clip 2:" followed by a web address,
 * on the same or the next line, becomes "- [Clip 2](address)" with the list marker kept. The other
 * entries swap internal wording for user-facing phrases.
 */
package com.jalderel.ai.feature.create.fast.agent

import kotlin.text.Regex
import kotlin.text.RegexOption

object AgentTextPatterns {
    /**
     * Matches a double-quoted key of word characters or hyphens followed by a colon, allowing
     * whitespace before the colon.
     */
    val jsonKeyPattern = Regex("\\\"[\\w-]+\\\"\\s*:")
    /**
     * Anchored with ^ and without MULTILINE, so it matches only a header at the very start of the
     * input. The artifacts and next-steps headers below are unanchored and match anywhere.
     */
    val sessionIntentHeader = Regex("^##\\s*SESSION INTENT\\b", RegexOption.IGNORE_CASE)
    val artifactsHeader = Regex("##\\s*ARTIFACTS\\b", RegexOption.IGNORE_CASE)
    val nextStepsHeader = Regex("##\\s*NEXT STEPS\\b", RegexOption.IGNORE_CASE)
    val reasoningPrefix = Regex("^\\[reasoning]", RegexOption.IGNORE_CASE)
    /**
     * Matches input that starts with a compacted-text marker holding at least one non-newline
     * character, then any text, then a [reasoning] tag. [\s\S] lets the gap span newlines.
     */
    val compactedReasoningPrefix = Regex("^\\[assistant text compacted:[^\\n]+][\\s\\S]*\\[reasoning]", RegexOption.IGNORE_CASE)
    val thinkCloseTag = Regex("</mm:think>", RegexOption.IGNORE_CASE)
    /**
     * The match is non-greedy, so each one stops at the first closing think tag after a
     * [reasoning] tag that begins the input or follows a blank line. Trailing whitespace is
     * consumed too.
     */
    val reasoningBlock = Regex("(?:^|\\n\\n)\\[reasoning][\\s\\S]*?</mm:think>\\s*", RegexOption.IGNORE_CASE)
    /**
     * Matches a paragraph of exactly one line that starts with [summary], [clarification] or
     * [support needed]. The lookahead leaves the following blank line in place.
     */
    val bracketedNoteLine = Regex("(?:^|\\n\\n)\\[(?:summary|clarification|support needed)][^\\n]*(?=\\n\\n|$)", RegexOption.IGNORE_CASE)
    /**
     * The first line must mention "per the contract" and then either target_id or a backticked
     * identifier ending in _reference_image. The match then continues through the following lines
     * up to a blank line or the end, because (?!\n) stops at a second newline.
     */
    val contractNoteParagraph = Regex("(?:^|\\n\\n)[^\\n]*per the contract[^\\n]*(?:target_id|`[a-z][a-z0-9]*(?:_reference_image)`)[^\\n]*(?:\\n(?!\\n)[^\\n]*)*(?=\\n\\n|$)", RegexOption.IGNORE_CASE)
    val toolNameCorrectionLine = Regex("(?:^|\\n\\n)tool name correction[^\\n]*(?=\\n\\n|$)", RegexOption.IGNORE_CASE)
    /**
     * Case-sensitive and anchored to the start, it matches only this exact notice: two numeric
     * counts, the fixed second sentence and the blank line after it.
     */
    val compactedTextNotice = Regex("^\\[assistant text compacted: original_chars=\\d+, max_chars=\\d+]\\nFull draft details live in durable stage output\\. Use read_stage_output with the receipt's read_back args when details are needed\\.\\n\\n")
    val choreographyPlanMention = Regex("choreography plans?", RegexOption.IGNORE_CASE)
    /**
     * Matches "4x4" written with an ASCII x or the multiplication sign, "16 cells" or "16
     * moments", and other storyboard wording.
     */
    val storyboardMention = Regex("(?:4\\s*[x\u00d7]\\s*4|16\\s+(?:cells?|moments?)|beat-mapped|every cell|storyboard plans?)", RegexOption.IGNORE_CASE)
    val cameraPromptMention = Regex("camera prompts?", RegexOption.IGNORE_CASE)
    val approvedGridMention = Regex("(?:approved grids?|16[- ](?:cell|beat)|baked into (?:the )?cells?)", RegexOption.IGNORE_CASE)
    val referenceImagesReady = Regex("reference images? ready", RegexOption.IGNORE_CASE)
    /**
     * The word boundaries let this match "anchor" inside "re-anchor", because the hyphen is a
     * boundary. It does not match inside "anchored".
     */
    val anchorMention = Regex("\\banchors?\\b", RegexOption.IGNORE_CASE)
    val cameraDirectionReady = Regex("camera (?:and|&) performance direction ready", RegexOption.IGNORE_CASE)
    val sixteenBeatsMention = Regex("16\\s+beats?", RegexOption.IGNORE_CASE)

    // Pattern and replacement pairs that turn internal wording into user-facing text.
    val textReplacements: List<Pair<Regex, String>> = listOf(
        Regex("^([ \\t]*(?:[-*+][ \\t]+)?)Clip\\s+(\\d+):[ \\t]*(?:\\r?\\n[ \\t]*)?(https?://[^\\s]+)[ \\t]*$", setOf(RegexOption.IGNORE_CASE, RegexOption.MULTILINE)) to "$1[Clip $2]($3)",
        Regex("Let me re-read the stage output to find the exact image_id binding the revert tool expects\\.", RegexOption.IGNORE_CASE) to "I need to inspect the current stage view before retrying.",
        Regex("The image_id for that stage view is[^\\n]*Retrying the revert with that exact binding\\.", RegexOption.IGNORE_CASE) to "I found the previous approved stage view and am retrying the revert.",
        Regex("The revert keeps failing because[^\\n]*binding mismatch\\.", RegexOption.IGNORE_CASE) to "The saved history still could not restore the previous approved stage view.",
        Regex("The revert needs both a target_id and an image_id together\\.[^\\n]*(?:image_id)[^\\n]*retry\\.", RegexOption.IGNORE_CASE) to "I need to inspect the current stage view before retrying the revert.",
        Regex("Now retrying the revert with both ids provided\\.", RegexOption.IGNORE_CASE) to "Retrying the revert now.",
        Regex("The revert can't find the right image binding for that stage view\\.[^\\n]*revert tool expects[^\\n]*\\.", RegexOption.IGNORE_CASE) to "I couldn't restore the previous approved stage view from its saved history.",
        Regex("Onward to reference images\\.?", RegexOption.IGNORE_CASE) to "Now building your visual world.",
        Regex("Onward to scene planning\\.?", RegexOption.IGNORE_CASE) to "Now staging the performance.",
        Regex("Onward to choreography plans\\.?", RegexOption.IGNORE_CASE) to "Now shaping each section's movement.",
        Regex("Onward to camera and performance direction\\.?", RegexOption.IGNORE_CASE) to "Now directing the camera around the performance.",
        Regex("\\bpending_review\\b") to "waiting for approval",
        Regex("\\bc1_partial_failure\\b") to "a video-service failure",
        Regex("\\bbackend timeout\\b", RegexOption.IGNORE_CASE) to "temporary video-service timeout",
        Regex("\\bvendor(?:-side)?\\b", RegexOption.IGNORE_CASE) to "video service",
        Regex("\\bre-anchored\\b", RegexOption.IGNORE_CASE) to "refreshed",
        Regex("\\bre-anchor\\b", RegexOption.IGNORE_CASE) to "refresh",
        Regex("\\brender job\\b", RegexOption.IGNORE_CASE) to "video creation",
        Regex("\\bstate-sync race\\b", RegexOption.IGNORE_CASE) to "timing issue",
        Regex("\\binput-alignment flag\\b", RegexOption.IGNORE_CASE) to "input mismatch",
        Regex("\\bterminal/failed\\b", RegexOption.IGNORE_CASE) to "failed",
        Regex("\\breconciling\\b", RegexOption.IGNORE_CASE) to "checking",
        Regex("The downstream stages \\([^)]*\\) will need to be regenerated after you approve, since the visual references changed\\.", RegexOption.IGNORE_CASE) to "Later creative steps will be refreshed after you approve, since the visual references changed.",
    )
}
