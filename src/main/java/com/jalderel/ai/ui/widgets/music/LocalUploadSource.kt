package com.jalderel.ai.ui.widgets.music

import com.jalderel.ai.spec.fast.upload.FastMusicUploadRequest

/**
 * Source audio uploaded from a local file; its label is the upload task id.
 */
data class LocalUploadSource(val request: FastMusicUploadRequest) : Labeled {
    /**
     * Computed on each read from the request, never stored.
     */
    override fun getLabel(): String = request.taskId

    /**
     * The full request is shown here, while label keeps only the task id.
     */
    override fun toString(): String = "LocalUpload(request=$request)"
}
