/*
 * Declares suspend operations for browsing and acting on MVs, effect videos, effect labels and
 * charts; each call returns its payload or failure in a Result.
 */
package com.jalderel.ai.spec.discover


interface DiscoverService {
    /**
     * anchor is nullable, and musicId and sort default to null, so callers may omit both filters.
     */
    suspend fun listMvs(
        anchor: String?,
        limit: Int,
        musicId: Long? = null,
        sort: MvSort? = null,
    ): Result<MvListPage>

    suspend fun trackBehavior(mvId: Long, action: MvAction): Result<Unit>
    suspend fun likeContent(mvId: Long, liked: Boolean): Result<Unit>
    /**
     * effectTypeIds defaults to an empty list, so callers may omit it.
     */
    suspend fun listEffectVideos(
        anchor: String?,
        limit: Int,
        effectTypeIds: List<Long> = emptyList(),
    ): Result<EffectVideoPage>

    /**
     * These listing calls return typed Result payloads.
     */
    suspend fun listEffectLabels(): Result<List<EffectLabel>>
    suspend fun listCharts(): Result<List<MvChart>>
    suspend fun listChartSongs(chartId: Long): Result<List<ChartSong>>
    suspend fun getRemixParams(mvId: Long): Result<RemixParams>
    suspend fun getMvDetail(mvId: Long): Result<MvDetail>
}
