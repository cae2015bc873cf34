package com.jalderel.ai.cpsm.adapter

import java.io.File
import java.io.IOException
import java.net.SocketTimeoutException
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * one-shot fetch operation: builds the request, guards against empty bodies,
 * writes the temp file.
 *
 * side effect: creates a temp file under [tmpDir] that is left for the caller
 * on success; on failure the temp file is cleaned up.
 */
internal class FetchBody(
    private val httpClient: OkHttpClient,
    private val tmpDir: File,
    private val url: String,
) {

    /**
     * executes the fetch. blocks the calling thread until the response
     * is fully written to disk or an error occurs.
     */
    @Suppress("ReturnCount")
    fun run(): Result<Asset> {
        // Combining the url hash with nanoTime gives repeated fetches of the same url distinct
        // temp files.
        val tmpFile = File(
            tmpDir,
            "fetch-${url.hashCode()}-${System.nanoTime()}.tmp",
        )
        return try {
            httpClient.newCall(Request.Builder().url(url).build()).execute().use { response ->
                if (!response.isSuccessful) {
                    // A non-2xx response returns before any file is written, so there is nothing
                    // to delete.
                    return@use Result.failure(FetchException.Network("HTTP ${response.code}"))
                }
                val body = response.body
                if (body == null) {
                    return@use Result.failure(FetchException.Decode("empty body"))
                }
                body.byteStream().use { input ->
                    tmpFile.outputStream().use { output ->
                        input.copyTo(output)
                    }
                }
                // An empty stream still creates the file, so zero length is checked and treated as
                // a decode failure.
                if (!tmpFile.exists() || tmpFile.length() == 0L) {
                    tmpFile.delete()
                    return@use Result.failure(FetchException.Decode("zero bytes"))
                }
                // On success the temp file is kept, and the caller owns its cleanup.
                Result.success(Asset(url, tmpFile.absolutePath, tmpFile.length()))
            }
        } catch (e: SocketTimeoutException) {
            tmpFile.delete()
            Result.failure(FetchException.Timeout)
        } catch (e: IOException) {
            tmpFile.delete()
            Result.failure(FetchException.Network(e.message ?: "io"))
        } catch (e: Exception) {
            tmpFile.delete()
            Result.failure(FetchException.Unknown(e.message ?: "unknown"))
        }
    }
}
