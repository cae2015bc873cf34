/*
 * Function object that supplies FastMusicUploadService by looking it up in the dialog's Koin scope
 * on every call, not at construction.
 */
package com.jalderel.ai.ui.widgets.music

import com.jalderel.ai.spec.fast.upload.FastMusicUploadService

import org.koin.android.ext.android.getKoinScope

internal class UploadServiceProvider(private val dialog: FastMyAudioPickerDialog) :
    () -> FastMusicUploadService {
    override fun invoke(): FastMusicUploadService =
        dialog.getKoinScope().get<FastMusicUploadService>()
}
