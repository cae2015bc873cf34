/*
 * Implements DiscoverService by building each result in memory from the call's arguments and
 * always returning Result.success, with every method except trackBehavior first suspending for a
 * fixed delay. No state is kept between calls, so related methods stay consistent only through
 * shared arithmetic: music ids are mvId * 10 in both detail and remix, and chart songs are 100 *
 * chartId + ranking. The two paged methods treat the anchor as a page-number string: they derive
 * item ids from it and return the next number as the new anchor.
 */
package com.jalderel.ai.adapter.discover.mock

import com.jalderel.ai.spec.discover.ChartSong
import com.jalderel.ai.spec.discover.DiscoverService
import com.jalderel.ai.spec.discover.EffectLabel
import com.jalderel.ai.spec.discover.EffectVideo
import com.jalderel.ai.spec.discover.EffectVideoPage
import com.jalderel.ai.spec.discover.MvAction
import com.jalderel.ai.spec.discover.MvChart
import com.jalderel.ai.spec.discover.MvDetail
import com.jalderel.ai.spec.discover.MvDetailMusicInfo
import com.jalderel.ai.spec.discover.MvFilterInfo
import com.jalderel.ai.spec.discover.MvListItem
import com.jalderel.ai.spec.discover.MvListPage
import com.jalderel.ai.spec.discover.MvMusicInfo
import com.jalderel.ai.spec.discover.MvSort
import com.jalderel.ai.spec.discover.RemixMusicInfo
import com.jalderel.ai.spec.discover.RemixParams
import kotlinx.coroutines.delay

/**
 * Has no fields, so every instance behaves the same and concurrent calls share nothing.
 */
class MockDiscoverAdapter : DiscoverService {

    /**
     * musicId is mvId * 10, the same id getRemixParams gives its music, so detail and remix refer
     * to one song.
     */
    override suspend fun getMvDetail(mvId: Long): Result<MvDetail> {
        // delay suspends without blocking a thread; if the caller's coroutine is cancelled during
        // it, a CancellationException is thrown and no Result is produced.
        delay(600)
        return Result.success(
            MvDetail(
                mvId = mvId,
                name = "MV $mvId — Cinematic Sunrise",
                coverUrl = "https://picsum.photos/seed/mvdetail$mvId/480/270",
                prompt = "City skyline at dawn, slow push-in, warm tones",
                videoUrl = "https://commondatastorage.googleapis.com/gtv-videos-bucket/sample/BigBuckBunny.mp4",
                thumbVideoUrl = null,
                width = 1280,
                height = 720,
                type = 0,
                personaImgUrls = emptyList(),
                personaConsistEnabled = false,
                agentVersion = "v2",
                musicInfo = MvDetailMusicInfo(
                    musicId = mvId * 10,
                    musicName = "Song $mvId",
                    musicAuthor = "Artist $mvId",
                    musicPlayUrl = "https://www.soundhelix.com/examples/mp3/SoundHelix-Song-1.mp3",
                    musicCoverUrl = "https://picsum.photos/seed/music$mvId/300/300",
                ),
                filterInfo = MvFilterInfo(
                    filterId = mvId,
                    coverUrl = "https://picsum.photos/seed/fi$mvId/480/270",
                    likeCount = 256,
                    hasLiked = false,
                    pageLink = "https://share.example/mv/$mvId",
                    mvCreateTime = "2 days ago",
                    remixCount = 12,
                    fullTrack = false,
                    aspectRatio = "9:16",
                    downloadStatus = 0,
                    downloadUrl = null,
                ),
            )
        )
    }

    override suspend fun listMvs(
        anchor: String?,
        limit: Int,
        musicId: Long?,
        sort: MvSort?,
    ): Result<MvListPage> {
        // Mock only: sort is ignored
        delay(1000)
        // Caps the page at 12 items; a limit of 20 gives 12, and a limit of 0 or below gives the
        // empty range 1..0, so the list is empty while the anchor still advances.
        val size = limit.coerceAtMost(12)
        val items = (1..size).map { i ->
            val id = (anchor?.toLongOrNull() ?: 0L) * 12 + i
            // hasLiked is true for every third item, and odd positions get 9:16 and v2 while even
            // positions get 16:9 and v1. The cover URL embeds the raw anchor string, so a null
            // anchor appears as "null" in it.
            MvListItem(
                mvId = id,
                likesCount = 100 + i * 37,
                coverUrl = "https://picsum.photos/seed/mv${anchor}_$i/360/640",
                videoUrl = "https://commondatastorage.googleapis.com/gtv-videos-bucket/sample/BigBuckBunny.mp4",
                thumbnailVideoUrl = null,
                type = 0,
                hasLiked = i % 3 == 0,
                downloadUrl = null,
                downloadStatus = 0,
                aspectRatio = if (i % 2 == 0) "16:9" else "9:16",
                agentVersion = if (i % 2 == 0) "v1" else "v2",
            )
        }
        // A non-numeric anchor restarts paging, so the returned anchor is "1" again.
        val nextNum = (anchor?.toLongOrNull() ?: 0L) + 1L
        // end is true once the requested page is 3 or more, so starting from a null anchor, the
        // pages for anchors null, "1", "2" and "3" are served, and the last is flagged as the end.
        // musicInfo is present only when a musicId was passed.
        return Result.success(
            MvListPage(
                anchor = nextNum.toString(),
                end = (anchor?.toLongOrNull() ?: 0L) >= 3L,
                musicInfo = musicId?.let { id ->
                    MvMusicInfo(
                        musicId = id,
                        sn = "sn_$id",
                        name = "Song $id",
                        url = "https://www.soundhelix.com/examples/mp3/SoundHelix-Song-1.mp3",
                        coverUrl = "https://picsum.photos/seed/music$id/300/300",
                        author = "Artist $id",
                        durationMs = 180_000L,
                    )
                },
                list = items,
            )
        )
    }

    /**
     * The liked flag is ignored, and nothing is stored, so a later getMvDetail still reports
     * hasLiked = false.
     */
    override suspend fun likeContent(mvId: Long, liked: Boolean): Result<Unit> {
        // Returns success for any mvId, including ones never listed.
        delay(300)
        return Result.success(Unit)
    }

    /**
     * The returned range covers the first 30 seconds of a track reported as 180 seconds long. sn
     * is built from the derived music id, while the cover seed uses mvId, matching the music cover
     * in getMvDetail.
     */
    override suspend fun getRemixParams(mvId: Long): Result<RemixParams> {
        delay(600)
        return Result.success(
            RemixParams(
                prompt = "Original MV $mvId prompt text",
                rangStartMs = 0L,
                rangEndMs = 30_000L,
                aspectRatio = "9:16",
                resolution = "720p",
                personaImgUrls = emptyList(),
                personaConsistEnabled = false,
                type = 0,
                musicInfo = RemixMusicInfo(
                    musicId = mvId * 10,
                    sn = "sn_${mvId * 10}",
                    beats = null,
                    url = "https://www.soundhelix.com/examples/mp3/SoundHelix-Song-1.mp3",
                    coverUrl = "https://picsum.photos/seed/music$mvId/300/300",
                    name = "Song $mvId",
                    author = "Artist $mvId",
                    durationMs = 180_000L,
                ),
            )
        )
    }

    /**
     * Completes without suspending, unlike every other method here.
     */
    override suspend fun trackBehavior(mvId: Long, action: MvAction): Result<Unit> {
        // no-op for mock
        return Result.success(Unit)
    }

    /**
     * musicId = 100 * chartId + ranking, so chart 2 yields 201..208. Names run Track A..H, and
     * remixCount falls by 4 from 46 to 18; the floor of 1 is only reached beyond eight items.
     */
    override suspend fun listChartSongs(chartId: Long): Result<List<ChartSong>> {
        // Always returns exactly eight songs whatever chartId is, even 0 or negative, so chart 0
        // yields music ids 1..8.
        delay(800)
        return Result.success(
            (1..8).map { i ->
                ChartSong(
                    musicId = 100 * chartId + i,
                    coverUrl = "https://picsum.photos/seed/song${chartId}_$i/300/300",
                    name = "Track ${'A' + i - 1}" + " — Chart $chartId",
                    author = "Artist $i",
                    url = "https://www.soundhelix.com/examples/mp3/SoundHelix-Song-1.mp3",
                    ranking = i,
                    remixCount = (50 - i * 4).coerceAtLeast(1),
                )
            }
        )
    }

    /**
     * The chart ids 1..4 fed back into listChartSongs give music ids 101..108 through 401..408.
     */
    override suspend fun listCharts(): Result<List<MvChart>> {
        delay(800)
        return Result.success(
            listOf(
                MvChart(1, "Top Trending", "This week's most remixed tracks", "https://picsum.photos/seed/chart1/480/270"),
                MvChart(2, "Hot Beats", "High energy beats dominating charts", "https://picsum.photos/seed/chart2/480/270"),
                MvChart(3, "Chill Vibes", "Lo-fi and ambient trending picks", "https://picsum.photos/seed/chart3/480/270"),
                MvChart(4, "Suno Rising", "AI-generated tracks gaining momentum", "https://picsum.photos/seed/chart4/480/270"),
            )
        )
    }

    /**
     * These effectsTypeId values are the same five ids listEffectVideos falls back to when no
     * filter is given.
     */
    override suspend fun listEffectLabels(): Result<List<EffectLabel>> {
        delay(500)
        return Result.success(
            listOf(
                EffectLabel(id = 1, effectsTypeId = 101, labelName = "Glitch"),
                EffectLabel(id = 2, effectsTypeId = 102, labelName = "Bloom"),
                EffectLabel(id = 3, effectsTypeId = 103, labelName = "Neon"),
                EffectLabel(id = 4, effectsTypeId = 104, labelName = "Retro"),
                EffectLabel(id = 5, effectsTypeId = 105, labelName = "Minimal"),
            )
        )
    }

    override suspend fun listEffectVideos(
        anchor: String?,
        limit: Int,
        effectTypeIds: List<Long>,
    ): Result<EffectVideoPage> {
        delay(800)
        // An empty filter means all five label type ids. Effects are assigned round-robin, so with
        // ids [101, 103], item 3 takes index 0, giving 101.
        val ids = effectTypeIds.ifEmpty { listOf(101L, 102L, 103L, 104L, 105L) }
        // Caps the page at 10 items; a limit of 0 or below gives an empty list.
        val size = limit.coerceAtMost(10)
        val items = (1..size).map { i ->
            val effectId = ids[(i - 1) % ids.size]
            // The id is page * 10 + i, so anchor "1" gives ids 11..20. musicId is 1000 + i, so the
            // same music ids repeat on every page.
            EffectVideo(
                id = (anchor?.toLongOrNull() ?: 0L) * 10 + i,
                effectsTypeId = effectId,
                weeklyCount = 500 + i * 23,
                coverUrl = "https://picsum.photos/seed/fx${effectId}_$i/360/640",
                videoUrl = "https://commondatastorage.googleapis.com/gtv-videos-bucket/sample/BigBuckBunny.mp4",
                musicId = 1000 + i.toLong(),
                aspectRatio = "9:16",
                width = 720,
                height = 1280,
                durationMs = 15_000L,
                effectsDisplayName = "Effect $i",
                effectsName = "effect_${effectId}_$i",
                musicName = "Beat $i",
                musicUrl = "https://www.soundhelix.com/examples/mp3/SoundHelix-Song-1.mp3",
            )
        }
        // end stays false on every page, so paging never stops by itself. A non-numeric anchor
        // resets the next anchor to "1".
        val nextNum = (anchor?.toLongOrNull() ?: 0L) + 1L
        return Result.success(
            EffectVideoPage(
                anchor = nextNum.toString(),
                end = false,
                list = items,
            )
        )
    }
}
