package com.jalderel.ai.adapter.agent.real

import com.jalderel.ai.network.AgentApiClient
import com.jalderel.ai.network.api.AgentStateApi
import com.jalderel.ai.network.api.UploadApi
import com.jalderel.ai.network.api.dto.CheckFlowStatusReqDto
import com.jalderel.ai.network.api.dto.GetStateReqDto
import com.jalderel.ai.network.sse.SSEStreamDecoder
import com.jalderel.ai.spec.agent.AgentName
import com.jalderel.ai.spec.agent.ChatStreamEvent
import com.jalderel.ai.spec.agent.ChatStreamService
import com.jalderel.ai.spec.agent.LoadAgentStateResult
import com.jalderel.ai.spec.agent.StructuredAssistantMessage
import java.util.concurrent.ConcurrentHashMap
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flow
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonBuilder
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import okhttp3.OkHttpClient

/**
 * The agent server's chat stream: runs an agent over SSE (dropped connections are retried, see
 * streamSessionEvents), uploads chat images through signed URLs, and reads a thread's saved state
 * and whether its flow still runs.
 */
class RealChatStreamAdapter(
    private val client: AgentApiClient,
    internal val uploadApi: UploadApi,
) : ChatStreamService {
    internal val agentApiClient: AgentApiClient get() = client
    internal val json = Json { configureJson(this) }
    internal val decoder = SSEStreamDecoder(json)

    /** Structured assistant messages already emitted; snapshots repeat the whole history. */
    internal val processedStructuredIds: MutableSet<String> = ConcurrentHashMap.newKeySet()

    /** Signed upload URLs carry their own authorization, so the PUT goes without the agent token. */
    internal val putHttpClient = OkHttpClient()
    private val stateApi: AgentStateApi by lazy { client.createApi(AgentStateApi::class.java) }
    private val structuredParser = RealStructuredMessageParser()

    /** One SSE data line: its JSON payload, the payload's "type", and the raw text. */
    internal class SessionSseEvent(val eventType: String?, val data: String, val parsedPayload: JsonObject?)

    override fun streamSession(agentName: AgentName, body: ByteArray): Flow<ChatStreamEvent> = flow {
        streamSessionEvents(body, agentName, this)
    }

    override suspend fun uploadChatImage(imageData: ByteArray): String = uploadChatImageData(imageData)

    /** Success holds whether the flow is still running on the server. */
    override suspend fun checkFlowStatus(threadId: String): Result<Any> =
        runCatching { stateApi.checkFlowStatus(CheckFlowStatusReqDto(threadId)).data.isRunning }

    /** Messages are handed on as their JSON text; a missing or malformed state gives null. */
    override suspend fun loadAgentState(threadId: String, agentName: AgentName): Result<LoadAgentStateResult> =
        runCatching {
            val response = stateApi.loadAgentState(agentName.value, GetStateReqDto(threadId, agentName.value))
            LoadAgentStateResult(
                threadExists = response.threadExists,
                messages = (response.messages as? JsonArray)?.map { it.toString() }.orEmpty(),
                state = (response.state as? JsonObject)?.let { runCatching { decoder.parseStateMessage(it.toString()) }.getOrNull() },
            )
        }

    /** Lines other than "data:" lines, blank payloads and "[DONE]" carry no event. */
    internal fun toSessionEvent(line: String): SessionSseEvent? {
        if (!line.startsWith("data:")) return null
        val data = line.substringAfter("data:").trim()
        if (data.isBlank() || data == "[DONE]") return null
        val payload = runCatching { json.parseToJsonElement(data) as? JsonObject }.getOrNull()
        return SessionSseEvent((payload?.get("type") as? JsonPrimitive)?.contentOrNull, data, payload)
    }

    /**
     * Maps one event as the line collector does; the second value tells whether it ended the run
     * (RUN_FINISHED or RUN_ERROR). A snapshot yields its first structured message not seen before.
     */
    internal suspend fun mapSessionEvent(
        eventType: String?,
        data: String,
        parsedPayload: JsonObject?,
    ): Pair<ChatStreamEvent?, Boolean> {
        if (eventType == null || parsedPayload == null) return null to false
        val events = ArrayList<ChatStreamEvent>()
        val finished = Ref.BooleanRef()
        StreamSessionCollector(this, Ref.IntRef(), FlowCollector { events += it }, finished).emit("data:$data")
        return events.firstOrNull() to finished.element
    }

    /** The message's own "id" when it has one. */
    internal fun extractStructuredId(content: String): String? =
        runCatching { ((json.parseToJsonElement(content) as? JsonObject)?.get("id") as? JsonPrimitive)?.contentOrNull }.getOrNull()

    internal fun parseStructuredFromContent(content: String): StructuredAssistantMessage? =
        runCatching { structuredParser.parse(content) }.getOrNull()

    companion object {
        /** The agent server adds fields over time and may send nulls for defaulted ones. */
        @JvmStatic
        fun configureJson(builder: JsonBuilder) {
            builder.ignoreUnknownKeys = true
            builder.coerceInputValues = true
            builder.isLenient = true
        }
    }
}
