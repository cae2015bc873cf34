/*
 * Reads audio details from Android media and turns decoded PCM output into waveform samples. It
 * can find the first audio track in a MediaExtractor and read the duration or a positive integer
 * key from a MediaFormat, giving null when a key is missing or cannot be read. accumulateSamples
 * takes one decoder output buffer together with the sample rate, channel count and PCM encoding of
 * the current output format. It sends each frame's first-channel sample and its timestamp to an
 * AudioWaveformAccumulator and checks the coroutine context for cancellation as it loops.
 */
package com.jalderel.ai.util.media.waveform;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.jalderel.ai.spec.fast.waveform.AudioWaveformAccumulator;
import com.jalderel.ai.spec.fast.waveform.AudioWaveformErrorCode;
import com.jalderel.ai.spec.fast.waveform.AudioWaveformException;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import kotlin.Unit;

import kotlinx.coroutines.JobKt;

public final class AudioMediaUtilsKt {
    /**
     * Returns the index of the first track whose mime starts with audio/, so tracks video/avc then
     * audio/mp4a-latm give 1; null when there is no such track.
     */
    public static final Integer findAudioTrackIndex(MediaExtractor extractor) {
        int trackCount = extractor.getTrackCount();
        for (int i = 0; i < trackCount; i++) {
            String mime = extractor.getTrackFormat(i).getString("mime");
            if (mime != null && mime.startsWith("audio/")) {
                return i;
            }
        }
        return null;
    }

    /**
     * Gives the durationUs value as a Long, or null when the key is absent or reading it throws.
     */
    public static final Long readDurationUs(MediaFormat mediaFormat) {
        Long durationUs = null;
        if (mediaFormat.containsKey("durationUs")) {
            Object outcome;
            try {
                outcome = mediaFormat.getLong("durationUs");
            } catch (Throwable e) {
                // The throwable is kept as a Result failure and then dropped, so the method
                // returns null instead of throwing; getIntegerOrNull follows the same pattern.
                outcome = kotlin.ResultKt.createFailure(e);
            }
            if (!(outcome instanceof kotlin.Result.Failure)) {
                durationUs = (Long) outcome;
            }
        }
        return durationUs;
    }

    /**
     * Missing, unreadable, zero and negative values all give null, so callers only ever see 1 or
     * more.
     */
    public static final Integer getPositiveIntOrNull(MediaFormat mediaFormat, String str) {
        Integer integerOrNull = getIntegerOrNull(mediaFormat, str);
        if (integerOrNull == null || integerOrNull.intValue() <= 0) {
            return null;
        }
        return integerOrNull;
    }

    public static Integer getIntegerOrNull(MediaFormat mediaFormat, String str) {
        Integer value = null;
        if (mediaFormat.containsKey(str)) {
            Object outcome;
            try {
                outcome = mediaFormat.getInteger(str);
            } catch (Throwable e) {
                outcome = kotlin.ResultKt.createFailure(e);
            }
            if (!(outcome instanceof kotlin.Result.Failure)) {
                value = (Integer) outcome;
            }
        }
        return value;
    }

    /**
     * Encoding 2 is read as signed 16-bit integers and 4 as 32-bit floats, both little-endian. Any
     * other encoding, or a rate or channel count of zero or less, throws AudioWaveformException
     * before any byte is read.
     */
    public static final Unit accumulateSamples(ByteBuffer byteBuffer, int offset, int size, long presentationTimeUs, int sampleRate, int channelCount, int pcmEncoding, AudioWaveformAccumulator audioWaveformAccumulator, kotlin.coroutines.CoroutineContext context) throws AudioWaveformException {
        int bytesPerSample;
        if (sampleRate <= 0 || channelCount <= 0) {
            throw new AudioWaveformException(AudioWaveformErrorCode.DECODE_FAILED, "Audio decoder returned an invalid output format", null);
        }
        if (pcmEncoding == 2) {
            bytesPerSample = 2;
        } else if (pcmEncoding == 4) {
            bytesPerSample = 4;
        } else {
            throw new AudioWaveformException(AudioWaveformErrorCode.UNSUPPORTED_PCM_ENCODING, "Audio decoder returned an unsupported PCM encoding", null);
        }
        // A frame holds one sample per channel; 16-bit stereo gives 2 * 2 = 4 bytes.
        int frameSize = bytesPerSample * channelCount;
        int limit = byteBuffer.limit();
        // A negative offset is moved up to 0. The end is summed in long so offset + size cannot
        // overflow, and it is then capped at the buffer limit.
        int start = offset;
        if (start < 0) {
            start = 0;
        }
        long requestedEnd = (long) offset + ((long) size);
        long bufferEnd = (long) limit;
        if (requestedEnd > bufferEnd) {
            requestedEnd = bufferEnd;
        }
        int end = (int) requestedEnd;
        // A start past the limit or an end before the start, such as from a negative size, is
        // reported as a decode failure.
        if (start > limit || end < start) {
            throw new AudioWaveformException(AudioWaveformErrorCode.DECODE_FAILED, "Audio decoder returned an invalid output range", null);
        }
        // The order is set on the caller's buffer. The absolute reads below rely on it and leave
        // the buffer's position unchanged.
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        // Trailing bytes that do not fill a whole frame are ignored: 10 bytes of 16-bit stereo
        // give 2 frames.
        int frameCount = (end - start) / frameSize;
        for (int frame = 0; frame < frameCount; frame++) {
            // Check for cancellation every 1024 frames.
            if ((frame & 1023) == 0) {
                // The check also runs at frame 0. It throws CancellationException once the job in
                // context is no longer active, which ends the loop early.
                JobKt.ensureActive(context);
            }
            // Reading at each frame's start takes only the first channel; the other channels are
            // skipped.
            int position = (frame * frameSize) + start;
            float sample;
            if (pcmEncoding == 2) {
                // Dividing by 32768 maps -32768..32767 onto -1.0 up to just under 1.0.
                sample = ((float) byteBuffer.getShort(position)) / 32768.0f;
            } else if (pcmEncoding == 4) {
                Float value = Float.valueOf(byteBuffer.getFloat(position));
                // NaN and infinities fail this test and become 0; finite values are clamped to
                // -1..1.
                if (!(Math.abs(value.floatValue()) <= Float.MAX_VALUE)) {
                    value = null;
                }
                sample = value != null ? kotlin.ranges.RangesKt.coerceIn(value.floatValue(), -1.0f, 1.0f) : 0.0f;
            } else {
                throw new AudioWaveformException(AudioWaveformErrorCode.UNSUPPORTED_PCM_ENCODING, "Audio decoder returned an unsupported PCM encoding", null);
            }
            // Each frame is placed frame / sampleRate seconds after the buffer's time, so at 48000
            // Hz frame 480 lands 10000 us later. Multiplying by 1000000 in long before dividing
            // keeps the precision without overflow.
            audioWaveformAccumulator.addFirstChannelSample(sample, presentationTimeUs + ((((long) frame) * 1000000) / ((long) sampleRate)));
        }
        return Unit.INSTANCE;
    }
}
