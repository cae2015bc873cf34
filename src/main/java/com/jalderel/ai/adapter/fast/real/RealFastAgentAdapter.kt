/*
 * Adapts the FastAgentApi calls to the FastAgentService contract. One-shot calls are wrapped in
 * Result values through fastResult, and streaming calls become Flows of stream items. Both send
 * and reconnect go through emitLiveResponse, which maps request-time exceptions to
 * FastAgentFailure kinds. emitDecoded then reads the response body line by line through a
 * FastAgentSseDecoder, and emitFrames forwards the decoded frames until a done frame arrives.
 * Streams run on Dispatchers.Default via flowOn, and progress strings go to the diagnostics
 * callback.
 */
package com.jalderel.ai.adapter.fast.real

import com.jalderel.ai.network.AppError
import com.jalderel.ai.network.api.FastAgentApi
import com.jalderel.ai.network.api.FastAgentOrigins
import com.jalderel.ai.network.api.dto.FastAutoModeRequestDto
import com.jalderel.ai.network.sse.FastAgentSseDecoder
import com.jalderel.ai.network.sse.FastAgentSseFrame
import com.jalderel.ai.spec.fast.agent.FastAgentFailure
import com.jalderel.ai.spec.fast.agent.FastAgentFailureKind
import com.jalderel.ai.spec.fast.agent.FastAgentKind
import com.jalderel.ai.spec.fast.agent.FastAgentService
import com.jalderel.ai.spec.fast.agent.FastAgentStreamItem
import com.jalderel.ai.spec.fast.agent.FastChatCommand
import com.jalderel.ai.spec.fast.agent.FastThreadMessages
import com.jalderel.ai.spec.fast.common.FastRawJson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.runInterruptible
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import okhttp3.ResponseBody
import retrofit2.Response
import java.io.IOException
import java.util.concurrent.CancellationException

/** Real Fast Agent adapter over Retrofit, OkHttp streaming, and the custom SSE decoder. */
class RealFastAgentAdapter(
    private val api: FastAgentApi,
    private val agentKind: FastAgentKind = FastAgentKind.STORYBOARD,
    origin: String? = null,
    private val json: Json = FastRetrofitFactory.DEFAULT_JSON,
    private val diagnostics: (String) -> Unit = {},
) : FastAgentService {
    // With no explicit origin, the value comes from FastAgentOrigins.forKind for the configured
    // agentKind.
    private val origin = origin ?: FastAgentOrigins.forKind(agentKind)

    override suspend fun loadMessages(threadId: String): Result<FastThreadMessages> = fastResult("Fast Agent messages") {
        api.getMessages(threadId).toDomain(requestedThreadId = threadId, origin = origin)
    }.toFastAgentFailureResult()

    override fun send(command: FastChatCommand): Flow<FastAgentStreamItem> = flow {
        emitLiveResponse(endpoint = "Fast Agent chat") {
            // The copy replaces the caller's agentKind with the adapter's own, so every chat
            // request targets the configured kind.
            api.sendChat(command.copy(agentKind = agentKind).toDto(json))
        }
    }.flowOn(Dispatchers.Default)

    /**
     * Resubscribes to the thread's stream after [afterSequence].
     *
     * A 204 response without an SSE body is emitted as
     * [FastAgentStreamItem.NoActiveStream].
     */
    override fun reconnect(threadId: String, afterSequence: Long): Flow<FastAgentStreamItem> = flow {
        emitLiveResponse(endpoint = "Fast Agent reconnect") {
            api.reconnectStream(threadId, afterSequence)
        }
    }.flowOn(Dispatchers.Default)

    private suspend fun FlowCollector<FastAgentStreamItem>.emitLiveResponse(
        endpoint: String,
        request: suspend () -> Response<ResponseBody>,
    ) {
        // CancellationException is caught first so that cancellation propagates unchanged instead
        // of being reported as a failure. An existing FastAgentFailure must precede the generic
        // Exception branch, or it would be rewrapped as PROTOCOL. IOException becomes CONNECTION,
        // and anything else becomes PROTOCOL.
        val response = try {
            request()
        } catch (error: CancellationException) {
            throw error
        } catch (error: FastAgentFailure) {
            throw error
        } catch (error: AppError) {
            throw error.toFastAgentFailure()
        } catch (error: IOException) {
            throw FastAgentFailure(
                kind = FastAgentFailureKind.CONNECTION,
                cause = error,
            )
        } catch (error: Exception) {
            throw FastAgentFailure(
                kind = FastAgentFailureKind.PROTOCOL,
                cause = error,
            )
        }
        // From here on, status handling and body reading use emitDecoded's own error mapping.
        emitDecoded(response, endpoint)
    }

    override suspend fun initialize(command: FastChatCommand): Result<Unit> = fastResult("Fast Agent initialization") {
        val response = api.sendChat(command.copy(agentKind = agentKind).toDto(json))
        // The finally block closes the response bodies on both the success path and the failure
        // path.
        try {
            val endpointUrl = response.raw().request.url
            diagnostics(
                "initialize endpoint=${endpointUrl.host}${endpointUrl.encodedPath} " +
                        "code=${response.code()} contentType=${response.headers()["content-type"] ?: "unknown"}",
            )
            if (!response.isSuccessful) {
                // A non-2xx status such as 500 becomes AppError.Server with code "500".
                throw AppError.Server(response.code().toString(), "Fast Agent initialization: HTTP ${response.code()}")
            }
            diagnostics("initialize status accepted")
        } finally {
            // NonCancellable lets the close complete even if the caller was cancelled. Close
            // errors are only logged, so they never replace the original result or exception.
            withContext(NonCancellable + Dispatchers.Default) {
                listOfNotNull(response.body(), response.errorBody()).forEach { body ->
                    runCatching { body.close() }.exceptionOrNull()?.let { error ->
                        diagnostics("initialize response close failed type=${error.javaClass.simpleName}")
                    }
                }
            }
        }
        diagnostics("initialize accepted")
    }

    override suspend fun setAutoExecution(threadId: String, enabled: Boolean): Result<Unit> = fastResult("Fast Agent auto-mode") {
        api.updateAutoMode(threadId, FastAutoModeRequestDto(enabled)).requireSuccessful("Fast Agent auto-mode")
    }

    override suspend fun cancelRun(runId: String): Result<Unit> = fastResult("Fast Agent cancel") {
        api.cancelRun(runId).requireSuccessful("Fast Agent cancel")
    }

    private suspend fun FlowCollector<FastAgentStreamItem>.emitDecoded(response: Response<ResponseBody>, endpoint: String) {
        // A 204 means there is no live run to follow. The flow emits NoActiveStream once and
        // completes without decoding anything.
        if (response.code() == 204) {
            response.body()?.close()
            emit(FastAgentStreamItem.NoActiveStream)
            return
        }
        // Both bodies are closed before throwing so the connection is released.
        if (!response.isSuccessful) {
            response.body()?.close()
            response.errorBody()?.close()
            // A 401 or 403 maps to AUTH. Every other non-success status, for example 404 or 502,
            // maps to HTTP.
            val kind = if (response.code() == 401 || response.code() == 403) {
                FastAgentFailureKind.AUTH
            } else {
                FastAgentFailureKind.HTTP
            }
            throw FastAgentFailure(kind)
        }
        // A successful status with no body cannot be decoded, so it is treated as PROTOCOL.
        val body = response.body() ?: throw FastAgentFailure(FastAgentFailureKind.PROTOCOL)
        diagnostics(
            "stream opened endpoint=$endpoint code=${response.code()} " +
                "contentType=${response.headers()["content-type"] ?: "unknown"}",
        )
        try {
            body.use {
                val decoder = FastAgentSseDecoder(json)
                val source = body.source()
                // Each line is fed to the decoder, and any completed frames are drained
                // immediately. When emitFrames reports a done frame, return@use stops reading even
                // if the server keeps the connection open, and use closes the body.
                while (true) {
                    // Blocking line read; coroutine cancellation interrupts it.
                    val line = runInterruptible { source.readUtf8Line() } ?: break
                    decoder.acceptLine(line)
                    if (emitFrames(decoder.drainFrames())) return@use
                }
                // At end of input, finish flushes any frame still buffered in the decoder.
                emitFrames(decoder.finish())
            }
        } catch (error: CancellationException) {
            throw error
        } catch (error: FastAgentFailure) {
            throw error
        } catch (error: AppError) {
            throw error.toFastAgentFailure()
        } catch (error: IOException) {
            throw FastAgentFailure(
                kind = FastAgentFailureKind.CONNECTION,
                cause = error,
            )
        } catch (error: Exception) {
            throw FastAgentFailure(
                kind = FastAgentFailureKind.PROTOCOL,
                cause = error,
            )
        }
    }

    // Returns true on the first Done frame, so any frames after it in the same batch are skipped.
    // Data frames become Chunk items, with the raw JSON re-serialized to a string.
    private suspend fun FlowCollector<FastAgentStreamItem>.emitFrames(frames: List<FastAgentSseFrame>): Boolean {
        frames.forEach { frame ->
            when (frame) {
                FastAgentSseFrame.Done -> {
                    diagnostics("stream frame type=done receivedAt=${System.currentTimeMillis()}")
                    emit(FastAgentStreamItem.Done)
                    return true
                }
                is FastAgentSseFrame.Data -> {
                    // Only the type, presence flags and delta length are logged, never the chunk
                    // content.
                    diagnostics(
                        "stream frame type=${frame.chunk.type ?: "unknown"} " +
                            "hasMessageId=${!frame.chunk.messageId.isNullOrBlank()} " +
                            "hasPartId=${!frame.chunk.partId.isNullOrBlank()} " +
                            "deltaChars=${frame.chunk.deltaChars()} " +
                            "receivedAt=${System.currentTimeMillis()}",
                    )
                    emit(
                        FastAgentStreamItem.Chunk(
                            type = frame.chunk.type,
                            messageId = frame.chunk.messageId,
                            partId = frame.chunk.partId,
                            raw = FastRawJson(frame.chunk.raw.toString()),
                        ),
                    )
                }
            }
        }
        // Returning false tells emitDecoded to keep reading lines.
        return false
    }
}
