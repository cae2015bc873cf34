/*
 * Keeps photo-karaoke state for BriviRen in one private SharedPreferences file, with separate
 * entries per flowUuid for a pending create request, a task and a final video URL. Pending records
 * and tasks are turned into JSON strings by matching encode/decode pairs, and results are stored
 * as plain strings. savePending also copies the record into one shared "last" slot, so it can be
 * found without knowing its flow id. Every write uses apply(), so later reads in the same process
 * see the change at once while the disk write happens in the background.
 */
package com.jalderel.ai.adapter.briviren

import android.content.Context
import android.content.SharedPreferences
import com.jalderel.ai.spec.briviren.BriviRenFeature
import com.jalderel.ai.spec.briviren.BriviRenGenerationMode
import com.jalderel.ai.spec.briviren.BriviRenLocalStore
import com.jalderel.ai.spec.briviren.BriviRenPendingCreate
import com.jalderel.ai.spec.briviren.BriviRenTask
import com.jalderel.ai.spec.briviren.BriviRenTaskProgress
import com.jalderel.ai.spec.briviren.BriviRenTaskRequest
import com.jalderel.ai.spec.briviren.BriviRenTaskStatus
import org.json.JSONArray
import org.json.JSONObject

class SharedPreferencesBriviRenStore(context: Context) : BriviRenLocalStore {
    /**
     * The three per-flow key families and LAST_PENDING all live in this one file and are told
     * apart only by their key prefix.
     */
    private val prefs: SharedPreferences = context.getSharedPreferences("photo_karaoke_tasks", Context.MODE_PRIVATE)

    /**
     * Returns whatever savePending wrote most recently, for any flow. Returns null if the slot was
     * cleared, never written, or fails to decode.
     */
    override fun loadLastPending(): BriviRenPendingCreate? =
        prefs.getString(LAST_PENDING, null)?.let(::decodePending)

    /**
     * Only the shared slot is removed. The per-flow copy written by savePending can still be read
     * through loadPending.
     */
    override fun clearLastPending() {
        prefs.edit().remove(LAST_PENDING).apply()
    }

    override fun loadPending(flowUuid: String): BriviRenPendingCreate? =
        prefs.getString(pendingKey(flowUuid), null)?.let(::decodePending)

    /**
     * Both keys go through one editor and one apply, so they change together. The record is
     * encoded twice, which gives two equal strings.
     */
    override fun savePending(record: BriviRenPendingCreate) {
        prefs.edit()
            .putString(pendingKey(record.flowUuid), encodePending(record))
            .putString(LAST_PENDING, encodePending(record))
            .apply()
    }

    /**
     * Returns the string saveResult stored. No JSON is involved.
     */
    override fun loadResult(flowUuid: String): String? =
        prefs.getString(resultKey(flowUuid), null)

    override fun loadTask(flowUuid: String): BriviRenTask? =
        prefs.getString(taskKey(flowUuid), null)?.let(::decodeTask)

    /**
     * Overwrites any earlier task for the same flowUuid, so each flow has one task slot.
     */
    override fun saveTask(task: BriviRenTask) {
        prefs.edit().putString(taskKey(task.flowUuid), encodeTask(task)).apply()
    }

    override fun saveResult(flowUuid: String, videoUrl: String) {
        prefs.edit().putString(resultKey(flowUuid), videoUrl).apply()
    }

    /**
     * runCatching turns any failure into null, whether it is malformed JSON, a missing required
     * key, or an enum name that valueOf rejects. A corrupt entry therefore reads the same as an
     * absent one.
     */
    private fun decodePending(raw: String): BriviRenPendingCreate? = runCatching {
        val data = JSONObject(raw)
        val request = data.getJSONObject("request")
        val imageArray = request.optJSONArray("imageUrls")
        // A missing imageUrls array becomes an empty list, not null.
        val imageUrls = imageArray?.let { array ->
            (0 until array.length()).map { index -> array.getString(index) }
        }.orEmpty()
        BriviRenPendingCreate(
            flowUuid = data.getString("flowUuid"),
            sessionId = data.optLong("sessionId"),
            errorMessage = data.optString("errorMessage").takeIf { it.isNotBlank() },
            request = BriviRenTaskRequest(
                flowUuid = request.getString("flowUuid"),
                runId = request.getString("runId"),
                generationMode = BriviRenGenerationMode.valueOf(request.getString("generationMode")),
                feature = BriviRenFeature.valueOf(request.getString("feature")),
                userId = request.takeUnless { it.isNull("userId") }?.optLong("userId"),
                musicId = request.getLong("musicId"),
                imageUrl = request.optString("imageUrl").takeIf { it.isNotBlank() },
                imageUrls = imageUrls,
                secondaryImageUrl = request.optString("secondaryImageUrl").takeIf { it.isNotBlank() },
                audioUrl = request.getString("audioUrl"),
                audioStartSeconds = request.getDouble("audioStartSeconds"),
                durationSeconds = request.getDouble("durationSeconds"),
                scenePresetId = request.getString("scenePresetId"),
                scenePrompt = request.getString("scenePrompt"),
                scenePromptSource = request.getString("scenePromptSource"),
                aspectRatio = request.getString("aspectRatio"),
                resolution = request.getString("resolution"),
                removeWatermark = request.getBoolean("removeWatermark"),
                enablePublic = request.getBoolean("enablePublic"),
                idempotencyKey = request.getString("idempotencyKey"),
            ),
        )
    }.getOrNull()

    /**
     * Key names here must match decodePending exactly, so adding a field means editing both
     * functions. Null values are left out of the JSON instead of being stored.
     */
    private fun encodePending(record: BriviRenPendingCreate): String = JSONObject().apply {
        put("flowUuid", record.flowUuid)
        put("sessionId", record.sessionId)
        put("errorMessage", record.errorMessage)
        put("request", JSONObject().apply {
            val request = record.request
            put("flowUuid", request.flowUuid)
            put("runId", request.runId)
            put("generationMode", request.generationMode.name)
            put("feature", request.feature.name)
            put("userId", request.userId)
            put("musicId", request.musicId)
            put("imageUrl", request.imageUrl)
            // The URLs are written in list order and read back by index in the same order.
            put("imageUrls", JSONArray(request.imageUrls))
            put("secondaryImageUrl", request.secondaryImageUrl)
            put("audioUrl", request.audioUrl)
            put("audioStartSeconds", request.audioStartSeconds)
            put("durationSeconds", request.durationSeconds)
            put("scenePresetId", request.scenePresetId)
            put("scenePrompt", request.scenePrompt)
            put("scenePromptSource", request.scenePromptSource)
            put("aspectRatio", request.aspectRatio)
            put("resolution", request.resolution)
            put("removeWatermark", request.removeWatermark)
            put("enablePublic", request.enablePublic)
            put("idempotencyKey", request.idempotencyKey)
        })
    }.toString()

    /**
     * For example, flow "abc" gives "photo-karaoke-pending:abc".
     */
    private fun pendingKey(flowUuid: String) = "photo-karaoke-pending:$flowUuid"
    private fun resultKey(flowUuid: String) = "photo-karaoke-result:$flowUuid"
    private fun taskKey(flowUuid: String) = "photo-karaoke-task:$flowUuid"

    /**
     * Only taskId and flowUuid are read with getString, so only they can make decoding fail by
     * being absent. The other fields fall back to defaults or null, except enum names, which still
     * throw on an unknown value.
     */
    private fun decodeTask(raw: String): BriviRenTask? = runCatching {
        val data = JSONObject(raw)
        BriviRenTask(
            taskId = data.getString("taskId"),
            flowUuid = data.getString("flowUuid"),
            runId = data.optString("runId"),
            currentRunId = data.optString("currentRunId").takeIf { it.isNotBlank() },
            status = BriviRenTaskStatus.valueOf(data.optString("status", "QUEUED")),
            stage = data.optString("stage").takeIf { it.isNotBlank() },
            message = data.optString("message").takeIf { it.isNotBlank() },
            attempt = data.optInt("attempt"),
            estimatedCredits = data.optInt("estimatedCredits").takeIf { data.has("estimatedCredits") && !data.isNull("estimatedCredits") },
            generationMode = data.optString("generationMode").takeIf { it.isNotBlank() }?.let { BriviRenGenerationMode.valueOf(it) },
            progress = BriviRenTaskProgress(
                sourceTotal = data.optInt("sourceTotal"),
                sourceCompleted = data.optInt("sourceCompleted"),
                lipSyncTotal = data.optInt("lipSyncTotal"),
                lipSyncCompleted = data.optInt("lipSyncCompleted"),
            ),
            imageUrls = data.optJSONArray("imageUrls")?.let { array ->
                (0 until array.length()).map(array::getString)
            }.orEmpty(),
            audioUrl = data.optString("audioUrl").takeIf { it.isNotBlank() },
            finalVideoUrl = data.optString("finalVideoUrl").takeIf { it.isNotBlank() },
            // Not persisted; always restored as null.
            null,
            title = data.optString("title").takeIf { it.isNotBlank() },
            musicName = data.optString("musicName").takeIf { it.isNotBlank() },
            musicArtist = data.optString("musicArtist").takeIf { it.isNotBlank() },
            durationLabel = data.optString("durationLabel").takeIf { it.isNotBlank() },
            sceneLabel = data.optString("sceneLabel").takeIf { it.isNotBlank() },
            resolutionLabel = data.optString("resolutionLabel").takeIf { it.isNotBlank() },
            aspectRatio = data.optString("aspectRatio").takeIf { it.isNotBlank() },
            coverUrl = data.optString("coverUrl").takeIf { it.isNotBlank() },
            feature = data.optString("feature").takeIf { it.isNotBlank() }?.let { BriviRenFeature.valueOf(it) },
        )
    }.getOrNull()

    /**
     * This mirrors decodeTask, with progress flattened into four top-level keys. The constructor
     * argument that decodeTask restores as null has no key here.
     */
    private fun encodeTask(task: BriviRenTask): String = JSONObject().apply {
        put("taskId", task.taskId)
        put("flowUuid", task.flowUuid)
        put("runId", task.runId)
        put("currentRunId", task.currentRunId)
        put("status", task.status.name)
        put("stage", task.stage)
        put("message", task.message)
        put("attempt", task.attempt)
        // A null estimatedCredits removes the key. That absence is what decodeTask's has/isNull
        // check turns back into null.
        put("estimatedCredits", task.estimatedCredits)
        put("generationMode", task.generationMode?.name)
        put("feature", task.feature?.name)
        put("finalVideoUrl", task.finalVideoUrl)
        put("audioUrl", task.audioUrl)
        // A copy of the task's image list in order. decodeTask reads it back with optJSONArray.
        put("imageUrls", JSONArray(task.imageUrls))
        put("sourceTotal", task.progress.sourceTotal)
        put("sourceCompleted", task.progress.sourceCompleted)
        put("lipSyncTotal", task.progress.lipSyncTotal)
        put("lipSyncCompleted", task.progress.lipSyncCompleted)
        put("title", task.title)
        put("musicName", task.musicName)
        put("musicArtist", task.musicArtist)
        put("durationLabel", task.durationLabel)
        put("sceneLabel", task.sceneLabel)
        put("resolutionLabel", task.resolutionLabel)
        put("aspectRatio", task.aspectRatio)
        put("coverUrl", task.coverUrl)
    }.toString()

    private companion object {
        // The fixed key of the shared slot that savePending fills and clearLastPending removes.
        const val LAST_PENDING = "photo-karaoke-pending:last"
    }
}
