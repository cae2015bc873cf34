package com.jalderel.ai.cpsm.adapter

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import java.io.File

/**
 * downloads a remote URL into a local temp file.
 *
 * the download runs on [Dispatchers.IO] to avoid blocking the caller thread.
 */
internal class AssetFetcher(
    private val httpClient: OkHttpClient,
    private val tmpDir: File,
) {
    init {
        // The directory is created once, at construction, so every later fetch can write into it.
        if (!tmpDir.exists()) tmpDir.mkdirs()
    }

    /**
     * fetches [url] into a fresh temp file under [tmpDir].
     *
     * suspension point: downloads happen on [Dispatchers.IO] so the caller
     * never blocks on I/O.
     *
     * @return [Result.success] with the local [Asset], or [Result.failure]
     *   with a [FetchException] subtype.
     */
    suspend fun fetch(url: String): Result<Asset> = withContext(Dispatchers.IO) {
        // Each call gets a fresh FetchBody, so concurrent fetches share no per-request state.
        FetchBody(httpClient = httpClient, tmpDir = tmpDir, url = url).run()
    }
}
