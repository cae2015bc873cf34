package com.jalderel.ai.feature.home

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder

/**
 * Receives the playback coordinator from the bound feed playback service
 * and hands it to the fragment.
 */
class HomeServiceConnection(
    private val fragment: HomeFragment
) : ServiceConnection {
    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
        // A binder that isn't a FeedPlaybackBinder leaves feedPlayback null while serviceBound
        // still becomes true.
        fragment.feedPlayback = (service as? FeedPlaybackBinder)?.service?.coordinator
        fragment.serviceBound = true
        // Start playback of the current page now that the coordinator is available.
        fragment._binding?.viewPager?.currentItem?.takeIf {
            // Skips playback when the list is empty or the pager index is past its end.
            it >= 0 && it < fragment.feedAdapter.currentList.size
        }?.let { fragment.playItemAt(it) }
    }

    /**
     * Clears the coordinator so no caller keeps using players from a service that has gone.
     */
    override fun onServiceDisconnected(name: ComponentName?) {
        fragment.feedPlayback = null
        fragment.serviceBound = false
    }
}
