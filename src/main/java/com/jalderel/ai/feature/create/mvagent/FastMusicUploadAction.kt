/*
 * Saves a local upload's file path to the view model's staging store. run requires the operation
 * to be a LocalUploadSource.
 */
package com.jalderel.ai.feature.create.mvagent

import com.jalderel.ai.ui.widgets.music.LocalUploadSource
import com.jalderel.ai.ui.widgets.music.MusicOperation

internal class FastMusicUploadAction(
    private val viewModel: FastMusicHandoffViewModel,
    private val operation: MusicOperation,
) {
    suspend fun run() {
        viewModel.stagingStore.save((operation as LocalUploadSource).request.filePath)
    }
}
