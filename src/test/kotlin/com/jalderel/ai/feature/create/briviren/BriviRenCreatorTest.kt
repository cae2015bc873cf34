/*
 * Checks that BriviRenCreator turns a filled photo karaoke draft into a server session and task.
 * Every collaborator is replaced here: a recording server, an upload service that fails on any
 * call, an authorization that always succeeds, and a real SharedPreferences task store. The tests
 * cover the credit check before any call, reuse of the session and run id when retrying after a
 * failed task, the locally saved task, and BriviRenImageUploader uploading a local photo from a
 * temporary cache copy.
 */
package com.jalderel.ai.feature.create.briviren

import com.jalderel.ai.adapter.briviren.SharedPreferencesBriviRenStore
import com.jalderel.ai.feature.create.workspace.BriviRenImage
import com.jalderel.ai.feature.create.workspace.BriviRenScene
import com.jalderel.ai.feature.create.workspace.CreateWorkspaceState
import com.jalderel.ai.feature.create.workspace.CreateWorkspaceStore
import com.jalderel.ai.spec.briviren.BriviRenCapabilities
import com.jalderel.ai.spec.briviren.BriviRenImageInput
import com.jalderel.ai.spec.briviren.BriviRenRecoveredParams
import com.jalderel.ai.spec.briviren.BriviRenService
import com.jalderel.ai.spec.briviren.BriviRenSessionRequest
import com.jalderel.ai.spec.briviren.BriviRenSessionResult
import com.jalderel.ai.spec.briviren.BriviRenTask
import com.jalderel.ai.spec.briviren.BriviRenTaskProgress
import com.jalderel.ai.spec.briviren.BriviRenTaskRequest
import com.jalderel.ai.spec.briviren.BriviRenTaskStatus
import com.jalderel.ai.spec.fast.create.FastCreateAuthorizationService
import com.jalderel.ai.spec.fast.create.FastCreateAuthorizationStatus
import com.jalderel.ai.spec.upload.PlatformVideo
import com.jalderel.ai.spec.upload.UploadProgress
import com.jalderel.ai.spec.upload.UploadRequest
import com.jalderel.ai.spec.upload.UploadService
import com.jalderel.ai.ui.widgets.music.MusicItem
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class BriviRenCreatorTest {
    /** Records the server calls; the first createTask can be told to fail. */
    private class Server : BriviRenService {
        /**
         * Every request is kept in order, so tests can compare the first and second task or
         * session.
         */
        val sessions = ArrayList<BriviRenSessionRequest>()
        val tasks = ArrayList<BriviRenTaskRequest>()
        /**
         * A one-shot switch: it makes only the next createTask fail.
         */
        var failNextTask = false
        override suspend fun getCapabilities(): Result<BriviRenCapabilities> = Result.success(BriviRenCapabilities.originalOnly)
        override suspend fun createSession(request: BriviRenSessionRequest): Result<BriviRenSessionResult> {
            sessions += request
            // Ids count up from 1, so the first session's flow UUID is "flow-1".
            return Result.success(BriviRenSessionResult(id = sessions.size.toLong(), flowUuid = "flow-${sessions.size}"))
        }
        override suspend fun updateSessionTitle(sessionId: Long, title: String): Result<Unit> = Result.success(Unit)
        override suspend fun getSessionParams(flowUuid: String): Result<BriviRenRecoveredParams?> = Result.success(null)
        override suspend fun createTask(request: BriviRenTaskRequest): Result<BriviRenTask> {
            tasks += request
            if (failNextTask) {
                // The switch resets before failing, so the following createTask succeeds.
                failNextTask = false
                return Result.failure(IllegalStateException("queue busy"))
            }
            // A queued task that echoes the request's flow, run, mode and media back.
            return Result.success(
                BriviRenTask(
                    taskId = "t${tasks.size}", flowUuid = request.flowUuid, runId = request.runId, currentRunId = null,
                    status = BriviRenTaskStatus.QUEUED, stage = null, message = null, attempt = 1, estimatedCredits = null,
                    generationMode = request.generationMode, progress = BriviRenTaskProgress(), imageUrls = request.imageUrls,
                    audioUrl = request.audioUrl, finalVideoUrl = null, error = null,
                ),
            )
        }
        override suspend fun retryTask(taskId: String): Result<BriviRenTask> = Result.failure(UnsupportedOperationException())
        override suspend fun getTaskByFlow(flowUuid: String): Result<BriviRenTask?> = Result.success(null)
        override suspend fun getTask(taskId: String): Result<BriviRenTask> = Result.failure(UnsupportedOperationException())
    }

    /** No upload may happen: the photos in these drafts are already online. */
    private class NoUploads : UploadService {
        /**
         * Each call throws, so any upload attempt by the creator fails the test.
         */
        override suspend fun getSignedUrl(fileKey: String): String = error("unexpected")
        override fun upload(request: UploadRequest): Flow<UploadProgress> = error("unexpected upload")
        override suspend fun createPlatformVideo(videoUrl: String, platform: String, durationMs: Long, name: String): Result<Long> = error("unexpected")
        override suspend fun getPlatformVideo(id: Long): Result<PlatformVideo> = error("unexpected")
        override fun cancel(taskId: String) = Unit
    }

    /**
     * Authorization requests always succeed, and confirmation always returns true.
     */
    private object Authorized : FastCreateAuthorizationService {
        override suspend fun getStatus(modelId: Int) = Result.success(FastCreateAuthorizationStatus("", "", true, false, ""))
        override suspend fun confirm(modelId: Int, source: String) = Result.success(true)
    }

    private val server = Server()
    private val context = RuntimeEnvironment.getApplication()
    /**
     * The creator's real local store, read back in the assertions.
     */
    private val localStore = SharedPreferencesBriviRenStore(context)
    private val creator = BriviRenCreator(server, localStore, BriviRenImageUploader(context, NoUploads()), Authorized)

    /**
     * A signed-in draft with song 42 lasting 20 s and no trim range. Its one photo already has the
     * same remote URL, and a non-custom studio scene is set; only credits vary.
     */
    private fun draft(credits: Int): CreateWorkspaceState {
        val start = CreateWorkspaceStore().state.value
        return start.copy(
            music = MusicItem("42", "Song", "Singer", "https://cdn.example/song.mp3", 20_000L),
            musicTrimRange = null,
            credits = credits,
            isLoggedIn = true,
            briviRen = start.briviRen.copy(
                images = listOf(BriviRenImage("https://img.example/me.jpg", "image/jpeg", 1L, 720, 1280, "https://img.example/me.jpg", false)),
                scene = BriviRenScene("studio", "Studio", "", customFlag = false),
            ),
        )
    }

    @Test
    fun tooFewCreditsStopsBeforeAnythingIsSent() = runBlocking {
        // With 0 credits, creation fails with InsufficientCredits before any session or task
        // request is made.
        val result = creator.create(draft(credits = 0))
        assertTrue(result.exceptionOrNull() is InsufficientCredits)
        assertTrue(server.sessions.isEmpty() && server.tasks.isEmpty())
    }

    @Test
    fun createsSessionAndTaskAndAFailedTaskIsRetriedOnTheSameSessionAndRun() = runBlocking {
        // The first task request fails, leaving a created session and no task.
        server.failNextTask = true
        val failed = creator.create(draft(credits = 10_000))
        assertEquals("queue busy", failed.exceptionOrNull()?.message)
        // The song id "42" reaches the session request as the number 42.
        assertEquals(42L, server.sessions.single().musicId)
        assertEquals(listOf("https://img.example/me.jpg"), server.sessions.single().personaImgUrls)

        // The identical draft retried goes through, on the session from the failed attempt.
        val again = creator.create(draft(credits = 10_000))
        assertEquals(FlowSuccess("flow-1"), again.getOrThrow())
        // Same inputs after a failed task: no new session, and the task carries the first run id.
        assertEquals(1, server.sessions.size)
        assertEquals(server.tasks[0].runId, server.tasks[1].runId)
        // The retried task's idempotency key equals the session's flow UUID.
        assertEquals("flow-1", server.tasks[1].idempotencyKey)
        // After a successful task, the local store keeps it under the flow UUID, with the queued
        // status and the song's name.
        assertEquals(BriviRenTaskStatus.QUEUED, localStore.loadTask("flow-1")?.status)
        assertEquals("Song", localStore.loadTask("flow-1")?.musicName)
    }

    @Test
    fun aLocalPhotoIsUploadedAndItsCacheCopyIsRemoved() = runBlocking {
        // A local 64-byte file in the files directory, so the uploader has to upload it.
        val photo = java.io.File(context.filesDir, "me.png").apply { writeBytes(ByteArray(64) { it.toByte() }) }
        val sent = ArrayList<UploadRequest>()
        // Delegation to NoUploads keeps every other call failing; only upload is overridden.
        val uploads = object : UploadService by NoUploads() {
            override fun upload(request: UploadRequest): Flow<UploadProgress> {
                sent += request
                // The copy exists while the upload runs.
                assertTrue(java.io.File(request.filePath).isFile)
                // Progress comes before completion; the uploader's result is the URL in Completed.
                return flowOf(UploadProgress.Uploading(50), UploadProgress.Completed("https://cdn.example/me.png"))
            }
        }
        // "photos/" is the key prefix, and every file key must start with it.
        val url = BriviRenImageUploader(context, uploads).uploadImage(
            BriviRenImageInput(android.net.Uri.fromFile(photo).toString(), mimeType = "image/png"), "photos/",
        )
        assertEquals("https://cdn.example/me.png", url.getOrThrow())
        assertTrue(sent.single().fileKey.startsWith("photos/"))
        // Each upload copies the photo into the cache; once it is done the copy is gone.
        assertEquals(emptyList<String>(), context.cacheDir.list().orEmpty().filter { it.startsWith("photo-karaoke-") })
    }
}
