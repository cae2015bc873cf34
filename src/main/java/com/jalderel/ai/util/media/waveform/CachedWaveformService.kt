/*
 * Builds amplitude waveforms for audio sources and runs at most one build per source fingerprint
 * at a time, reusing cached results. generate derives a key from the source fingerprint, takes
 * that key's mutex, and hands off to resolveWaveform. resolveWaveform prunes cache files and
 * returns a cached waveform if one can be read. Otherwise it finds or loads the source file,
 * decodes it, and writes the result to the cache. Lock entries are counted by users so a key
 * leaves the map once its last caller finishes, and file work runs on the IO dispatcher.
 */
package com.jalderel.ai.util.media.waveform

import android.content.Context
import com.jalderel.ai.spec.fast.waveform.AudioWaveformResult
import com.jalderel.ai.spec.fast.waveform.AudioWaveformService
import com.jalderel.ai.spec.fast.waveform.AudioWaveformSource
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.coroutineContext

class CachedWaveformService(context: Context) : AudioWaveformService {
    /**
     * Holds one entry per key only while some call holds or waits on it; the users count decides
     * when the entry is removed.
     */
    private val locks = ConcurrentHashMap<String, GenerationLock>()
    private val store: WaveformCache
    private val generator: AudioSourceCache
    private val decoder: WaveformDecoder

    init {
        val client = OkHttpClient.Builder().build()
        val applicationContext = context.applicationContext
        store = WaveformCache(applicationContext)
        generator = AudioSourceCache(applicationContext, store.sourceDir, client)
        decoder = WaveformDecoder()
    }

    override suspend fun generate(source: AudioWaveformSource): AudioWaveformResult {
        val sourceHash = fingerprint(source)
        // For a fingerprint "abc" the key is "first-channel-rms-200-v1-abc"; evict builds the same
        // string, so the two must stay in step.
        val key = "first-channel-rms-200-v1-$sourceHash"
        // compute is atomic per key, so creating or reusing the lock and counting the user happen
        // together and a concurrent removal cannot drop a lock just handed out.
        val lock = locks.compute(key) { _, existing ->
            (existing ?: GenerationLock()).also { it.users.incrementAndGet() }
        } ?: throw IllegalStateException("Unable to allocate waveform generation lock")

        // If lock() is cancelled while waiting, this stays false, so finally never unlocks a mutex
        // this call does not own.
        var locked = false
        try {
            lock.mutex.lock()
            locked = true
            return resolveWaveform(source, sourceHash, key)
        } finally {
            if (locked) {
                lock.mutex.unlock()
            }
            // Removal rechecks both identity and a zero count, because another caller may have
            // taken the lock between the decrement and this compute.
            if (lock.users.decrementAndGet() == 0) {
                locks.computeIfPresent(key) { _, value ->
                    if (value === lock && value.users.get() == 0) null else value
                }
            }
        }
    }

    override suspend fun clearCache() {
        withContext(Dispatchers.IO) { deleteUnreferencedPartFiles(store) }
    }

    override suspend fun evict(source: AudioWaveformSource) {
        val key = "first-channel-rms-200-v1-${fingerprint(source)}"
        withContext(Dispatchers.IO) { store.deleteEntry(key) }
    }

    private suspend fun resolveWaveform(
        source: AudioWaveformSource,
        sourceHash: String,
        key: String,
    ): AudioWaveformResult {
        // Mark the entry as in use while it is being resolved.
        store.locks.compute(key) { _, count -> ((count as Int?) ?: 0) + 1 }
        var waveformCachePublished = false
        return try {
            withContext(Dispatchers.IO) { pruneCacheFiles(store) }
            // The return inside let leaves resolveWaveform directly, and the finally below still
            // runs.
            withContext(Dispatchers.IO) { readCachedWaveform(store, key, sourceHash) }?.let {
                return it
            }
            // An existing source file is reused; only when the lookup finds none does the
            // generator load the source into the store's file for this key.
            val audioFile = withContext(Dispatchers.IO) { SourceFileLookup(store, key).lookup() }
                ?: generator.loadSource(source, key, store.sourceFile(key))
            // Cancellation is checked between stages so a cancelled caller stops before the costly
            // decode and cache write.
            coroutineContext.ensureActive()
            val audio = withContext(Dispatchers.IO) { decoder.decode(audioFile) }
            coroutineContext.ensureActive()
            val result = AudioWaveformResult(
                sourceFingerprint = sourceHash,
                samplerVersion = "first-channel-rms-200-v1",
                durationMs = audio.durationMs,
                sampleRateHz = audio.sampleRateHz,
                channelCount = audio.channelCount,
                amplitudes = audio.amplitudes,
                false,
            )
            withContext(Dispatchers.IO) { WaveformCacheWriter(store, key, result).write() }
            // Set only after the write returns, so a cancellation before publication leaves no
            // entry to delete.
            waveformCachePublished = true
            coroutineContext.ensureActive()
            result
        } catch (exception: CancellationException) {
            // The caller was cancelled after the waveform was cached; drop the entry.
            if (waveformCachePublished) {
                store.deleteEntry(key)
            }
            throw exception
        } finally {
            // Runs on every exit, including the early cached return, failures and cancellation.
            store.evict(key)
        }
    }
}
