/*
 * On the IO dispatcher, creates the parent directories of the file that resolveStagedFile returns,
 * and does nothing when it returns null.
 */
package com.jalderel.ai.ui.widgets.music

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class CreateParentDirsCoroutine(private val staging: MusicStaging, private val filePath: String) {
    suspend fun run() {
        withContext(Dispatchers.IO) {
            resolveStagedFile(staging, filePath)?.parentFile?.mkdirs()
        }
    }
}
