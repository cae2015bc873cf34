/*
 * Stands in for music selection with canned successes and no network access. Every list and page
 * it returns is empty. Music info is a fixed record built around the requested id, and each save
 * returns an id without storing anything. No state is kept, so the calls can run in any order.
 */
package com.jalderel.ai.adapter.fast.mock

import com.jalderel.ai.spec.fast.music.FastMusicInfo
import com.jalderel.ai.spec.fast.music.FastMusicPage
import com.jalderel.ai.spec.fast.music.FastMusicPlatformConfig
import com.jalderel.ai.spec.fast.music.FastMusicSelectionService
import com.jalderel.ai.spec.fast.music.FastMusicTrack
import com.jalderel.ai.spec.fast.music.FastUserAudioPage

internal class FakeFastMusicSelectionAdapter : FastMusicSelectionService {

    /**
     * Returns no platform configs, and the trending list below is empty whatever platform and
     * limit are passed.
     */
    override suspend fun loadPlatformConfigs(): Result<List<FastMusicPlatformConfig>> {
        return Result.success(emptyList())
    }

    override suspend fun loadTrending(
        platform: String,
        limit: Int,
    ): Result<List<FastMusicTrack>> {
        return Result.success(emptyList())
    }

    override suspend fun loadUsed(
        anchor: String?,
        limit: Int,
    ): Result<FastMusicPage> {
        // The page is empty, marked as the end and has no anchor, so paging by end stops after
        // one request.
        return Result.success(
            FastMusicPage(
                tracks = emptyList(),
                anchor = null,
                end = true,
            ),
        )
    }

    /**
     * Returns the same terminal empty page as loadUsed, so paging through user audio also stops
     * after the first request; anchor and limit are ignored.
     */
    override suspend fun loadUserAudio(
        anchor: String?,
        limit: Int,
    ): Result<FastUserAudioPage> {
        return Result.success(
            FastUserAudioPage(
                tracks = emptyList(),
                anchor = null,
                end = true,
            ),
        )
    }

    /**
     * Only the id is echoed back; every other field is fixed, including a status of 9, a 30-second
     * duration and an audio URL on the reserved invalid domain.
     */
    override suspend fun loadMusicInfo(musicId: Long): Result<FastMusicInfo> {
        return Result.success(
            FastMusicInfo(
                musicId = musicId,
                status = 9,
                title = "Fake music",
                artist = "",
                coverUrl = null,
                audioUrl = "https://example.invalid/fast/music.mp3",
                durationSeconds = 30.0,
                currentOrder = 1,
                allOrder = null,
            ),
        )
    }

    /**
     * Returns the track's own id, or 1 when the track has none; saveUserAsset below behaves the
     * same way.
     */
    override suspend fun saveCatalogSelection(track: FastMusicTrack): Result<Long> {
        return Result.success(track.musicId ?: 1)
    }

    override suspend fun saveUserAsset(track: FastMusicTrack): Result<Long> {
        return Result.success(track.musicId ?: 1)
    }

    /**
     * Returns the URL unchanged, so no redirect is followed; the URL import and local upload saves
     * below always return id 1, whatever they are given.
     */
    override suspend fun resolveSunoRedirect(url: String): Result<String> {
        return Result.success(url)
    }

    override suspend fun saveUrlImport(copyUrl: String): Result<Long> {
        return Result.success(1)
    }

    override suspend fun saveLocalUpload(
        copyUrl: String,
        name: String,
        durationSeconds: Double,
        author: String,
        coverUrl: String,
    ): Result<Long> {
        return Result.success(1)
    }
}
