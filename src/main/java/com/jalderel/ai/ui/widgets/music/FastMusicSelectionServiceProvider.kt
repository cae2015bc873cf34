/*
 * Supplies a FastMusicSelectionService as a no-argument function, resolving it from the picker
 * fragment's Koin scope each time it is invoked.
 */
package com.jalderel.ai.ui.widgets.music

import com.jalderel.ai.spec.fast.music.FastMusicSelectionService
import org.koin.android.ext.android.getKoinScope

internal class FastMusicSelectionServiceProvider(
    private val fragment: MusicPickerFragment,
) : () -> FastMusicSelectionService {
    override fun invoke(): FastMusicSelectionService =
        fragment.getKoinScope().get<FastMusicSelectionService>()
}
