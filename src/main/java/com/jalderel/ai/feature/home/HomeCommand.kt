/*
 * Defines the home feature's commands: fetching a tab's feed page from a nullable cursor, toggling
 * a like, and requesting a watermark download.
 */
package com.jalderel.ai.feature.home

import com.jalderel.ai.mvi.Command

sealed class HomeCommand : Command {
    data class FetchFeed(val tab: HomeTab, val cursor: String?) : HomeCommand()
    data class ToggleLike(val itemId: String, val currentlyLiked: Boolean) : HomeCommand()
    data class RequestWatermarkDownload(val itemId: String, val videoUrl: String) : HomeCommand()
}
