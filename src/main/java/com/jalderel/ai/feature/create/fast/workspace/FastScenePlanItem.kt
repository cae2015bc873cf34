/*
 * Holds one planned scene's timing, music segment, cast, props and style data, and turns them into
 * label/value rows for display. toDetailRows reads the nullable and list fields in a fixed order
 * and adds a row only for the ones that hold a value. timeLabel and orderText build compact text,
 * and the companion's formatTime and stripLabelPrefix shorten raw values before they are shown.
 */
package com.jalderel.ai.feature.create.fast.workspace

import java.util.Locale

data class FastScenePlanItem(
    val id: String,
    val order: Double,
    val sceneId: String?,
    val musicSegmentId: String?,
    val locations: List<String>,
    val characters: List<String>,
    val propIds: List<String>,
    val narrativeFunction: String?,
    val emotionalBeat: String?,
    val visualStyle: String?,
    val atmosphere: String?,
    val lookIds: List<String>,
    val startSeconds: Double?,
    val endSeconds: Double?,
    val durationSeconds: Double?,
    val type: String?,
    val lipsync: String?,
    val mood: String?,
    val concept: FastScenePlanConcept?,
) {
    /** Every populated attribute as a label/value row, in display order. */
    fun toDetailRows(): List<FastScenePlanDetail> = buildList {
        // Rows appear in the order they are added here, and the time row comes first.
        timeLabel()?.let { add(FastScenePlanDetail("Duration", it)) }
        musicSegmentId?.let { add(FastScenePlanDetail("Segment", it)) }
        type?.let { add(FastScenePlanDetail("Type", it)) }
        lipsync?.let {
            val lower = it.lowercase(Locale.ROOT)
            // Only "true" and "false" are normalised, in any case, so "TRUE" becomes "True". Any
            // other value is shown as given.
            add(FastScenePlanDetail("Lipsync", if (lower == "true") "True" else if (lower == "false") "False" else it))
        }
        mood?.let { add(FastScenePlanDetail("Mood", it)) }
        // Each entry has its category prefix stripped before joining, so "location_old-mill"
        // becomes "Old Mill".
        if (locations.isNotEmpty()) add(FastScenePlanDetail("Location", locations.joinToString(" · ") { stripLabelPrefix(it, "location") }))
        if (characters.isNotEmpty()) add(FastScenePlanDetail("Characters", characters.joinToString(" · ") { stripLabelPrefix(it, "character") }))
        if (propIds.isNotEmpty()) add(FastScenePlanDetail("Props", propIds.joinToString(" · ") { stripLabelPrefix(it, "prop") }))
        narrativeFunction?.let { add(FastScenePlanDetail("Story", it)) }
        emotionalBeat?.let { add(FastScenePlanDetail("Beat", it)) }
        // Look — fold the visual-style label into it.
        val lookText = lookIds.takeIf { it.isNotEmpty() }?.joinToString(" · ")
        // The style and the look IDs share one row; "noir" with ["a", "b"] gives "noir · a · b",
        // and if both are absent there is no row.
        val look = listOfNotNull(visualStyle, lookText).joinToString(" · ")
        if (look.isNotBlank()) add(FastScenePlanDetail("Look", look))
    }

    /**
     * Whole numbers drop the decimal, so 3.0 gives "3" and 2.5 stays "2.5".
     */
    fun orderText(): String = if (order % 1.0 == 0.0) order.toLong().toString() else order.toString()

    fun timeLabel(): String? {
        // A range wins over the duration: start 65 with end 130 gives "1:05-2:10", start alone
        // gives "1:05", and with neither the duration is used.
        val range = listOfNotNull(startSeconds?.formatTime(), endSeconds?.formatTime()).joinToString("-")
        if (range.isNotBlank()) return range
        return durationSeconds?.formatTime()
    }

    companion object {
        fun Double.formatTime(): String {
            // Negative values clamp to zero and fractions are truncated, so 59.9 gives "0:59".
            val total = if (this < 0.0) 0L else toLong()
            return "%d:%02d".format(total / 60, total % 60)
        }

        /** Strips a redundant category header (`character_Ada` -> `Ada`). */
        fun stripLabelPrefix(value: String, prefix: String): String {
            val marker = "${prefix}_"
            if (!value.startsWith(marker, ignoreCase = true)) return value
            // Drop the category prefix and a trailing hex-id segment so only the name shows.
            val parts = value.drop(marker.length).split('_').filter { it.isNotBlank() }.toMutableList()
            val last = parts.lastOrNull()
            // A last segment of at least eight hex characters counts as an ID and is dropped, so
            // "character_Ada_1a2b3c4d" becomes "Ada".
            if (last != null && last.length >= 8 && last.all { it.isDigit() || it.lowercaseChar() in 'a'..'f' }) {
                parts.removeAt(parts.lastIndex)
            }
            // Hyphens become spaces and each word is capitalised, so "prop_red-hat" gives "Red
            // Hat". If nothing is left, as with "prop_", the original value is returned.
            return parts.joinToString(" ") { part ->
                part.replace('-', ' ').split(' ').joinToString(" ") { word ->
                    word.replaceFirstChar { c -> c.uppercaseChar() }
                }
            }.ifBlank { value }
        }
    }
}
