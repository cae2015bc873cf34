/*
 * Defines home results keyed by tab or item id: a loaded feed page with its next cursor and
 * hasMore flag, a load error, a like outcome with the new count, and a watermark result that is
 * either ready or failed.
 */
package com.jalderel.ai.feature.home

import com.jalderel.ai.mvi.ResultIntent

sealed class HomeResultIntent : ResultIntent {
    data class FeedLoaded(val tab: HomeTab, val items: List<FeedItem>, val cursor: String?, val hasMore: Boolean) : HomeResultIntent()
    data class FeedLoadFailed(val tab: HomeTab, val error: String) : HomeResultIntent()
    data class LikeResult(val itemId: String, val success: Boolean, val newCount: Int) : HomeResultIntent()
    data class WatermarkReady(val itemId: String, val downloadUrl: String) : HomeResultIntent()
    data class WatermarkFailed(val itemId: String, val error: String) : HomeResultIntent()
}
