/*
 * Submits user feedback on one agent step in a fixed order: optionally validating negative
 * feedback text against earlier history, asking the backend for a context upload target, PUTting a
 * JSON snapshot of the context chain there, then submitting the feedback metadata that references
 * the uploaded object. Only after the backend accepts the submission is the outcome persisted to
 * the FeedbackStateStore, which also supplies the history used by the next validation. Every
 * failure is returned as a Result carrying an AppError, except cancellation, which is rethrown.
 */
package com.jalderel.ai.adapter.agent.real

import com.jalderel.ai.network.AppError
import com.jalderel.ai.network.api.AgentApi
import com.jalderel.ai.network.api.FeedbackValidateApi
import com.jalderel.ai.network.api.dto.ContextUploadInitReqDto
import com.jalderel.ai.network.api.dto.FeedbackHistoryEntryDto
import com.jalderel.ai.network.api.dto.SubmitFeedbackReqDto
import com.jalderel.ai.network.api.dto.ValidateFeedbackReqDto
import com.jalderel.ai.spec.agent.FeedbackContext
import com.jalderel.ai.spec.agent.FeedbackContextLayer
import com.jalderel.ai.spec.agent.FeedbackHistoryEntry
import com.jalderel.ai.spec.agent.FeedbackSelection
import com.jalderel.ai.spec.agent.FeedbackService
import com.jalderel.ai.spec.agent.FeedbackStateKey
import com.jalderel.ai.spec.agent.FeedbackStateStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import okhttp3.Call
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.text.Charsets

/**
 * 真实模式反馈提交：后端指示上传 + PUT 上下文快照 + 提交元数据。
 */
class RealFeedbackAdapter(
    private val agentApi: AgentApi,
    private val validateApi: FeedbackValidateApi,
    private val okHttpClient: OkHttpClient,
    private val stateStore: FeedbackStateStore,
) : FeedbackService {

    override suspend fun submitFeedback(
        context: FeedbackContext,
        feedbackType: Boolean,
        text: String?,
    ): Result<Unit> { return try {
        // Validation runs only for negative feedback with non-empty text. In every other case
        // isValid stays null, so the submit request carries no validity verdict.
        val isValid = if (!feedbackType && !text.isNullOrEmpty()) {
            // Any validation failure, whether from loading history or from the API call, counts as
            // valid (true) so that feedback is never blocked. Cancellation is rethrown first so
            // the generic catch cannot swallow it.
            try {
                val history = withContext(Dispatchers.IO) {
                    stateStore.load().history(context.serialNo)
                }
                val entries = history.map { e ->
                    FeedbackHistoryEntryDto(
                        feedback_text = e.feedbackText,
                        context_summary = e.contextSummary,
                    )
                }
                val resp = validateApi.validate(
                    ValidateFeedbackReqDto(
                        feedback_text = text,
                        context_summary = validationSummary(context),
                        feedback_history = entries,
                    ),
                )
                resp.is_valid
            } catch (e: CancellationException) {
                throw e
            } catch (_: Exception) {
                true
            }
        } else {
            null
        }

        // A whitespace-only itemId such as "  " trims to empty and becomes null, so the item is
        // then identified by its index instead.
        val stableItemId = context.itemId?.trim()?.takeIf { it.isNotEmpty() }
        // The upload init request carries itemIndex only when there is no stable id. The submit
        // request below always sends itemIndex.
        val indexForUpload = if (stableItemId == null) context.itemIndex else null

        val initResp = agentApi.getContextUploadUrl(
            ContextUploadInitReqDto(
                serialNo = context.serialNo,
                stepId = context.stepId,
                itemId = stableItemId,
                itemIndex = indexForUpload,
            ),
        )
        // The code returns early here, so nothing is uploaded or submitted when the init call
        // fails or returns no data.
        if (!initResp.isSuccess) {
            return Result.failure(
                AppError.Server(initResp.code.toString(), initResp.message ?: "Init upload failed"),
            )
        }
        val initData = initResp.data
            ?: return Result.failure(AppError.Server(initResp.code.toString(), "Empty upload init"))

        val hasChain = context.contextChain.isNotEmpty()
        // The upload still happens with an empty chain, sending "{}", but contextSchemaVersion is then
        // left null.
        val json = if (hasChain) {
            buildContextSnapshot(context, feedbackType, text).toString()
        } else {
            "{}"
        }
        val body = json.toByteArray(Charsets.UTF_8)
        val putReqBuilder = Request.Builder()
            .url(initData.uploadUrl)
        // Headers supplied by the backend are copied onto the PUT. header() replaces any earlier
        // value for the same name.
        initData.uploadHeaders?.forEach { (k, v) ->
            putReqBuilder.header(k, v)
        }
        val putReq = putReqBuilder
            .put(body.toRequestBody("application/json".toMediaType()))
            .build()
        val putCall = okHttpClient.newCall(putReq)
        // Inside the inline use block, return exits submitFeedback, and the response is still
        // closed. Only 200 and 204 count as a successful upload.
        putCall.executePut().use { putResp ->
            val code = putResp.code
            if (code != 200 && code != 204) {
                return Result.failure(AppError.Network("PUT context failed: HTTP $code"))
            }
        }

        // A blank objectKey becomes null, which also clears contextSchemaVersion.
        val objectKey = initData.objectKey.trim().takeIf { it.isNotEmpty() }
        val reason = if (!feedbackType && !text.isNullOrEmpty()) text else null
        // Example: a non-empty chain with objectKey "ctx/abc" gives schema version 1. A non-empty
        // chain with a blank key, or an empty chain with any key, gives null.
        val hasExt = hasChain && objectKey != null
        val api = agentApi.submitFeedback(
            SubmitFeedbackReqDto(
                serialNo = context.serialNo,
                agentName = context.agentName,
                stepId = context.stepId,
                stepTaskName = context.stepTaskName,
                itemId = stableItemId,
                itemIndex = context.itemIndex,
                feedbackType = if (feedbackType) 1 else 0,
                feedbackReason = reason,
                feedbackValid = isValid,
                contextObjectKey = objectKey,
                contextSchemaVersion = if (hasExt) 1 else null,
            ),
        )
        // A successful HTTP envelope alone is not enough: the data flag must be exactly true.
        if (!api.isSuccess || api.data != true) {
            return Result.failure(
                AppError.Server(api.code.toString(), api.message ?: "Feedback was not accepted"),
            )
        }

        // The coroutine is checked before and after switching to IO, so a cancelled caller never
        // records local state for feedback the server accepted.
        currentCoroutineContext().ensureActive()
        withContext(Dispatchers.IO) {
            currentCoroutineContext().ensureActive()
            stateStore.recordSuccess(
                threadId = context.serialNo,
                itemId = FeedbackStateKey.itemId(context),
                selection = FeedbackSelection.fromBoolean(feedbackType),
                historyEntry = if (!feedbackType && !text.isNullOrEmpty()) {
                    FeedbackHistoryEntry(text, historySummary(context))
                } else {
                    null
                },
            )
        }
        Result.success(Unit)
    } catch (e: CancellationException) {
        throw e
    } catch (e: AppError) {
        Result.failure(e)
    } catch (e: IOException) {
        Result.failure(AppError.Network(e.message ?: "Network error"))
    } catch (e: Exception) {
        Result.failure(AppError.Unknown(e.message ?: "Unknown error"))
    } }

    /**
     * Builds the uploaded snapshot. Source fields identify the step and item, the lowest-level
     * layer becomes itemContext, and the remaining layers follow in upstreamContext.
     */
    private fun buildContextSnapshot(
        context: FeedbackContext,
        feedbackType: Boolean,
        text: String?,
    ): JsonElement = buildJsonObject {
        put("schemaVersion", CONTEXT_SCHEMA_VERSION)
        put("snapshotType", "agent_feedback_context")
        put("generatedAt", System.currentTimeMillis())
        put(
            "source",
            buildJsonObject {
                put("serialNo", context.serialNo)
                put("stepId", context.stepId)
                put("stepTaskName", context.stepTaskName)
                // This uses the same trim-and-drop-empty rule as stableItemId, so the snapshot and
                // the request agree on the item id.
                context.itemId?.trim()?.takeIf { it.isNotEmpty() }?.let { put("itemId", it) }
                put("itemIndex", context.itemIndex)
                put("feedbackType", if (feedbackType) 1 else 0)
            },
        )
        // Layers are sorted by ascending level. Example: levels [2, 0, 1] give itemContext level 0
        // and upstreamContext [level 1, level 2].
        val layers = context.contextChain.sortedBy { it.level }
        layers.firstOrNull()?.let { put("itemContext", it.toSnapshotJson()) }
        putJsonArray("upstreamContext") {
            layers.drop(1).forEach { add(it.toSnapshotJson()) }
        }
        put(
            "ext",
            buildJsonObject {
                // A null agentName is written as an empty string, so the key is always present.
                put("agentName", context.agentName ?: "")
                text?.takeIf { it.isNotEmpty() }?.let { put("feedbackText", it) }
            },
        )
    }

    private fun FeedbackContextLayer.toSnapshotJson(): JsonElement = buildJsonObject {
        put("level", level)
        put("stepId", stepId)
        put("stepTaskName", stepTaskName)
        put("contentType", contentType)
        contentUrl?.takeIf { it.isNotBlank() }?.let { put("contentUrl", it) }
        // The summary is embedded as structured JSON when it parses. Otherwise it is embedded as a
        // raw string, so text like "plain text" becomes a JSON string while "{\"a\":1}" becomes an
        // object.
        val summaryJson = runCatching {
            Json.parseToJsonElement(contentSummaryJson)
        }.getOrNull()
        put("summary", summaryJson ?: JsonPrimitive(contentSummaryJson))
    }

    private fun validationSummary(context: FeedbackContext): String? {
        // This takes the first layer with level 0 in chain order, without sorting. With no such
        // layer, validation sends a null summary.
        val top = context.contextChain.firstOrNull { it.level == 0 } ?: return null
        // The prompt is used only when the summary is a JSON object whose "prompt" is a non-empty
        // string, and it is cut to 150 characters. Any parse or shape failure just drops the
        // prompt line.
        val promptHint = runCatching {
            val root = Json.parseToJsonElement(top.contentSummaryJson)
            (root.jsonObject["prompt"] as? JsonPrimitive)?.takeIf { it.isString }?.content
                ?.takeIf { it.isNotEmpty() }
                ?.take(150)
        }.getOrNull()
        // Example result: "Step: Draft; Type: text; Prompt: Write a haiku".
        return buildList {
            add("Step: ${top.stepTaskName}")
            add("Type: ${top.contentType}")
            promptHint?.let { add("Prompt: $it") }
        }.joinToString("; ")
    }

    /**
     * This is a shorter, comma-separated form without the prompt, and it is stored with each
     * history entry.
     */
    private fun historySummary(context: FeedbackContext): String? {
        val top = context.contextChain.firstOrNull { it.level == 0 } ?: return null
        return "Step: ${top.stepTaskName}, Type: ${top.contentType}"
    }

    /**
     * Wraps the blocking execute() on the IO dispatcher so that coroutine cancellation cancels the
     * underlying HTTP call.
     */
    private suspend fun Call.executePut(): Response =
        withContext(Dispatchers.IO) {
            suspendCancellableCoroutine { cont ->
                cont.invokeOnCancellation {
                    // Cancelling the call makes execute() fail with an IOException. That exception
                    // is then ignored because the continuation is no longer active.
                    cancel()
                }
                try {
                    val response = execute()
                    if (cont.isActive) {
                        cont.resume(response)
                    } else {
                        // If cancellation arrived after the response came back, the response is
                        // closed here because no caller will ever receive it.
                        response.close()
                    }
                } catch (e: IOException) {
                    if (cont.isActive) {
                        cont.resumeWithException(e)
                    }
                }
            }
        }

    private companion object {
        const val CONTEXT_SCHEMA_VERSION = 1
    }
}
