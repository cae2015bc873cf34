/*
 * Streams an AI rewrite of a prompt. The request is first turned into a two-message chat payload:
 * a system message followed by a user message. The streamed HTTP body is then read as server-sent
 * events, and each delta from a "content" event is emitted as a text event. The response is closed
 * however collection ends. The flow is cold and runs on the IO dispatcher, so each collection
 * sends a new request.
 */
package com.jalderel.ai.adapter.fast.real

import com.jalderel.ai.network.api.FastPromptEnhancementApi
import com.jalderel.ai.network.api.dto.FastPromptEnhancementRequestDto
import com.jalderel.ai.network.api.dto.FastPromptMessagePartDto
import com.jalderel.ai.network.api.dto.FastPromptUiMessageDto
import com.jalderel.ai.spec.fast.prompt.FastPromptEnhancementEvent
import com.jalderel.ai.spec.fast.prompt.FastPromptEnhancementRequest
import com.jalderel.ai.spec.fast.prompt.FastPromptEnhancementService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.ResponseBody
import retrofit2.Response

internal class RealFastPromptEnhancementAdapter(
    private val api: FastPromptEnhancementApi,
    private val json: Json = FastRetrofitFactory.DEFAULT_JSON
) : FastPromptEnhancementService {
    override fun enhance(request: FastPromptEnhancementRequest): Flow<FastPromptEnhancementEvent> =
        flow {
            // The call is made before the try block, so closing is only attempted once a Response
            // actually exists.
            val body = api.enhance(request.toDto())
            try {
                val responseBody = body.requireSuccessful("prompt enhancement")
                collectFastSse(
                    responseBody = responseBody,
                    errorPrefix = "prompt enhancement",
                    json = json
                ) { event ->
                    if (event.event == "content") {
                        // An event whose data is not a JSON object, lacks "delta", or holds a
                        // non-primitive there resolves to null and is skipped without failing the
                        // stream. For example, {"delta":"Hi"} emits TextDelta("Hi"), while
                        // {"delta":""} emits nothing.
                        runCatching {
                            json.parseToJsonElement(event.data).jsonObject["delta"]?.jsonPrimitive?.content
                        }.getOrNull()
                            ?.takeIf(String::isNotEmpty)
                            ?.let { emit(FastPromptEnhancementEvent.TextDelta(it)) }
                    }
                }
            } finally {
                // This runs on normal completion, on an error, and when the collector cancels.
                // Because of that, the connection is released in every case.
                body.closeResponse()
            }
        }.flowOn(Dispatchers.IO)

    /**
     * On a successful response only body() is set, and on an HTTP error only errorBody() is set.
     * Closing both covers either case.
     */
    private fun Response<ResponseBody>.closeResponse() {
        body()?.close()
        errorBody()?.close()
    }

    /**
     * The system message is always placed first and the user prompt second. Both message ids come
     * from the request.
     */
    private fun FastPromptEnhancementRequest.toDto(): FastPromptEnhancementRequestDto =
        FastPromptEnhancementRequestDto(
            messages = listOf(
                FastPromptUiMessageDto(
                    id = systemMessageId,
                    role = "system",
                    parts = listOf(FastPromptMessagePartDto(type = "text", text = systemPrompt))
                ),
                FastPromptUiMessageDto(
                    id = userMessageId,
                    role = "user",
                    parts = listOf(FastPromptMessagePartDto(type = "text", text = promptText))
                )
            )
        )
}
