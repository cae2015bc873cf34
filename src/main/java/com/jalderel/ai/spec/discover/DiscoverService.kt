package com.jalderel.ai.spec.discover

import result.Result

interface DiscoverService {
    /**
     * musicId and sort default to null, so callers may omit both filters.
     */
    suspend fun listMvs(
        anchor: String?,
        limit: Int,
        musicId: Long? = null,
        sort: MvSort? = null,
    ): Result<Any>

    suspend fun trackBehavior(mvId: Long, action: MvAction): Result<Any>
    suspend fun likeContent(mvId: Long, liked: Boolean): Result<Any>
    /**
     * effectTypeIds defaults to an empty list when no filter is given.
     */
    suspend fun listEffectVideos(
        anchor: String?,
        limit: Int,
        effectTypeIds: List<Long> = emptyList(),
    ): Result<Any>

    /**
     * These listing calls also return untyped Result<Any> payloads.
     */
    suspend fun listEffectLabels(): Result<Any>
    suspend fun listCharts(): Result<Any>
    suspend fun listChartSongs(chartId: Long): Result<Any>
    suspend fun getRemixParams(mvId: Long): Result<Any>
    suspend fun getMvDetail(mvId: Long): Result<Any>
}
