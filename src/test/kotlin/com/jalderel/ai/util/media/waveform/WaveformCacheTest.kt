/*
 * Covers WaveformCache's file handling: pruning of partial source files and old results, and the
 * round trip of a written waveform. pruneCacheFiles decides by file age and by the key in the file
 * name, and skips keys found in the cache's locks map. readCachedWaveform returns a stored result
 * only when its fingerprint matches, and deletes the file when it doesn't.
 */
package com.jalderel.ai.util.media.waveform

import com.jalderel.ai.spec.fast.waveform.AudioWaveformResult
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class WaveformCacheTest {
    private val cache = WaveformCache(RuntimeEnvironment.getApplication())
    /**
     * A 64-character fingerprint; the mismatch case below uses another string of the same length.
     */
    private val fingerprint = "a".repeat(64)

    /**
     * Ages a file by moving its last-modified time back by ageMs.
     */
    private fun file(dir: File, name: String, ageMs: Long): File =
        File(dir, name).apply {
            writeText("x")
            setLastModified(System.currentTimeMillis() - ageMs)
        }

    @Test
    fun pruneDropsStalePartsAndWeekOldFilesButSparesLockedKeys() = runBlocking {
        cache.ensureDirectories()
        // Two parts two hours old, one of whose key is locked, and one part a minute old; a result
        // eight days old and one a minute old.
        val stalePart = file(cache.sourceDir, "k1-1.part", 2 * 3_600_000L)
        val lockedPart = file(cache.sourceDir, "k2-1.part", 2 * 3_600_000L)
        val freshPart = file(cache.sourceDir, "k3-1.part", 60_000L)
        val weekOld = file(cache.resultDir, "k4.waveform", 8 * 24 * 3_600_000L)
        val recent = file(cache.resultDir, "k5.waveform", 60_000L)
        // Registering "k2" in locks keeps its part even though it is as old as the one removed;
        // the key is the name before "-1.part".
        cache.locks["k2"] = 1

        pruneCacheFiles(cache)

        assertFalse(stalePart.exists())
        assertTrue(lockedPart.exists())
        assertTrue(freshPart.exists())
        assertFalse(weekOld.exists())
        assertTrue(recent.exists())
    }

    @Test
    fun writtenWaveformReadsBackAsCacheHitAndAnotherFingerprintDeletesIt() = runBlocking {
        val result = AudioWaveformResult(
            fingerprint, "first-channel-rms-200-v1", 1_500L, 44_100, 2, List(200) { it / 200f }, false,
        )
        // Writing under "key" creates the result file that the reads below look up.
        WaveformCacheWriter(cache, "key", result).write()

        // The read returns the same result with cacheHit flipped to true.
        assertEquals(result.copy(cacheHit = true), readCachedWaveform(cache, "key", fingerprint))
        // A different fingerprint gives null and removes the stored file, so the stale entry can't
        // be served later.
        assertNull(readCachedWaveform(cache, "key", "b".repeat(64)))
        assertFalse(cache.resultFile("key").exists())
    }
}
