/*
 * Backend stand-in, not the real service: the MV agent's analysis stages and chat reply. A run of an MV agent thread
 * (mv_agent and its variants) reads the thread's own session (prompt, song and its slice, aspect ratio, resolution)
 * and its planned shots, and answers the input analysis, music analysis, style & framework, creative brief and
 * reference image stages in the snapshot shapes the app decodes (SSEStreamDecoder). Nothing is generated: reference
 * images are the placeholder image.
 */
package com.jalderel.ai.stub

class StubMvAgent(private val state: StubState) {
    fun isMv(thread: StubThread): Boolean = thread.kind.startsWith("mv_")

    private fun session(thread: StubThread): StubSession? = state.sessions.values.firstOrNull { it.flowUuid == thread.id }

    private fun song(s: StubSession?): StubSong? = state.songs.firstOrNull { it.id == s?.params?.get("musicId")?.toString()?.toLongOrNull() }

    private fun prompt(thread: StubThread): String =
        session(thread)?.params?.get("prompt")?.toString()?.takeIf { it.isNotBlank() } ?: thread.shots.joinToString(", ")

    /** The song's slice in seconds: the session's range, or its first 30 seconds. */
    private fun slice(s: StubSession?, song: StubSong): Pair<Double, Double> {
        val start = s?.params?.get("rangStartMs")?.toString()?.toLongOrNull() ?: 0L
        val end = s?.params?.get("rangEndMs")?.toString()?.toLongOrNull()?.takeIf { it > start } ?: minOf(song.durationMs, start + 30_000L)
        return start / 1000.0 to end / 1000.0
    }

    /** The fields of one step's entry in a snapshot's "steps". */
    fun stepFields(thread: StubThread, step: String): Map<String, Any?> {
        val s = session(thread)
        return when (step) {
            // The app reads an analysis only from a step that ended in "success".
            "input analyzing" -> mapOf("status" to "success",
                "review_summary" to "\"${prompt(thread)}\": ${thread.shots.size} shots, ${s?.params?.get("aspectRatio") ?: "9:16"} at ${s?.params?.get("resolution") ?: "720p"}" +
                    (song(s)?.let { ", set to ${it.name} by ${it.author}" } ?: ""),
                "review_key_points" to thread.shots,
            )
            "music analysis" -> song(s)?.let { song ->
                val (start, end) = slice(s, song)
                val length = (end - start) / thread.shots.size.coerceAtLeast(1)
                mapOf("status" to "success",
                    "music_info" to mapOf("id" to song.id, "title" to song.name, "artist" to song.author, "duration" to song.durationMs / 1000.0, "bpm" to song.bpm, "range_start_time" to start, "range_end_time" to end),
                    // One segment of the slice for each planned shot.
                    "segmentation_result" to mapOf("total_duration" to (end - start).toString(), "segments" to thread.shots.indices.map { i ->
                        mapOf("segment_id" to i + 1, "segment_label" to thread.shots[i], "start_time" to start + i * length, "end_time" to start + (i + 1) * length, "duration_seconds" to length)
                    }),
                )
            }.orEmpty()
            else -> emptyMap()
        }
    }

    /** The snapshot's own fields that the style, brief and reference stages fill once their steps ran. */
    fun snapshotFields(thread: StubThread): Map<String, Any?> {
        val s = session(thread)
        val song = song(s)
        val fields = mutableMapOf<String, Any?>()
        if ("style & framework" in thread.stages) {
            fields["artistic_framework"] = "${thread.shots.size} shots in ${s?.params?.get("aspectRatio") ?: "9:16"}" + (song?.let { ", cut to ${it.bpm.toInt()} BPM" } ?: "") + ": " + thread.shots.joinToString(" / ")
            fields["common_style_block"] = prompt(thread)
        }
        if ("creative brief" in thread.stages) {
            fields["runtime_brief_spine"] = mapOf(
                "core_drive" to thread.shots.firstOrNull().orEmpty(), "movie_premise" to prompt(thread), "movement_outline" to thread.shots,
                "energy_shape" to (song?.let { "${it.bpm.toInt()} BPM" } ?: ""), "spine_revision" to 1,
            )
        }
        if ("reference images" in thread.stages) {
            if (thread.references.isEmpty()) thread.references += thread.shots
            fields["reference_image_store"] = thread.references.withIndex().associate { (i, prompt) ->
                "ref_${i + 1}" to mapOf("element_type" to "scene", "element_id" to "ref_${i + 1}", "prompt" to prompt, "serial_no" to i + 1, "image_url" to state.placeholderImage, "status" to "success")
            }
        }
        return fields
    }

    /** The agent's reply to a run: what it planned from the session's input. */
    fun reply(thread: StubThread): String {
        val song = song(session(thread))
        return "Planned ${thread.shots.size} shots for \"${prompt(thread)}\"" + (song?.let { " on ${it.name} by ${it.author}" } ?: "") + ": " + thread.shots.joinToString("; ")
    }

    companion object {
        /** The stages an MV agent run goes through before its plan. */
        val STEPS = listOf("input analyzing", "music analysis", "style & framework", "creative brief", "reference images")
    }
}
