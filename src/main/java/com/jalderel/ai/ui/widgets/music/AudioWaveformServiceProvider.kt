/*
 * Supplies an AudioWaveformService as a no-argument function, resolving it from the picker
 * fragment's Koin scope on each call.
 */
package com.jalderel.ai.ui.widgets.music

import com.jalderel.ai.spec.fast.waveform.AudioWaveformService
import org.koin.android.ext.android.getKoinScope

internal class AudioWaveformServiceProvider(
    private val fragment: MusicPickerFragment,
) : () -> AudioWaveformService {
    override fun invoke(): AudioWaveformService =
        fragment.getKoinScope().get<AudioWaveformService>()
}
