/*
 * Supplies a FastMusicUploadService as a no-argument function, resolving it from the picker
 * fragment's Koin scope on each call.
 */
package com.jalderel.ai.ui.widgets.music

import com.jalderel.ai.spec.fast.upload.FastMusicUploadService
import org.koin.android.ext.android.getKoinScope

internal class FastMusicUploadServiceProvider(
    private val fragment: MusicPickerFragment,
) : () -> FastMusicUploadService {
    override fun invoke(): FastMusicUploadService =
        fragment.getKoinScope().get<FastMusicUploadService>()
}
