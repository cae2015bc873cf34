/*
 * Reads a media file's duration in seconds on the IO dispatcher by running DurationReader, keeping
 * the blocking metadata read off the caller's thread.
 */
package com.jalderel.ai.feature.create.fast.final_

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class DurationLoaderJob(
    private val manager: PreviewCacheManager,
    private val file: File,
) {

    suspend fun run(): Double? {
        return withContext(Dispatchers.IO) {
            DurationReader(file).read()
        }
    }
}
