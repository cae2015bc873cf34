package com.jalderel.ai.feature.home

import androidx.viewpager2.widget.ViewPager2

class FeedPageChangeCallback(private val fragment: HomeFragment) :
    ViewPager2.OnPageChangeCallback() {

    /**
     * Runs on every frame of a drag, so the same indexes are prepared again and again.
     */
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        // Zero pixel offset means the page has settled; nothing is prepared or attached.
        if (positionOffsetPixels == 0) return   // settled
        val coordinator = fragment.feedPlayback
        if (coordinator != null) {
            val items = fragment.feedAdapter.currentList
            val pool = coordinator.cache

            // 1) Prepare the current and the incoming page.
            for (index in listOf(position, position + 1)) {
                // Drops indexes such as -1 or size at either end of the list.
                if (index in items.indices) {
                    pool.preparePlayer(index, items[index].videoUrl, true)
                }
            }

            // Once preloading is on and the pool is large enough, also
            // prepare the page behind and the page two steps ahead.
            if (pool.maxPlayers >= 5 && coordinator.isPreloading) {
                for (index in listOf(position - 1, position + 2)) {
                    if (index in items.indices) {
                        pool.preparePlayer(index, items[index].videoUrl, true)
                    }
                }
            }

            // 2) Warm the page behind and the page two steps ahead off the main thread.
            for (index in listOf(position - 1, position + 2)) {
                if (index in items.indices) {
                    val url = items[index].videoUrl
                    // The URL is read into a local first, so the background task never reads the
                    // item list.
                    pool.executor.execute { pool.precache(url) }
                }
            }
        }

        // Attach players for the current and the incoming page.
        fragment.attachPlayerIfReady(position)
        // Attaching happens even without a coordinator, before the service is connected.
        fragment.attachPlayerIfReady(position + 1)
    }

    override fun onPageSelected(position: Int) {
        fragment.store.send(HomeUserIntent.ScrollToIndex(position))

        // Load more if near the end
        if (position >= fragment.feedAdapter.currentList.size - 2) {
            // For example, with 10 items, selecting index 8 or 9 sends LoadMore, and it is sent
            // again on every such selection.
            fragment.store.send(HomeUserIntent.LoadMore)
        }

        // Pull-to-refresh only on the first page
        fragment._binding?.refreshLayout?.isEnabled = (position == 0)
        // Play the newly selected page.
        fragment.playItemAt(position)
    }
}
