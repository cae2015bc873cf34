package com.jalderel.ai.feature.home

import com.jalderel.ai.R

/**
 * Tabs of the home feed, in display order: MV feed (listMvs) and effect videos (listEffectVideos).
 */
enum class HomeTab(val titleRes: Int) {
    MV(R.string.home_tab_mv),
    EFFECTS(R.string.home_tab_effects);

    companion object {
        val all: List<HomeTab> get() = entries
    }
}
