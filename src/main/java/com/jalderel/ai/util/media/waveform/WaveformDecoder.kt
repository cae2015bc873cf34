package com.jalderel.ai.util.media.waveform

import java.io.File

/** Decodes an audio file into the 200-point first-channel RMS waveform. */
internal class WaveformDecoder {
    suspend fun decode(file: File): DecodedAudioWaveform = decodeAudioWaveform(file)
}
