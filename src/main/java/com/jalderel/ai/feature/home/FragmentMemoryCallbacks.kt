/*
 * Releases the fragment's feed players under memory pressure; configuration changes and
 * onLowMemory are ignored.
 */
package com.jalderel.ai.feature.home

import android.content.ComponentCallbacks2
import android.content.res.Configuration

/**
 * Fragment 级别的内存回调处理器：内存紧张时释放播放器。
 */
class FragmentMemoryCallbacks(
    private val fragment: HomeFragment
) : ComponentCallbacks2 {
    override fun onConfigurationChanged(newConfig: Configuration) = Unit
    override fun onLowMemory() = Unit
    override fun onTrimMemory(level: Int) {
        // Trim levels are ordered integers, so this check also matches every stronger level, such
        // as RUNNING_LOW and RUNNING_CRITICAL.
        if (level >= ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE) {
            fragment.feedPlayback?.releasePlayers()
        }
    }
}
