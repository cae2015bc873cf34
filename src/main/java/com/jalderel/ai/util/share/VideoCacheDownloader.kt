/*
 * Downloads a video URL into an app cache folder and returns a FileProvider URI for sharing, or
 * null on failure. The file name is the MD5 hex of the URL plus .mp4, so the same URL reuses the
 * cached copy. New data streams into a .tmp file, which trimCache skips, and is renamed into place
 * only when complete. trimCache then runs over the folder.
 */
package com.jalderel.ai.util.share

import android.content.Context
import android.net.Uri
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import java.util.concurrent.CancellationException

private const val SHARE_VIDEO_CACHE_DIR = "share-video"
/**
 * This is 512 × 1024 × 1024 bytes, checked against both the declared length and the bytes actually
 * written.
 */
private const val MAX_SINGLE_FILE_BYTES = 536_870_912L

internal class VideoCacheDownloader(
    private val context: Context,
    private val videoUrl: String,
) {

    suspend fun download(): Uri? {
        if (videoUrl.isBlank()) return null

        val cacheDir = File(context.cacheDir, SHARE_VIDEO_CACHE_DIR).apply { mkdirs() }
        // 缓存文件名为视频地址的 MD5 十六进制串
        val cacheFile = File(
            cacheDir,
            "${MessageDigest.getInstance("MD5").digest(videoUrl.toByteArray(Charsets.UTF_8)).joinToString("") { "%02x".format(it) }}.mp4",
        )

        if (cacheFile.exists() && cacheFile.length() > 0) {
            // Refreshing the time puts this file last in trimCache's oldest-first deletion.
            cacheFile.setLastModified(System.currentTimeMillis())
            return getShareUri(context, cacheFile)
        }

        val tmpFile = File(cacheDir, "${cacheFile.name}.tmp")
        var connection: HttpURLConnection? = null

        return try {
            connection = (URL(videoUrl).openConnection() as HttpURLConnection).apply {
                connectTimeout = 30_000
                readTimeout = 60_000
                requestMethod = "GET"
                instanceFollowRedirects = true
            }

            val responseCode = connection.responseCode
            if (responseCode !in 200..299) return null

            val contentLength = connection.contentLengthLong
            // An unknown length is -1 and passes this check, so the read loop enforces the limit
            // instead.
            if (contentLength > MAX_SINGLE_FILE_BYTES) return null // 单文件超 512 MB 直接拒绝

            var downloaded: Long
            connection.inputStream.use { inputStream ->
                FileOutputStream(tmpFile).use { outputStream ->
                    val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                    downloaded = 0L
                    while (true) {
                        val read = inputStream.read(buffer)
                        if (read < 0) break
                        outputStream.write(buffer, 0, read)
                        downloaded += read
                        // The loop stops after the buffer that crosses the limit, so the temp file
                        // can go over it by up to one buffer before it is deleted.
                        if (downloaded > MAX_SINGLE_FILE_BYTES) break // 实际写入超限也停止
                    }
                }
            }

            if (downloaded > MAX_SINGLE_FILE_BYTES) {
                tmpFile.delete()
                return null
            }

            if (!tmpFile.renameTo(cacheFile)) {
                tmpFile.delete()
                return null
            }

            trimCache(cacheDir)
            getShareUri(context, cacheFile)
        } catch (e: CancellationException) {
            tmpFile.delete()
            throw e
        } catch (e: IOException) {
            tmpFile.delete()
            null
        } catch (e: RuntimeException) {
            tmpFile.delete()
            null
        } finally {
            // This runs on every path, including the early returns.
            connection?.disconnect()
        }
    }
}
