/*
 * Backend stand-in, not the real service: the Fast Agent endpoints (FastAgentApi chat SSE, threads,
 * runs, assets, media presign, reference images; FastPromptEnhancementApi SSE, prompt autocomplete; FastReplayApi),
 * reached under storyboard/ or dance/. The stand-in agent does not think or draw: a chat run walks
 * the stages script, storyboard and video (whose render takes a while: the run stays active and can be
 * cancelled), answers in the stream format network/sse reads, and publishes placeholder files as the thread's assets.
 */
package com.jalderel.ai.stub

import com.jalderel.ai.stub.StubReply.Companion.fail
import java.time.Instant
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

class StubFastRoutes(private val state: StubState) {
    private val titles = mutableMapOf<String, String>()

    fun register(server: StubServer) = with(server) {
        route("POST", "v1/chat") { call -> chat(call) }
        route("GET", "v1/chat/{threadId}/stream") { call ->
            val thread = thread(call) ?: return@route notFound("No such thread")
            val after = call.query["after_seq"]?.toLongOrNull() ?: -1
            // Runs finish within their own stream, so only a run still open has events to resume.
            if (thread.activeRunId == null) return@route StubReply.Empty(204)
            StubReply.Sse(thread.events.filter { (it["sequence"] as Long) > after }.map { StubJson.of(it["chunk"]) })
        }
        route("POST", "v1/runs/{runId}/cancel") { call ->
            val runId = call.path("runId")
            val thread = state.threads.values.firstOrNull { it.ownerId == call.user.id && (it.activeRunId == runId || it.lastRunId == runId || it.events.any { e -> e["runId"] == runId }) }
                ?: return@route notFound("No such run")
            if (thread.activeRunId != runId) return@route StubReply.envelopeError(409, 409, "Run already finished")
            thread.activeRunId = null
            (state as Object).notifyAll() // wakes the run's render, which then ends
            StubReply.Empty(200)
        }
        route("GET", "v1/threads/{threadId}/messages") { call ->
            val thread = thread(call) ?: return@route notFound("No such thread")
            val limit = call.query["limit"]?.toIntOrNull() ?: 200
            StubReply.plain("thread_id" to thread.id, "active_run_id" to thread.activeRunId, "active_run_after_seq" to thread.events.size.toLong() - 1, "messages" to thread.messages.takeLast(limit))
        }
        route("GET", "v1/threads/{threadId}/state") { call ->
            val thread = thread(call) ?: return@route notFound("No such thread")
            StubReply.plain("thread_id" to thread.id, "active_run_id" to thread.activeRunId, "pipeline_state" to mapOf("stages" to thread.stages), "auto_mode" to thread.autoMode)
        }
        route("PATCH", "v1/threads/{threadId}/auto-mode") { call ->
            val thread = thread(call) ?: return@route notFound("No such thread")
            thread.autoMode = call.bool("enabled") ?: return@route StubReply.envelopeError(400, 400, "enabled is required")
            StubReply.Empty(204)
        }
        route("GET", "v1/threads/{threadId}/assets") { call ->
            val thread = thread(call) ?: return@route notFound("No such thread")
            val type = call.query["type"]
            StubReply.plain("thread_id" to thread.id, "assets" to thread.assets.filter { type == null || it["asset_type"] == type })
        }
        route("POST", "v1/media/presign") { call ->
            val name = call.string("filename")?.substringAfterLast('/')?.takeIf { it.isNotBlank() } ?: return@route StubReply.envelopeError(400, 400, "filename is required")
            if ((call.long("size_bytes") ?: 0) > MAX_UPLOAD_BYTES) return@route StubReply.envelopeError(413, 413, "File too large")
            val id = "media-${state.nextId()}"
            val key = "u${call.user.id}/media/$id-$name"
            state.uploadOwners[key] = call.user.id
            StubReply.plain("upload_url" to state.uploadUrl(key), "asset_id" to id, "public_or_signed_read_url" to state.fileUrl(key))
        }
        route("POST", "v1/threads/{threadId}/reference-images/{targetRefId}/generations") { call ->
            val thread = thread(call) ?: return@route notFound("No such thread")
            val key = call.idempotencyKey ?: return@route StubReply.envelopeError(400, 400, "Idempotency-Key is required")
            thread.operations[key]?.let { return@route StubReply.Json(200, StubJson.of(operation(thread, it))) }
            val prompt = call.string("prompt")?.trim().orEmpty()
            if (prompt.isEmpty()) return@route StubReply.envelopeError(400, 400, "prompt is required")
            if (!state.spend(call.user, REFERENCE_CREDITS, "Reference image")) return@route StubReply.envelopeError(402, 402, "Not enough credits")
            val job = state.newJob("reference", call.user, listOf(0, 1, 2))
            job.input.putAll(mapOf("operationId" to "op-${job.id}", "targetRefId" to call.path("targetRefId"), "refIds" to call.array("ref_ids").mapNotNull { (it as? JsonPrimitive)?.contentOrNull }, "version" to (call.int("version") ?: 1), "prompt" to prompt, "created" to Instant.now().toString()))
            thread.operations[key] = job
            thread.operations["op-${job.id}"] = job
            StubReply.Json(200, StubJson.of(operation(thread, job)))
        }
        route("POST", "v1/threads/{threadId}/reference-image-generations/{operationId}/query") { call ->
            val thread = thread(call) ?: return@route notFound("No such thread")
            val job = thread.operations[call.path("operationId")] ?: return@route notFound("No such operation")
            if (job.poll() == 2 && job.resultUrl == null) {
                job.resultUrl = state.placeholderImage
                publish(thread, "reference_image", job.input["targetRefId"].toString(), job.resultUrl!!, "image/png")
            }
            StubReply.Json(200, StubJson.of(operation(thread, job)))
        }
        // The web endpoints (FastWebRetrofitFactory) are called without a token.
        route("POST", "api/chat", auth = false) { call -> enhance(call) }
        route("POST", "api/autocomplete", auth = false) { call -> autocomplete(call) }
        route("GET", "api/editor-agent/replay/{threadId}") { call ->
            val thread = thread(call) ?: return@route notFound("No such thread")
            StubReply.Json(200, StubJson.of(replay(thread)))
        }
    }

    private fun notFound(message: String) = StubReply.envelopeError(404, 404, message)

    private fun thread(call: StubCall): StubThread? = state.threads[call.path("threadId")]?.takeIf { it.ownerId == call.user.id }

    /** One chat run: records the user's message, walks the stages and streams the assistant's answer. */
    private fun chat(call: StubCall): StubReply {
        val threadId = call.string("thread_id") ?: return fail(400, "thread_id is required")
        val message = call.obj("message") ?: return fail(400, "message is required")
        val kind = call.obj("metadata")?.get("agent_kind")?.let { (it as? JsonPrimitive)?.contentOrNull } ?: call.folder ?: "storyboard"
        // A new thread runs in the auto mode its create session asked for (autoExecEnabled).
        val thread = state.threads.getOrPut(threadId) { StubThread(threadId, call.user.id, kind).apply { autoMode = state.sessions.values.any { it.flowUuid == threadId && it.params["autoExecEnabled"]?.toString() == "true" } } }
        if (thread.ownerId != call.user.id) return StubReply.envelopeError(403, 403, "Not your thread")
        val text = (message["parts"] as? kotlinx.serialization.json.JsonArray).orEmpty()
            .mapNotNull { (it as? JsonObject)?.get("text")?.let { t -> (t as? JsonPrimitive)?.contentOrNull } }.joinToString(" ").trim()
        val runId = "run-${state.nextId()}"
        thread.activeRunId = runId
        thread.lastRunId = runId
        val now = Instant.now().toString()
        thread.messages += mapOf("id" to ((message["id"] as? JsonPrimitive)?.contentOrNull ?: "msg-${state.nextId()}"), "role" to "user", "created_at" to now, "parts" to message["parts"])
        val assistantId = "msg-${state.nextId()}"
        val chunks = mutableListOf<Map<String, Any?>>()
        val parts = mutableListOf<Map<String, Any?>>()
        chunks += mapOf("type" to "start", "messageId" to assistantId)
        val answer = if (text.isEmpty()) "Tell me what the video should show." else "Making a ${if (kind == "dance") "dance" else "storyboard"} video from \"$text\": script, storyboard, then the video clips."
        chunks += mapOf("type" to "text-start", "id" to "$assistantId-text")
        answer.split(' ').forEachIndexed { i, word -> chunks += mapOf("type" to "text-delta", "id" to "$assistantId-text", "delta" to if (i == 0) word else " $word") }
        chunks += mapOf("type" to "text-end", "id" to "$assistantId-text")
        parts += mapOf("type" to "text", "text" to answer)
        if (text.isNotEmpty()) {
            titles.putIfAbsent(thread.id, text)
            // A thread that has its video starts over as a new version.
            if (STAGES.all { thread.stages[it] == "completed" }) thread.stages.clear()
            for (stage in STAGES.filter { thread.stages[it] != "completed" }) {
                // Without auto mode the agent stops for a review once the storyboard is drawn; the next message renders.
                if (stage == "video" && !thread.autoMode && chunks.any { it["type"] == "file" }) {
                    val review = mapOf("title" to "Storyboard ready", "body" to "Reply to render the video clips.", "target_id" to "storyboard", "actions" to listOf("approve", "revise"), "status" to "pending")
                    chunks += mapOf("type" to "data-review-request", "id" to "$assistantId-review", "data" to review)
                    parts += mapOf("type" to "data-review-request", "id" to "$assistantId-review", "data" to review)
                    break
                }
                if (stage == "video" && !state.spend(call.user, VIDEO_CREDITS, "Video clips")) {
                    val credits = mapOf("required" to VIDEO_CREDITS, "available" to call.user.credits)
                    chunks += mapOf("type" to "data-need-credits-to-create-video-segments", "id" to "$assistantId-credits", "data" to mapOf("credits" to credits, "title" to "Not enough credits", "message" to "Top up to render the video clips."))
                    parts += mapOf("type" to "data-need-credits-to-create-video-segments", "id" to "$assistantId-credits", "data" to mapOf("credits" to credits))
                    break
                }
                thread.stages[stage] = "running"
                chunks += progress(assistantId, thread)
                if (stage == "video" && !rendered(thread, runId)) {
                    thread.stages[stage] = "cancelled"
                    chunks += progress(assistantId, thread)
                    break
                }
                thread.stages[stage] = "completed"
                chunks += progress(assistantId, thread)
                val (type, url, media) = when (stage) {
                    "script" -> Triple("music", state.placeholderAudio, "audio/mpeg")
                    "storyboard" -> Triple("storyboard", state.placeholderImage, "image/png")
                    else -> Triple("video_clips", state.placeholderVideo, "video/mp4")
                }
                val id = "$type-${state.nextId()}"
                // Shapes the final-video manifest reads: a music asset with its audio, clips with their order.
                val payload = when (type) {
                    "music" -> mapOf("audio_url" to url, "duration_seconds" to CLIP_SECONDS * 3)
                    "video_clips" -> mapOf("clips" to (0 until 3).map { i -> mapOf("id" to "$id-$i", "video_url" to url, "order" to i, "duration_seconds" to CLIP_SECONDS, "start_time" to i * CLIP_SECONDS, "end_time" to (i + 1) * CLIP_SECONDS) })
                    else -> mapOf("url" to url, "mediaType" to media)
                }
                val asset = publish(thread, type, id, url, media, payload)
                if (type == "music") continue
                chunks += mapOf("type" to "file", "id" to asset["asset_id"], "url" to url, "mediaType" to media, "data" to mapOf("asset_id" to asset["asset_id"], "url" to url, "mediaType" to media))
                parts += mapOf("type" to "file", "id" to asset["asset_id"], "data" to mapOf("asset_id" to asset["asset_id"], "url" to url, "mediaType" to media))
                if (stage == "video") state.addAsset(call.user, "VIDEO", "Video for \"$text\"", url, "fast_agent", thread.id)
                // The run ends as the final stage expects: a post-production asset on the flow of this run's clips and music, its video the placeholder.
                if (stage == "video") publish(thread, "post_production", "post_production-${state.nextId()}", url, media, mapOf("status" to "2", "video_url" to url, "duration_seconds" to CLIP_SECONDS * 3, "video_clips_asset_id" to id, "music_asset_id" to thread.assets.lastOrNull { it["asset_type"] == "music" }?.get("asset_id")), asset["flow_index"])
            }
            parts += mapOf("type" to "data-stage-progress", "id" to "$assistantId-progress", "data" to mapOf("stages" to thread.stages.map { (s, st) -> mapOf("stage" to s, "status" to st) }))
        }
        chunks += mapOf("type" to "finish", "messageId" to assistantId)
        thread.messages += mapOf("id" to assistantId, "role" to "assistant", "created_at" to Instant.now().toString(), "metadata" to mapOf("run_id" to runId), "parts" to parts)
        chunks.forEach { chunk -> thread.events += mapOf("sequence" to thread.events.size.toLong(), "runId" to runId, "chunk" to chunk, "time" to state.now()) }
        if (thread.activeRunId == runId) thread.activeRunId = null
        return StubReply.Sse(chunks.map(StubJson::of))
    }

    /**
     * Rendering the clips takes [RENDER_MS]: the run stays active meanwhile (its thread answers it as active_run_id) and a
     * cancel of the run ends the wait; false when the run was cancelled. Waiting on the state's lock lets other calls in.
     */
    private fun rendered(thread: StubThread, runId: String): Boolean {
        val end = System.currentTimeMillis() + RENDER_MS
        while (thread.activeRunId == runId && System.currentTimeMillis() < end) (state as Object).wait(end - System.currentTimeMillis() + 1)
        return thread.activeRunId == runId
    }

    private fun progress(messageId: String, thread: StubThread): Map<String, Any?> =
        mapOf("type" to "data-stage-progress", "id" to "$messageId-progress", "data" to mapOf("stages" to thread.stages.map { (stage, status) -> mapOf("stage" to stage, "status" to status, "title" to stage.replaceFirstChar(Char::uppercase)) }))

    /** Adds an asset to the thread on [flowIndex] (else the next of its type); an earlier one of the same type stops being the latest. */
    private fun publish(thread: StubThread, type: String, id: String, url: String, media: String, payload: Map<String, Any?> = mapOf("url" to url, "mediaType" to media), flowIndex: Any? = null): Map<String, Any?> {
        val earlier = thread.assets.filter { it["asset_type"] == type }
        thread.assets.replaceAll { if (it["asset_type"] == type) it + ("is_latest" to false) else it }
        val asset = mapOf("asset_id" to id, "asset_type" to type, "flow_index" to (flowIndex ?: (earlier.size + 1).toString()), "version" to earlier.size + 1, "is_latest" to true, "preview_url" to url, "created_at" to Instant.now().toString(), "payload" to payload)
        thread.assets += asset
        return asset
    }

    private fun operation(thread: StubThread, job: StubJob): Map<String, Any?> = mapOf(
        "operation_id" to job.input["operationId"], "target_ref_id" to job.input["targetRefId"], "ref_ids" to job.input["refIds"],
        "version" to job.input["version"], "status" to when { job.resultUrl != null -> "succeeded"; job.step == 0 -> "queued"; else -> "running" },
        "provider_task_status" to if (job.resultUrl != null) 2 else minOf(job.step, 1), "result_url" to job.resultUrl, "artifact_id" to job.resultUrl?.let { "${job.input["targetRefId"]}-v${(job.input["version"] as Int) + 1}" },
        "output_version" to job.resultUrl?.let { (job.input["version"] as Int) + 1 }, "created_at" to job.input["created"], "updated_at" to Instant.now().toString(), "thread_id" to thread.id,
    )

    /** Prompt enhancement: the last user text with the details a video prompt lacks, streamed as text deltas. */
    /** Continues the partial prompt: completes its last word from a prompt the server knows, else adds a style phrase. */
    private fun autocomplete(call: StubCall): StubReply {
        val input = call.string("user_input").orEmpty()
        if (input.trim().length < 3) return StubReply.envelopeError(400, 400, "user_input is too short")
        val last = input.substringAfterLast(' ')
        val known = state.mvs.map { it.prompt } + ENHANCEMENTS
        val completion = known.firstNotNullOfOrNull { phrase ->
            val words = phrase.split(' ')
            val i = words.indexOfFirst { last.isNotEmpty() && it.length > last.length && it.startsWith(last, ignoreCase = true) }
            if (i < 0) null else (listOf(words[i].drop(last.length)) + words.drop(i + 1)).joinToString(" ")
        } ?: ENHANCEMENTS.firstOrNull { !input.contains(it, ignoreCase = true) }?.let { (if (input.endsWith(' ')) "" else ", ") + it }
        return StubReply.plain("suggestion" to completion)
    }

    private fun enhance(call: StubCall): StubReply {
        val text = call.array("messages").mapNotNull { it as? JsonObject }.lastOrNull { (it["role"] as? JsonPrimitive)?.contentOrNull == "user" }
            ?.get("parts")?.let { it as? kotlinx.serialization.json.JsonArray }.orEmpty()
            .mapNotNull { (it as? JsonObject)?.get("text")?.let { t -> (t as? JsonPrimitive)?.contentOrNull } }.joinToString(" ").trim()
        if (text.isEmpty()) return StubReply.Sse(listOf(StubJson.obj("type" to "error", "errorText" to "Write a prompt first", "code" to "EMPTY_PROMPT")))
        val additions = ENHANCEMENTS.filter { word -> !text.contains(word.substringBefore(' '), ignoreCase = true) }
        val enhanced = (listOf(text.trimEnd('.')) + additions).joinToString(", ") + "."
        val id = "enh-${state.nextId()}"
        val events = listOf(StubJson.obj("type" to "start")) + StubJson.obj("type" to "text-start", "id" to id) +
            enhanced.split(' ').mapIndexed { i, w -> StubJson.obj("type" to "text-delta", "id" to id, "delta" to if (i == 0) w else " $w") } +
            StubJson.obj("type" to "text-end", "id" to id) + StubJson.obj("type" to "finish")
        return StubReply.Sse(events)
    }

    /** The thread's recorded stream as a replay manifest (schema 1). */
    private fun replay(thread: StubThread): Map<String, Any?> {
        val start = (thread.events.firstOrNull()?.get("time") as? Long) ?: state.now()
        val events = thread.events.map { e ->
            val chunk = e["chunk"] as Map<*, *>
            val kind = when (chunk["type"]) {
                "start" -> "run-started"; "finish" -> "run-finished"; "data-stage-progress" -> "stage-progress"; "file" -> "asset-published"; "data-review-request" -> "review-request"
                else -> chunk["type"].toString()
            }
            val payload = mapOf("messageId" to chunk["messageId"], "partId" to chunk["id"], "delta" to chunk["delta"], "part" to chunk.takeIf { kind == "stage-progress" || kind == "asset-published" }, "assetId" to chunk["id"].takeIf { kind == "asset-published" })
            mapOf("id" to "ev-${e["sequence"]}", "sequence" to e["sequence"], "logicalTimeMs" to ((e["time"] as Long) - start), "runId" to e["runId"], "kind" to kind, "optional" to (kind !in REPLAY_KINDS), "payload" to payload)
        }
        return mapOf(
            "schemaVersion" to 1, "replayId" to "replay-${thread.id}", "threadId" to thread.id, "fidelity" to "faithful", "compilerVersion" to "stand-in-1",
            "generatedAt" to Instant.now().toString(), "sourceRevision" to (thread.lastRunId ?: "none"), "logicalDurationMs" to ((thread.events.lastOrNull()?.get("time") as? Long)?.minus(start) ?: 0L),
            "metadata" to mapOf("title" to titles[thread.id]?.take(60), "aspectRatio" to "9:16", "locale" to "en"),
            "diagnostics" to emptyList<String>(),
            "assets" to thread.assets.associate { a -> a["asset_id"].toString() to mapOf("assetId" to a["asset_id"], "assetType" to a["asset_type"], "version" to a["version"], "createdAt" to a["created_at"], "previewUrl" to a["preview_url"], "payload" to a["payload"]) },
            "events" to events,
        )
    }

    companion object {
        private val STAGES = listOf("script", "storyboard", "video")
        private val ENHANCEMENTS = listOf("cinematic lighting", "smooth camera motion", "vivid colors", "cut on the beat")
        private val REPLAY_KINDS = setOf("review-request", "run-started", "text-start", "text-delta", "text-end", "stage-progress", "asset-published", "run-finished")
        private const val VIDEO_CREDITS = 10
        private const val RENDER_MS = 2_000L
        private const val CLIP_SECONDS = 5.0
        private const val REFERENCE_CREDITS = 2
        private const val MAX_UPLOAD_BYTES = 200L * 1024 * 1024
    }
}

/**
 * The versioned task detail (queryAgentMvWithSlices) of a Fast thread's flow: the clips and the music
 * its run published on that flow index; null when the flow has no clips.
 */
internal fun fastVersionDetail(thread: StubThread, flowIndex: String): Map<String, Any?>? {
    fun latest(type: String) = thread.assets.lastOrNull { it["asset_type"] == type && it["flow_index"] == flowIndex }?.get("payload") as? Map<*, *>
    val clips = latest("video_clips")?.get("clips") as? List<*> ?: return null
    return mapOf(
        "id" to flowIndex.hashCode().toLong(), "flowUuid" to thread.id, "flowIndex" to flowIndex, "musicSliceUrl" to latest("music")?.get("audio_url"), "status" to 2, "aspectRatio" to "9:16",
        "slices" to clips.map { it as Map<*, *> }.mapIndexed { i, clip -> mapOf("id" to i + 1L, "status" to 2, "generateResult" to clip["video_url"], "rangeStartMs" to (clip["start_time"] as Double) * 1000, "rangeEndMs" to (clip["end_time"] as Double) * 1000, "resultDurationMs" to (clip["duration_seconds"] as Double) * 1000) },
    )
}
