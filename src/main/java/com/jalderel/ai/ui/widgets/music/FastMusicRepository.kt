/*
 * Puts suspend calls in front of the music selection service so the picker can load music info,
 * platforms, used, trending and user audio, and save picks. Most calls forward the result
 * unchanged. Two of them reshape it: platform configs are narrowed to available ones, and user
 * audio is paged until text-to-audio tracks turn up.
 */
package com.jalderel.ai.ui.widgets.music

import com.jalderel.ai.spec.fast.music.FastMusicPlatformConfig
import com.jalderel.ai.spec.fast.music.FastMusicSelectionService
import com.jalderel.ai.spec.fast.music.FastMusicTrack
import com.jalderel.ai.spec.fast.music.FastUserAudioPage
import com.jalderel.ai.spec.fast.upload.FastMusicUploadService

class FastMusicRepository(
    private val selectionService: FastMusicSelectionService,
    private val uploadService: FastMusicUploadService,
) {
    suspend fun fetchMusicInfo(musicId: Long) = selectionService.loadMusicInfo(musicId)

    /**
     * Keeps only configs with available == 1. A failure passes through untouched.
     */
    suspend fun fetchAvailablePlatforms(): Result<List<FastMusicPlatformConfig>> =
        selectionService.loadPlatformConfigs().map { configs ->
            configs.filter { it.available == 1 }
        }

    /**
     * Makes up to 8 requests of 24 items each, keeping only TEXT_TO_AUDIO_RESULT tracks that have
     * a non-empty audioUrl. It stops as soon as any match exists. Example: page one has no matches
     * and anchor "b", and page two has 3 matches, so the result is those 3 tracks with page two's
     * anchor and end flag. Any failed request returns that failure and discards the tracks
     * collected so far.
     */
    suspend fun fetchTextToAudioPages(cursor: String?): Result<FastUserAudioPage> {
        val merged = mutableListOf<FastMusicTrack>()
        var currentCursor = cursor
        var exhausted = false
        for (refill in 0 until 8) {
            val page = selectionService.loadUserAudio(currentCursor, 24).getOrElse { return Result.failure(it) }
            merged += page.tracks.filter {
                it.sourceType == "TEXT_TO_AUDIO_RESULT" && !it.audioUrl.isNullOrEmpty()
            }
            val requestedCursor = currentCursor
            currentCursor = page.anchor
            exhausted = page.end
            // Also stops when the page is the last one, when there is no anchor, or when the
            // anchor repeats, so the same page is never requested again.
            if (merged.isNotEmpty() || page.end || page.anchor.isNullOrEmpty() || page.anchor == requestedCursor) break
        }
        return Result.success(FastUserAudioPage(merged, currentCursor, exhausted))
    }

    suspend fun fetchUsed(cursor: String, limit: Int) = selectionService.loadUsed(cursor, limit)

    /**
     * A null keyword is sent as an empty string.
     */
    suspend fun fetchTrending(keyword: String?, limit: Int) =
        selectionService.loadTrending(keyword.orEmpty(), limit)

    suspend fun saveUserAsset(track: FastMusicTrack) = selectionService.saveUserAsset(track)

    suspend fun saveCatalogSelection(track: FastMusicTrack) =
        selectionService.saveCatalogSelection(track)
}
