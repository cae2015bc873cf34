/*
 * Implements uploads and platform-video calls on top of UploadApi and MusicApi. upload first asks
 * the server for a signed URL and a final static URL for the file key. It then PUTs the local file
 * to the signed URL through a separate long-timeout client, emitting percentage progress as it
 * goes. Finally it registers the result by content type: videos are created and polled until
 * ready, images finish at once, and all other types are saved as music and polled. API calls pass
 * through guarded and toResult, so network, server and unexpected errors reach callers as Result
 * failures carrying AppError.
 */
package com.jalderel.ai.adapter.upload.real

import com.jalderel.ai.network.api.dto.PlatformVideoDto
import com.jalderel.ai.spec.upload.PlatformVideo
import android.util.Log
import com.jalderel.ai.network.ApiResponse
import com.jalderel.ai.network.AppError
import com.jalderel.ai.network.api.UploadApi
import com.jalderel.ai.spec.upload.UploadProgress
import com.jalderel.ai.spec.upload.UploadRequest
import com.jalderel.ai.spec.upload.UploadService
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.Dispatchers
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import java.io.File
import java.io.IOException

/**
 * Arguments are passed by position, so their order has to match the PlatformVideo constructor's
 * parameter order.
 */
internal fun PlatformVideoDto.toDomain(): PlatformVideo = PlatformVideo(
    id,
    sn,
    platformValue,
    name,
    author,
    coverUrl,
    copyUrl,
    durationMs,
    status,
)

class RealUploadAdapter(
    private val api: UploadApi,
    private val musicApi: com.jalderel.ai.network.api.MusicApi,
) : UploadService {

    // 上传大文件（视频/音频）使用长读写超时的独立 client
    private val putHttpClient = OkHttpClient.Builder()
        .connectTimeout(15, java.util.concurrent.TimeUnit.SECONDS)
        .readTimeout(5, java.util.concurrent.TimeUnit.MINUTES)
        .writeTimeout(5, java.util.concurrent.TimeUnit.MINUTES)
        .build()

    // A successful response whose data is null still fails, as Server with the response code. An
    // unsuccessful response uses the server message, or "Request failed" when that is null.
    private fun <T> ApiResponse<T>.toResult(): Result<T> = if (isSuccess) {
        val data = data
        if (data != null) Result.success(data)
        else Result.failure(AppError.Server(code.toString(), "Empty response data"))
    } else Result.failure(AppError.Server(code.toString(), message ?: "Request failed"))

    // Sorts exceptions thrown by block: AppError passes through unchanged, IOException becomes
    // Network, and any other Exception becomes Unknown. Because the function is inline, block can
    // call suspend functions when the caller is suspending.
    private inline fun <T> guarded(block: () -> Result<T>): Result<T> = try {
        block()
    } catch (e: AppError) {
        Result.failure(e)
    } catch (e: IOException) {
        Result.failure(AppError.Network(e.message ?: "Network error"))
    } catch (e: Exception) {
        Result.failure(AppError.Unknown(e.message ?: "Unknown error"))
    }

    // Requests a signature for a single file and keeps only the first returned item. The result is
    // null when the list is empty.
    private suspend fun getSignItem(fileKey: String): Result<com.jalderel.ai.network.api.dto.UploadSignItemDto?> = guarded {
        // The name is the segment after the last slash, so "a/b/clip.mp4" gives "clip.mp4". A key
        // with no slash is used whole.
        val name = fileKey.substringAfterLast('/', fileKey)
        api.genUploadSignUrl(
            com.jalderel.ai.network.api.dto.UploadSignReqDto(
                listOf(com.jalderel.ai.network.api.dto.UploadSignItemReqDto(fileKey, name))
            )
        ).toResult().map { it.firstOrNull() }
    }

    // Waits 5 seconds before each of up to 60 lookups, about 5 minutes in all. A status of 9 or
    // more means ready and returns the URL, or an empty string if it is null. A negative status
    // throws. A failed lookup or an in-between status simply waits for the next round, and running
    // out of rounds throws a timeout.
    private suspend fun pollMusicStatus(musicId: Long): String {
        val maxAttempts = 60 // 5min / 5s
        repeat(maxAttempts) {
            kotlinx.coroutines.delay(5000)
            val info = guarded {
                musicApi.musicInfoV2(com.jalderel.ai.network.api.dto.MusicInfoReqDto(musicId)).toResult()
            }.getOrNull()
            if (info != null) {
                if (info.status >= 9) return info.url ?: ""
                if (info.status < 0) throw IllegalStateException("Music processing failed: status=${info.status}")
            }
        }
        throw IllegalStateException("Music upload poll timeout (5min)")
    }

    // Uses the same schedule and status rules as pollMusicStatus. It reads the video through
    // getPlatformVideo and returns copyUrl once ready.
    private suspend fun pollVideoStatus(videoId: Long): String {
        val maxAttempts = 60 // 5min / 5s
        repeat(maxAttempts) {
            kotlinx.coroutines.delay(5000)
            val video = getPlatformVideo(videoId).getOrNull()
            if (video != null) {
                if (video.status >= 9) return video.copyUrl ?: ""
                if (video.status < 0) throw IllegalStateException("Video processing failed: status=${video.status}")
            }
        }
        throw IllegalStateException("Video upload poll timeout (5min)")
    }

    private suspend fun saveMusicV3(copyUrl: String, name: String): Result<Long> = guarded {
        musicApi.saveMusicV3(com.jalderel.ai.network.api.dto.SaveMusicReqDto(copyUrl, name)).toResult()
    }

    // Returns an empty string rather than a failure when the sign request fails or returns no
    // item.
    override suspend fun getSignedUrl(fileKey: String): String =
        getSignItem(fileKey).getOrNull()?.signURL.orEmpty()

    // Uses channelFlow because the progress callback runs inside OkHttp's blocking write, not in a
    // coroutine, and must post with trySend. flowOn(Dispatchers.IO) keeps the blocking execute
    // call and the polling off the collector's dispatcher. Every path ends with exactly one
    // Completed or Failed, except cancellation.
    override fun upload(request: UploadRequest): Flow<UploadProgress> = channelFlow {
        try {
            val item = getSignItem(request.fileKey).getOrNull()
            val signUrl = item?.signURL.orEmpty()
            // A blank signed URL, including a failed sign request, emits Failed and ends the flow
            // before any file access.
            if (signUrl.isBlank()) { send(UploadProgress.Failed("getSignedUrl returned empty")); return@channelFlow }
            // error() throws here, and the outer catch turns it into Failed with the message
            // "upload finalStaticUrl blank".
            val finalStaticUrl = item?.finalStaticUrl.orEmpty().takeIf { it.isNotBlank() } ?: error("upload finalStaticUrl blank")

            // An unparsable content type falls back to a generic binary type. Only the media
            // header changes; the branch choice below still uses the raw string.
            val mediaType = request.contentType.toMediaTypeOrNull() ?: "application/octet-stream".toMediaType()
            val source = File(request.filePath)
            if (!source.exists()) {
                send(UploadProgress.Failed("file not found: ${request.filePath}"))
                return@channelFlow
            }
            val rawBody: RequestBody = source.asRequestBody(mediaType)
            // Remembers the last emitted percentage, so a callback that many small writes fire
            // repeatedly emits only when the integer value changes.
            var lastPct = -1
            val body = ProgressRequestBody(rawBody) { total, contentLength ->
                val pct = if (contentLength > 0) (total * 90 / contentLength).toInt() else 0
                if (pct != lastPct) { lastPct = pct; trySend(UploadProgress.Uploading(pct)) }
            }
            val httpRequest = Request.Builder().url(signUrl).put(body).build()
            send(UploadProgress.Uploading(0))
            // execute blocks until the whole body has been written and the response headers have
            // arrived. That is why this client gets 5-minute read and write timeouts.
            val resp = putHttpClient.newCall(httpRequest).execute()
            // use closes the response on both paths. Because use is inline, the return from inside
            // it still closes the response first.
            resp.use {
                if (!it.isSuccessful) {
                    Log.w("Upload", "PUT failed: HTTP ${it.code}")
                    send(UploadProgress.Failed("PUT failed: HTTP ${it.code}")); return@channelFlow
                }
            }
            // 90 marks the finished PUT. The video and music branches add 95 after their create or
            // save call succeeds.
            send(UploadProgress.Uploading(90))
            val regName = request.fileKey.substringAfterLast('/', request.fileKey)

            // 1. video/* → createPlatformVideo 拿 videoId → pollVideoStatus 轮询拿 copyUrl
            // 2. audio/* → saveMusicV3 拿 musicId → pollMusicStatus 轮询 status >= 9 为 ready
            // 3. image/* → 直接返回 finalStaticUrl（不走 save）
            // 4. 轮询失败统一 Failed
            val resultUrl: String
            val resultMusicId: Long?
            when {
                // Routes by prefix of the raw content type. For example, "video/mp4" goes to the
                // video branch, "image/png" returns at once, and "audio/mpeg" or any other type
                // goes to the music branch.
                request.contentType.startsWith("video/") -> {
                    // getOrThrow rethrows the AppError, which the outer catch reports as Failed.
                    // The platform is the fixed string "jalderel" and the duration is sent as 0.
                    val videoId = createPlatformVideo(finalStaticUrl, "jalderel", 0, regName).getOrThrow()
                    send(UploadProgress.Uploading(95))
                    resultUrl = pollVideoStatus(videoId)
                    resultMusicId = null
                }
                request.contentType.startsWith("image/") -> {
                    resultUrl = finalStaticUrl
                    resultMusicId = null
                }
                else -> {
                    // The returned music id is passed on in Completed alongside the ready URL.
                    val musicId = saveMusicV3(finalStaticUrl, regName).getOrThrow()
                    send(UploadProgress.Uploading(95))
                    resultUrl = pollMusicStatus(musicId)
                    resultMusicId = musicId
                }
            }
            send(UploadProgress.Completed(resultUrl, musicId = resultMusicId))
        } catch (ce: kotlinx.coroutines.CancellationException) {
            throw ce  // 必须 re-throw，否则 coroutine 取消语义破坏
        } catch (t: Throwable) {
            Log.e("Upload", "stream failed: ${t.message}", t)
            send(UploadProgress.Failed(t.message ?: "unknown"))
        }
    }.flowOn(Dispatchers.IO)

    override fun cancel(taskId: String) { }

    // On success the Result holds the server-assigned video id, which pollVideoStatus takes.
    override suspend fun createPlatformVideo(videoUrl: String, platform: String, durationMs: Long, name: String): Result<Long> =
        guarded { api.createPlatformVideo(com.jalderel.ai.network.api.dto.CreatePlatformVideoReqDto(videoUrl, platform, durationMs, name)).toResult() }

    override suspend fun getPlatformVideo(id: Long): Result<PlatformVideo> =
        guarded { api.getPlatformVideo(com.jalderel.ai.network.api.dto.GetPlatformVideoReqDto(id)).toResult().map { it.toDomain() } }
}
