/*
 * Backend stand-in, not the real service: creation endpoints (AgentApi, CreateRuleApi, RenderApi,
 * FastFinalRenderApi, JalderelApi tasks, BriviRenApi, AgentStateApi and the agent server's SSE,
 * FastCreateAuthorizationApi, FastGuideApi, FastConversationArtifactApi, FeedbackValidateApi).
 * Nothing is generated: each task advances one state per poll and ends with a placeholder video;
 * credits are taken when a task is created.
 */
package com.jalderel.ai.stub

import com.jalderel.ai.stub.StubReply.Companion.fail
import com.jalderel.ai.stub.StubReply.Companion.ok
import java.util.UUID
import kotlin.math.ceil
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

class StubCreateRoutes(private val state: StubState) {
    private val mergeConfigs = mutableListOf<MutableMap<String, Any?>>()
    private val styleConfigs = mutableMapOf<String, MutableMap<String, Any?>>()
    private val mvAgent = StubMvAgent(state)

    fun register(server: StubServer) = with(server) {
        // ── AgentApi / FastCreateApi (same path) ──
        route("POST", "v1/aiAgent/agent/createAiAgentSessions") { call ->
            val prompt = call.string("prompt")?.trim().orEmpty()
            if (prompt.isEmpty() && call.long("musicId") == null) return@route fail(400, "A prompt or a song is required")
            val params = call.body.mapValues { (_, v) -> (v as? JsonPrimitive)?.contentOrNull ?: v }
            val session = StubSession(state.nextId(), call.user.id, UUID.randomUUID().toString(), params)
            state.sessions[session.id] = session
            state.songs.firstOrNull { it.id == call.long("musicId") }?.let { it.useCount++ }
            ok(sessionJson(session) + ("sessionsId" to session.id.toString()))
        }
        route("POST", "v1/aiAgent/agent/getAiAgentSessionsList") { call ->
            val mine = state.sessions.values.filter { it.ownerId == call.user.id }.sortedByDescending { it.id }
            val start = (call.string("anchor")?.toIntOrNull() ?: 1).coerceAtLeast(1) - 1
            val page = mine.drop(start).take(call.int("limit") ?: 20)
            val end = start + page.size >= mine.size
            ok(mapOf("anchor" to (start + page.size + 1).toString(), "end" to end, "list" to page.map { s -> sessionJson(s) + ("coverUrl" to latestJob(s.flowUuid)?.coverUrl) }))
        }
        route("POST", "v1/aiAgent/agent/getAiAgentSessionsParamsList") { call ->
            val s = session(call) ?: return@route fail(404, "No such session")
            ok(listOf(mapOf("id" to s.id, "flowUuid" to s.flowUuid, "musicId" to s.params["musicId"]?.toString()?.toLongOrNull(), "sessionsId" to s.id, "aspectRatio" to s.params["aspectRatio"], "enablePublic" to (s.params["enablePublic"]?.toString() != "false"), "resolution" to s.params["resolution"], "type" to (s.params["type"]?.toString()?.toIntOrNull() ?: 0), "agentVersion" to s.params["agentVersion"], "effectsTypeId" to s.params["effectsTypeId"]?.toString()?.toLongOrNull(), "effectsSliceDurationMs" to s.params["effectsSliceDurationMs"]?.toString()?.toIntOrNull(), "ext" to s.params["ext"])))
        }
        route("POST", "v1/aiAgent/agent/queryAgentParamsDetail") { call ->
            val s = session(call) ?: return@route fail(404, "No such session")
            val p = s.params
            val music = state.songs.firstOrNull { it.id == p["musicId"]?.toString()?.toLongOrNull() }
            ok(
                mapOf(
                    "uid" to s.ownerId, "flowUuid" to s.flowUuid, "aspectRatio" to p["aspectRatio"], "openWatermark" to (p["openWatermark"]?.toString() == "true"),
                    "enablePublic" to (p["enablePublic"]?.toString() != "false"), "resolution" to p["resolution"], "personaImgUrls" to (p["personaImgUrls"] ?: emptyList<String>()),
                    "autoExec" to (p["autoExecEnabled"]?.toString() == "true"), "type" to (p["type"]?.toString()?.toIntOrNull() ?: 0), "videoUrl" to p["videoUrl"],
                    "prompt" to p["prompt"], "agentVersion" to p["agentVersion"], "agentScheme" to p["agentScheme"], "ext" to p["ext"],
                    "musicInfo" to music?.let { mapOf("musicId" to it.id, "sn" to it.sn, "name" to it.name, "url" to it.url, "coverUrl" to it.coverUrl, "author" to it.author, "duration" to it.durationMs, "status" to 9, "platform" to it.platform, "bpm" to it.bpm) },
                    "musicSliceInfo" to music?.let { mapOf("musicId" to it.id, "rangStartMs" to p["rangStartMs"]?.toString()?.toLongOrNull(), "rangEndMs" to p["rangEndMs"]?.toString()?.toLongOrNull(), "status" to 9, "originUrl" to it.url, "resultUrl" to it.url) },
                ),
            )
        }
        route("GET", "v1/ai/credits/mvAgent/creditsPerSec", auth = false) { ok(CREDITS_PER_SEC) }
        route("POST", "v1/aiAgent/agent/getContextUploadUrl") { call ->
            val serial = call.string("serialNo") ?: return@route fail(400, "serialNo is required")
            val key = "u${call.user.id}/context/$serial/${call.string("stepId")}-${call.string("itemId") ?: call.int("itemIndex") ?: 0}.json"
            state.uploadOwners[key] = call.user.id
            ok(mapOf("objectKey" to key, "uploadUrl" to state.uploadUrl(key), "uploadHeaders" to mapOf("Content-Type" to "application/json"), "contextUrl" to state.fileUrl(key), "expireAt" to state.now() + 3_600_000))
        }
        route("POST", "v1/aiAgent/agent/submitFeedback") { call ->
            if (call.string("serialNo").isNullOrBlank()) return@route fail(400, "serialNo is required")
            state.feedback += call.body.toMap() + ("uid" to call.user.id)
            ok(true)
        }
        route("POST", "v1/aiAgent/agent/updateSessionTitle") { call ->
            val s = state.sessions[call.long("sessionId")]?.takeIf { it.ownerId == call.user.id } ?: return@route fail(404, "No such session")
            s.title = call.string("title")?.trim()?.takeIf { it.isNotEmpty() } ?: return@route fail(400, "title is empty")
            ok(true)
        }
        route("POST", "v1/aiAgent/agent/queryMusicGenerateResult") { call ->
            val id = call.long("agentMusicMvId")
            val s = state.sessions[id]?.takeIf { it.ownerId == call.user.id } ?: return@route fail(404, "No such music generation")
            val job = state.jobBy("vm", call.user, "flowUuid", s.flowUuid) ?: start("vm", call.user, s, listOf(0, 1, 2), "MV for ${s.title}") ?: return@route fail(4002, "Not enough credits")
            val status = poll(job, "Music video: ${s.title}")
            ok(mapOf("id" to s.id, "status" to status, "videoUrl" to job.resultUrl, "videoDurationMs" to "30000", "musicDetailS" to listOf(mapOf("id" to job.id, "url" to state.placeholderAudio, "durationMs" to 30_000, "mvUrl" to job.resultUrl, "videoMvStatus" to status, "mvWidth" to 720, "mvHeight" to 1280, "mvCoverUrl" to job.coverUrl, "mvDurationMs" to 30_000))))
        }

        // ── RenderApi (captions: transcribe, style, render) ──
        route("POST", "v1/aiAgent/renderTask/createTranscribeTask") { call ->
            val serial = call.string("serialNo") ?: return@route fail(400, "serialNo is required")
            val states = if (call.bool("needRender") != false) listOf(0, 1, 10, 20, 21, 100) else listOf(0, 1, 10)
            val job = state.newJob("render", call.user, states)
            job.input.putAll(mapOf("serialNo" to serial, "musicUrl" to call.string("musicUrl"), "language" to call.string("language")))
            ok(job.id.toInt())
        }
        route("POST", "v1/aiAgent/renderTask/createRenderTask") { call ->
            val serial = call.string("serialNo") ?: return@route fail(400, "serialNo is required")
            val job = state.newJob("render", call.user, listOf(20, 21, 100))
            job.input["serialNo"] = serial
            ok(true)
        }
        route("POST", "v1/aiAgent/renderTask/saveStyleConfig") { call ->
            val serial = call.string("serialNo") ?: return@route fail(400, "serialNo is required")
            val config = styleConfigs.getOrPut(serial) { mutableMapOf("styleConfigVersion" to 0, "lrcConfigVersion" to 0) }
            config["styleConfigJson"] = call.string("styleConfigJson")
            config["styleConfigVersion"] = (config["styleConfigVersion"] as Int) + 1
            call.string("lrcConfigJson")?.let { config["lrcConfigJson"] = it; config["lrcConfigVersion"] = (config["lrcConfigVersion"] as Int) + 1 }
            if (call.int("autoRender") == 1) state.newJob("render", call.user, listOf(20, 21, 100)).input["serialNo"] = serial
            ok(true)
        }
        route("POST", "v1/aiAgent/renderTask/getTaskDetailInfo") { call -> renderDetail(call) }
        route("POST", "v1/aiAgent/renderTask/checkTaskStatus") { call -> renderDetail(call) }

        // ── RenderApi / FastFinalRenderApi (merged video) ──
        route("POST", "v1/aiAgent/renderTask/saveRenderVideoMergeConfig") { call ->
            val ref = call.string("referenceId") ?: return@route fail(400, "referenceId is required")
            val config = call.string("styleConfigJson") ?: return@route fail(400, "styleConfigJson is required")
            ok(saveMerge(ref, call.string("flowIndex"), config)["recordId"])
        }
        route("POST", "v1/aiAgent/renderTask/getLatestRenderVideoMergeConfig") { call ->
            ok(latestMerge(call.string("referenceId"), call.string("flowIndex")))
        }
        route("POST", "v1/aiAgent/renderTask/createRenderVideoMergeTask") { call ->
            val ref = call.string("referenceId") ?: return@route fail(400, "referenceId is required")
            val config = saveMerge(ref, call.string("flowIndex"), call.string("styleConfigJson") ?: return@route fail(400, "styleConfigJson is required"))
            if (!state.spend(call.user, MERGE_CREDITS, "Render video")) return@route fail(4002, "Not enough credits")
            val job = state.newJob("merge", call.user, listOf(0, 1, 2))
            job.input.putAll(mapOf("referenceId" to ref, "flowIndex" to call.string("flowIndex"), "recordId" to config["recordId"], "watermark" to call.bool("watermark")))
            config["jobId"] = job.id
            ok(config["recordId"])
        }
        route("POST", "v1/aiAgent/renderTask/getRenderVideoMergeTaskDetailInfo") { call ->
            val ref = call.string("referenceId")
            val config = mergeConfigs.lastOrNull { it["referenceId"] == ref && it["jobId"] != null && (call.long("recordId") == null || it["recordId"] == call.long("recordId")) && (call.string("flowIndex") == null || it["flowIndex"] == call.string("flowIndex")) }
            val job = config?.let { state.job(it["jobId"] as Long, "merge", call.user) } ?: return@route ok(null)
            val status = poll(job, "Video ${ref.orEmpty().take(8)}")
            ok(config - "jobId" + mapOf("taskStatus" to status, "generateResult" to job.resultUrl, "outputVideoUrl" to job.resultUrl, "videoUrl" to job.resultUrl, "url" to job.resultUrl, "watermark" to job.input["watermark"], "renderStartTimestamp" to config["created"]))
        }
        route("POST", "v1/aiAgent/agent/queryAgentMvWithSlices") { call ->
            val flow = call.string("flowUuid") ?: return@route fail(400, "flowUuid is required")
            val index = call.string("flowIndex") ?: return@route fail(400, "flowIndex is required")
            state.threads[flow]?.takeIf { it.ownerId == call.user.id }?.let { return@route fastVersionDetail(it, index)?.let { d -> ok(d) } ?: fail(404, "No such version") }
            val s = state.sessions.values.firstOrNull { it.flowUuid == flow && it.ownerId == call.user.id } ?: return@route fail(404, "No such session")
            val job = state.jobs.values.lastOrNull { it.kind == "version" && it.input["flowUuid"] == flow && it.input["flowIndex"] == index }
                ?: start("version", call.user, s, listOf(0, 1, 2), "${s.title} v$index")?.also { it.input["flowIndex"] = index } ?: return@route fail(4002, "Not enough credits")
            val status = poll(job, "${s.title} v$index")
            ok(mapOf("id" to job.id, "flowUuid" to flow, "flowIndex" to index, "musicSliceUrl" to state.placeholderAudio, "generateResult" to job.resultUrl, "coverUrl" to job.coverUrl, "status" to status, "aspectRatio" to s.params["aspectRatio"], "type" to (s.params["type"]?.toString()?.toIntOrNull() ?: 0), "slices" to listOf(mapOf("id" to job.id * 10, "status" to status, "coverUrl" to job.coverUrl, "generateResult" to job.resultUrl, "rangeStartMs" to 0.0, "rangeEndMs" to 5_000.0))))
        }

        // ── JalderelApi tasks ──
        route("POST", "tasks") { call ->
            val job = state.newJob("task", call.user, listOf(0, 1, 1, 2))
            job.input.putAll(call.body.mapValues { (_, v) -> (v as? JsonPrimitive)?.contentOrNull ?: v.toString() })
            if (!state.spend(call.user, TASK_CREDITS, "Create video")) { state.jobs.remove(job.id); return@route fail(4002, "Not enough credits") }
            ok(mapOf("taskId" to job.id.toString(), "estimatedTime" to 3 * POLL_SECONDS, "queuePosition" to state.jobs.values.count { it.kind == "task" && !it.done && !it.cancelled } - 1))
        }
        route("GET", "tasks/{id}") { call ->
            val job = state.job(call.path("id").toLongOrNull(), "task", call.user) ?: return@route fail(404, "No such task")
            val status = if (job.cancelled) -1 else poll(job, job.input["prompt"]?.toString()?.take(40) ?: "Video")
            val name = when (status) { -1 -> "cancelled"; 0 -> "pending"; 1 -> "in_progress"; else -> "completed" }
            ok(mapOf("taskId" to job.id.toString(), "status" to name, "progress" to if (status == 2) 100 else job.step * 100 / job.states.size, "resultUrl" to job.resultUrl, "thumbnailUrl" to job.coverUrl))
        }
        route("DELETE", "tasks/{id}") { call ->
            val job = state.job(call.path("id").toLongOrNull(), "task", call.user) ?: return@route fail(404, "No such task")
            if (job.done) return@route fail(409, "Task already finished")
            if (!job.cancelled) { job.cancelled = true; state.grant(call.user, TASK_CREDITS, "Refund: cancelled task") }
            ok()
        }

        // ── BriviRenApi (photo karaoke), reached under briviren/ ──
        route("GET", "photo-karaoke/capabilities", auth = false) { StubReply.plain("ok" to true, "generationModes" to MODES.map { (id, res, rate) -> mapOf("id" to id, "resolution" to res, "creditsPerSecond" to rate) }) }
        route("POST", "photo-karaoke/tasks") { call ->
            val key = call.string("idempotencyKey") ?: return@route briviError(400, "INVALID_REQUEST", "idempotencyKey is required")
            state.jobs.values.firstOrNull { it.kind == "briviren" && it.ownerId == call.user.id && it.input["idempotencyKey"] == key }?.let { return@route StubReply.plain(*briviTask(it).toList().toTypedArray()) }
            val mode = MODES.firstOrNull { it.first == call.string("generationMode") } ?: return@route briviError(400, "UNSUPPORTED_MODE", "Unknown generation mode")
            val duration = call.double("durationSeconds")?.takeIf { it > 0 } ?: return@route briviError(400, "INVALID_REQUEST", "durationSeconds must be positive")
            val images = call.array("imageUrls").mapNotNull { (it as? JsonPrimitive)?.contentOrNull } + listOfNotNull(call.string("imageUrl"))
            if (images.isEmpty() || call.string("audioUrl").isNullOrBlank()) return@route briviError(400, "INVALID_REQUEST", "An image and the audio are required")
            val credits = ceil(duration * mode.third).toInt()
            if (!state.spend(call.user, credits, "Photo karaoke")) return@route briviError(402, "INSUFFICIENT_CREDITS", "Not enough credits")
            val job = state.newJob("briviren", call.user, listOf(0, 1, 1, 2))
            job.input.putAll(call.body.mapValues { (_, v) -> (v as? JsonPrimitive)?.contentOrNull ?: v })
            job.input["imageUrls"] = images
            job.input["estimatedCredits"] = credits
            job.input["runId"] = call.string("runId")
            StubReply.plain(*briviTask(job).toList().toTypedArray())
        }
        route("GET", "photo-karaoke/tasks/{taskId}") { call ->
            val job = state.job(call.path("taskId").toLongOrNull(), "briviren", call.user) ?: return@route briviError(404, "TASK_NOT_FOUND", "No such task")
            poll(job, "Photo karaoke")
            StubReply.plain(*briviTask(job).toList().toTypedArray())
        }
        route("GET", "photo-karaoke/tasks/by-flow/{flowUuid}") { call ->
            val job = state.jobBy("briviren", call.user, "flowUuid", call.path("flowUuid")) ?: return@route briviError(404, "TASK_NOT_FOUND", "No task for this flow")
            poll(job, "Photo karaoke")
            StubReply.plain(*briviTask(job).toList().toTypedArray())
        }
        route("POST", "photo-karaoke/tasks/{taskId}/retry") { call ->
            val job = state.job(call.path("taskId").toLongOrNull(), "briviren", call.user) ?: return@route briviError(404, "TASK_NOT_FOUND", "No such task")
            briviError(409, "NOT_RETRYABLE", if (job.done) "The task already completed" else "The task is still running")
        }

        // ── AgentStateApi and the agent server's SSE, reached under agent/ ──
        route("POST", "{agentType}/agents/state") { call ->
            val threadId = call.string("threadId") ?: return@route fail(400, "threadId is required")
            val thread = state.threads[threadId]?.takeIf { it.ownerId == call.user.id }
            StubReply.plain("threadId" to threadId, "threadExists" to (thread != null), "state" to thread?.let { snapshot(it) }, "messages" to thread?.messages)
        }
        route("POST", "api/check_flow_status") { call ->
            val flow = call.string("flow_uuid") ?: return@route fail(400, "flow_uuid is required")
            val running = state.jobs.values.any { j -> j.ownerId == call.user.id && !j.done && !j.cancelled && flow in listOf(j.input["flowUuid"], j.input["serialNo"], j.input["referenceId"]) } ||
                state.threads[flow]?.activeRunId != null
            StubReply.plain("data" to mapOf("is_running" to running))
        }
        route("POST", "agent/{agentName}") { call ->
            val threadId = call.string("threadId") ?: call.string("thread_id") ?: return@route fail(400, "threadId is required")
            val thread = state.threads.getOrPut(threadId) { StubThread(threadId, call.user.id, call.path("agentName")) }
            if (thread.ownerId != call.user.id) return@route StubReply.envelopeError(403, 403, "Not your thread")
            val input = call.string("message") ?: call.string("prompt") ?: call.array("messages").lastOrNull()?.let { (it as? JsonObject)?.get("content")?.let { c -> (c as? JsonPrimitive)?.contentOrNull } } ?: ""
            val runId = "run-${state.nextId()}"
            // A run that changes a step's resources keeps them with its message.
            thread.messages += mapOf("id" to "msg-${state.nextId()}", "role" to "user", "content" to input) + (call.body["params"]?.let { mapOf("params" to it.toString()) } ?: emptyMap())
            // The first prompt is planned as one shot per phrase; a step-resource change rewrites the prompt of its 1-based items.
            if (thread.shots.isEmpty()) thread.shots += input.split(',', '.', ';', '\n').map { it.trim() }.filter { it.isNotEmpty() }
            // A change of the reference images rewrites their prompts instead.
            val modify = call.obj("state")?.get("modify_step_resource_params") as? JsonObject
            val edited = if ((modify?.get("step") as? JsonPrimitive)?.contentOrNull == "reference_images") thread.references else thread.shots
            modify?.get("items")?.let { it as? JsonArray }?.forEach { item ->
                val index = ((item as? JsonObject)?.get("index") as? JsonPrimitive)?.contentOrNull?.toIntOrNull()?.minus(1) ?: -1
                val prompt = (item as? JsonObject)?.get("prompt")?.let { (it as? JsonPrimitive)?.contentOrNull }
                if (index in edited.indices && prompt != null) edited[index] = prompt
            }
            val events = mutableListOf<Any>(mapOf("type" to "RUN_STARTED", "threadId" to threadId, "runId" to runId))
            // The onbeat effects agent goes one step further each run (materials, alignment, merge), then repeats the merge.
            val steps = if (thread.kind == "effects_agent") listOf(EFFECTS_STEPS.getOrElse(thread.stages.size) { EFFECTS_STEPS.last() }) else if (mvAgent.isMv(thread)) StubMvAgent.STEPS + AGENT_STEPS else AGENT_STEPS
            steps.forEach { step ->
                events += mapOf("type" to "STEP_STARTED", "stepName" to step)
                thread.stages[step] = "completed"
                events += mapOf("type" to "STEP_FINISHED", "stepName" to step)
                events += mapOf("type" to "STATE_SNAPSHOT", "snapshot" to snapshot(thread) + ("origin_user_input" to input))
            }
            val reply = mapOf("id" to "msg-${state.nextId()}", "role" to "assistant", "content" to if (mvAgent.isMv(thread)) mvAgent.reply(thread) else "Ran ${thread.stages.size} steps for: $input")
            thread.messages += reply
            // The reply streams as the agent's text message.
            events += mapOf("type" to "TEXT_MESSAGE_CHUNK", "messageId" to reply["id"], "delta" to reply["content"])
            events += mapOf("type" to "RUN_FINISHED", "threadId" to threadId, "runId" to runId)
            StubReply.Sse(events.map(StubJson::of))
        }

        // ── FastCreateAuthorizationApi, FastGuideApi, FastConversationArtifactApi, FeedbackValidateApi ──
        route("POST", "v1/aiVideo/getAuthorizationStatus") { call ->
            val model = call.int("modelId") ?: return@route fail(400, "modelId is required")
            ok(mapOf("authText" to "I confirm I have the rights to the images and audio I use with model $model.", "authVersion" to "1", "authorized" to (model in call.user.authorizedModels), "required" to true, "scene" to "video_model"))
        }
        route("POST", "v1/aiVideo/confirmAuthorization") { call ->
            val model = call.int("modelId") ?: return@route fail(400, "modelId is required")
            call.user.authorizedModels += model
            ok(true)
        }
        route("GET", "v1/aiAgent/agent/queryNewUserGuideStatus") { call ->
            val user = call.user
            ok(mapOf("showGuide" to (GUIDE_STEPS.keys.any { it !in user.claimedGuideSteps }), "steps" to GUIDE_STEPS.map { (code, reward) -> mapOf("claimed" to (code in user.claimedGuideSteps), "rewardCredits" to reward, "stepCode" to code) }))
        }
        route("POST", "v1/aiAgent/agent/claimNewUserGuideReward") { call ->
            val code = call.string("stepCode") ?: return@route fail(400, "stepCode is required")
            val reward = GUIDE_STEPS[code] ?: return@route fail(404, "No such guide step")
            if (!call.user.claimedGuideSteps.add(code)) return@route ok(mapOf("claimed" to false, "rewardCredits" to 0, "stepCode" to code))
            state.grant(call.user, reward, "Guide reward: $code")
            ok(mapOf("claimed" to true, "rewardCredits" to reward, "stepCode" to code))
        }
        route("POST", "v1/aiAgent/agent/saveConversationArtifacts") { call ->
            val flow = call.string("flowUuid") ?: return@route fail(400, "flowUuid is required")
            val saved = call.array("artifacts").mapNotNull { it as? JsonObject }.mapNotNull { a ->
                val url = (a["artifactUrl"] as? JsonPrimitive)?.contentOrNull ?: return@mapNotNull null
                val type = (a["artifactType"] as? JsonPrimitive)?.contentOrNull.orEmpty().uppercase()
                val assetType = when { "IMAGE" in type -> "IMAGE"; "AUDIO" in type || "MUSIC" in type -> "AUDIO"; else -> "VIDEO" }
                state.addAsset(call.user, assetType, url.substringAfterLast('/'), url, "conversation", flow)
            }
            ok(mapOf("savedCount" to saved.size, "userAssetSyncedCount" to saved.size, "artifactIds" to saved.map { it.id }))
        }
        route("POST", "api/feedback/validate", auth = false) { call ->
            val text = call.string("feedback_text")?.trim().orEmpty()
            val words = text.split(Regex("\\s+")).filter { it.any(Char::isLetter) }
            val repeat = call.array("feedback_history").any { (it as? JsonObject)?.get("feedback_text")?.let { t -> (t as? JsonPrimitive)?.contentOrNull?.trim() } == text }
            val reason = when {
                words.size < 2 -> "Please describe what to change in a few words."
                repeat -> "This is the same as your previous feedback."
                else -> "ok"
            }
            StubReply.plain("is_valid" to (reason == "ok"), "reason" to reason)
        }
    }

    private fun session(call: StubCall): StubSession? =
        state.sessions.values.firstOrNull { it.flowUuid == call.string("flowUuid") && it.ownerId == call.user.id }

    private fun sessionJson(s: StubSession): Map<String, Any?> =
        mapOf("id" to s.id, "type" to (s.params["type"]?.toString()?.toIntOrNull() ?: 0), "flowUuid" to s.flowUuid, "title" to s.title, "prompt" to s.params["prompt"], "musicId" to s.params["musicId"]?.toString()?.toLongOrNull(), "agentVersion" to s.params["agentVersion"], "agentScheme" to s.params["agentScheme"], "ext" to s.params["ext"])

    private fun latestJob(flowUuid: String): StubJob? =
        state.jobs.values.filter { flowUuid in listOf(it.input["flowUuid"], it.input["serialNo"], it.input["referenceId"]) }.maxByOrNull { it.id }

    /** Starts a paid job for a session: 30 seconds of video at the per-second rate. */
    private fun start(kind: String, user: StubUser, s: StubSession, states: List<Int>, what: String): StubJob? {
        if (!state.spend(user, CREDITS_PER_SEC * 30, what)) return null
        return state.newJob(kind, user, states).also { job ->
            job.input.putAll(mapOf("flowUuid" to s.flowUuid, "prompt" to s.params["prompt"], "musicId" to s.params["musicId"]?.toString()?.toLongOrNull(), "aspectRatio" to s.params["aspectRatio"]))
        }
    }

    /** Polls a job; on reaching its last state the owner gets the placeholder result. */
    private fun poll(job: StubJob, title: String): Int {
        val status = job.poll()
        if (status == job.states.last() && !job.cancelled) state.finish(job, title)
        return status
    }

    private fun renderDetail(call: StubCall): StubReply {
        val serial = call.string("serialNo")
        val job = state.job(call.long("recordId"), "render", call.user) ?: serial?.let { state.jobBy("render", call.user, "serialNo", it) }
            ?: return fail(404, "No render task")
        val status = poll(job, "Lyric video")
        val config = styleConfigs[job.input["serialNo"]].orEmpty()
        return ok(
            mapOf(
                "recordId" to job.id.toInt(), "lrcConfigJson" to config["lrcConfigJson"], "lrcConfigVersion" to config["lrcConfigVersion"],
                "styleConfigJson" to config["styleConfigJson"], "styleConfigVersion" to config["styleConfigVersion"], "musicUrl" to job.input["musicUrl"],
                "videoUrl" to state.placeholderVideo, "outputVideoUrl" to job.resultUrl.takeIf { status == 100 }, "taskStatus" to status,
            ),
        )
    }

    private fun saveMerge(ref: String, flowIndex: String?, styleConfigJson: String): MutableMap<String, Any?> {
        mergeConfigs.filter { it["referenceId"] == ref && it["flowIndex"] == flowIndex }.forEach { it["isCurrent"] = false }
        val time = java.time.Instant.ofEpochMilli(state.now()).toString()
        return mutableMapOf<String, Any?>("recordId" to state.nextId(), "referenceId" to ref, "businessType" to 12, "flowIndex" to flowIndex, "styleConfigJson" to styleConfigJson, "isCurrent" to true, "createTime" to time, "updateTime" to time, "created" to state.now())
            .also { mergeConfigs += it }
    }

    private fun latestMerge(ref: String?, flowIndex: String?): Map<String, Any?>? =
        mergeConfigs.lastOrNull { it["referenceId"] == ref && it["flowIndex"] == flowIndex }?.let { it - "jobId" - "created" }

    private fun briviTask(job: StubJob): Map<String, Any?> {
        // Completed only once the poll that reached the last state has published the result.
        val status = when { job.resultUrl != null -> "completed"; job.step == 0 -> "queued"; else -> "running" }
        val images = job.input["imageUrls"] as List<*>
        return mapOf(
            "ok" to true, "taskId" to job.id.toString(), "flowUuid" to job.input["flowUuid"], "runId" to job.input["runId"], "currentRunId" to job.input["runId"],
            "status" to status, "stage" to status, "attempt" to 1, "idempotencyKey" to job.input["idempotencyKey"], "estimatedCredits" to job.input["estimatedCredits"],
            "generationMode" to job.input["generationMode"],
            "progress" to mapOf("sourceTotal" to images.size, "sourceCompleted" to if (job.step >= 1) images.size else 0, "lipSyncTotal" to 1, "lipSyncCompleted" to if (job.resultUrl != null) 1 else 0),
            "assets" to mapOf("imageUrls" to images, "audioUrl" to job.input["audioUrl"], "finalVideoUrl" to job.resultUrl),
            "input" to mapOf("scenePresetId" to job.input["scenePresetId"], "durationSeconds" to job.input["durationSeconds"]?.toString()?.toDoubleOrNull(), "aspectRatio" to job.input["aspectRatio"], "resolution" to job.input["resolution"]),
        )
    }

    private fun briviError(status: Int, code: String, message: String): StubReply =
        StubReply.Json(status, StubJson.obj("ok" to false, "error" to mapOf("code" to code, "message" to message, "retryable" to false), "message" to message, "code" to code))

    private fun snapshot(thread: StubThread): Map<String, Any?> = mapOf(
        "id" to thread.id,
        "steps" to thread.stages.map { (name, status) -> mapOf("id" to name, "status" to status, "task_name" to name) + materials(thread, name) + mvAgent.stepFields(thread, name) },
        "current_step" to thread.stages.keys.lastOrNull(),
        // Once their steps ran, each planned shot has a placeholder storyboard frame and a 5-second placeholder clip.
        "storyboard_images_dict" to thread.shots.takeIf { "storyboard" in thread.stages }?.withIndex()?.associate { (i, shot) ->
            "frame_${i + 1}" to mapOf("id" to "frame_${i + 1}", "img_url" to state.placeholderImage, "prompt" to shot, "status" to "success")
        },
        "video_clips_dict" to thread.shots.takeIf { "video_clips" in thread.stages }?.withIndex()?.associate { (i, shot) ->
            "clip_${i + 1}" to mapOf("id" to "clip_${i + 1}", "video_url" to state.placeholderVideo, "cover_url" to state.placeholderImage, "prompt" to shot,
                "status" to "success", "start_time" to i * 5.0, "end_time" to (i + 1) * 5.0, "duration" to 5.0)
        },
    ) + mvAgent.snapshotFields(thread)

    /**
     * The onbeat effects agent's step results: three material segments of the session's slice length with its prompt,
     * then the aligned clip and the merged video.
     */
    private fun materials(thread: StubThread, step: String): Map<String, Any?> {
        if (step != "generate_materials") return if (step in EFFECTS_STEPS) mapOf("video_url" to state.placeholderVideo, "cover_url" to state.placeholderImage) else emptyMap()
        val session = state.sessions.values.firstOrNull { it.flowUuid == thread.id }
        val sliceSec = (session?.params?.get("effectsSliceDurationMs")?.toString()?.toDoubleOrNull() ?: 5_000.0) / 1000
        return mapOf("video_segment_result" to (0 until 3).map { i ->
            mapOf("id" to "${thread.id}-$i", "start_time" to i * sliceSec, "end_time" to (i + 1) * sliceSec, "positive_prompt" to session?.params?.get("prompt"), "video_url" to state.placeholderVideo, "task_status" to "completed")
        })
    }

    companion object {
        const val CREDITS_PER_SEC = 1
        const val TASK_CREDITS = 10
        const val MERGE_CREDITS = 5
        const val POLL_SECONDS = 5
        private val MODES = listOf(Triple("original", "720p", 1.0), Triple("art-text", "768p", 2.0))
        private val GUIDE_STEPS = linkedMapOf("ADD_MUSIC" to 10, "ENTER_PROMPT" to 10, "CREATE_VIDEO" to 20)
        private val AGENT_STEPS = listOf("plan", "storyboard", "video_clips")
        private val EFFECTS_STEPS = listOf("generate_materials", "calculate_alignment", "merge")
    }
}
