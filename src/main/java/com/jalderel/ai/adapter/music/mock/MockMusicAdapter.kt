/*
 * Fakes the music service without any network access. Each method waits a fixed delay, ignores
 * inputs it does not echo, and always returns success with synthetic data. The trending list pages
 * forever, while the used-track list is a single page.
 */
package com.jalderel.ai.adapter.music.mock

import com.jalderel.ai.spec.music.MusicInfo
import com.jalderel.ai.spec.music.MusicPlatformConfig
import com.jalderel.ai.spec.music.MusicService
import com.jalderel.ai.spec.music.TrendingSong
import com.jalderel.ai.spec.music.TrendingSongPage
import com.jalderel.ai.spec.music.UsedTrack
import com.jalderel.ai.spec.music.UsedTrackPage
import kotlinx.coroutines.delay

class MockMusicAdapter : MusicService {

    override suspend fun getMusicInfo(musicId: Long): Result<MusicInfo> {
        delay(500)
        return Result.success(
            MusicInfo(
                musicId = musicId,
                sn = "sn_$musicId",
                name = "Music $musicId",
                author = "Artist ${musicId % 10}",
                coverUrl = "https://picsum.photos/seed/music$musicId/300/300",
                url = "https://www.soundhelix.com/examples/mp3/SoundHelix-Song-1.mp3",
                status = 9,
                beats = "0.51,1_1.31,2_2.12,3",
                duration = 180f,
                bpm = 128f,
            )
        )
    }

    override suspend fun getPlatformConfigs(): Result<List<MusicPlatformConfig>> {
        delay(200)
        return Result.success(
            listOf(
                MusicPlatformConfig("spotify", "Spotify", 1),
                MusicPlatformConfig("soundcloud", "SoundCloud", 1),
                MusicPlatformConfig("youtube", "YouTube", 1),
                MusicPlatformConfig("suno", "Suno", 1),
                MusicPlatformConfig("udio", "Udio", 1),
            )
        )
    }

    override suspend fun listTrendingSongs(
        anchor: String?,
        limit: Int,
        platform: String?,
    ): Result<TrendingSongPage> {
        delay(800)
        val platformList = listOf("spotify", "suno", "soundcloud", "jalderel", "youtube")
        // At most 10 songs; a zero or negative limit gives an empty range and an empty list.
        val count = limit.coerceAtMost(10)
        val songList = (1..count).mapIndexed { idx, i ->
            val songId = (anchor?.toLongOrNull() ?: 0L) * 10 + i
            TrendingSong(
                musicId = songId,
                sn = "sn_trending_$i",
                platform = platform ?: platformList[idx % platformList.size],
                name = "Trending Song $i",
                author = "Artist $i",
                coverUrl = "https://picsum.photos/seed/trending$i/300/300",
                url = "https://www.soundhelix.com/examples/mp3/SoundHelix-Song-1.mp3",
                playCount = 10_000 + i * 1234,
                likesCount = 500 + i * 87,
            )
        }
        // The anchor is the given one plus one and end is always false, so paging never ends.
        return Result.success(
            TrendingSongPage(
                anchor = ((anchor?.toLongOrNull() ?: 0L) + 1).toString(),
                end = false,
                list = songList,
            )
        )
    }

    override suspend fun listUsedTracks(
        anchor: String?,
        limit: Int,
    ): Result<UsedTrackPage> {
        delay(800)
        // At most 8 tracks are returned.
        val count = limit.coerceAtMost(8)
        val trackList = (1..count).map { i ->
            val isInvalid = (i == 3)
            UsedTrack(
                userMusicRelId = 9000L + i,
                musicId = 1000L + i,
                sn = "sn_used_$i",
                platform = if (i % 2 == 0) "spotify" else "suno",
                status = if (isInvalid) 1 else 9,
                name = if (isInvalid) null else "Used Track $i",
                author = if (isInvalid) null else "Artist $i",
                coverUrl = if (isInvalid) null else "https://picsum.photos/seed/used$i/300/300",
                url = if (isInvalid) null else "https://www.soundhelix.com/examples/mp3/SoundHelix-Song-1.mp3",
            )
        }
        // end is true, so callers stop after this page; total is the size of the returned list,
        // not of a larger set.
        return Result.success(
            UsedTrackPage(
                anchor = "2",
                end = true,
                total = trackList.size,
                list = trackList,
            )
        )
    }

    override suspend fun saveMusic(
        copyUrl: String,
        name: String?,
        author: String?,
        coverUrl: String?,
        platform: String?,
        sn: String?,
    ): Result<Long> {
        // Every argument is ignored, and the same id, 9001, comes back on every call.
        delay(600)
        return Result.success(9001L)
    }
}
