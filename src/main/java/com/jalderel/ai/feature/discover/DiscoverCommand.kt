/*
 * Discover commands: fetch a tab from an optional cursor, or set a work's liked flag.
 */
package com.jalderel.ai.feature.discover

import com.jalderel.ai.mvi.Command

sealed class DiscoverCommand : Command {
    data class FetchTab(val tab: DiscoverTab, val cursor: String?) : DiscoverCommand()
    data class ToggleLike(val workId: String, val liked: Boolean) : DiscoverCommand()
}
