package com.jalderel.ai.feature.discover

/**
 * Discover content tabs in display order. The order carries meaning: DiscoverFragment.fetchTab
 * sorts ordinal 1 by 7-day listens and ordinals 2 and 3 by newest, and ONBEAT lists effect videos.
 */
enum class DiscoverTab(val label: String) {
    CHARTS("Charts"),
    TRENDING("Trending"),
    LATEST("Latest"),
    FRESH("Fresh"),
    ONBEAT("Onbeat"),
}
