/*
 * Reports, on the IO dispatcher, whether resolveStagedFile finds a file for the path; a null
 * result gives false.
 */
package com.jalderel.ai.ui.widgets.music

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class FileExistsCoroutine(
    private val staging: MusicStaging,
    private val filePath: String,
) {
    suspend fun run(): Boolean = withContext(Dispatchers.IO) {
        resolveStagedFile(staging, filePath) != null
    }
}
