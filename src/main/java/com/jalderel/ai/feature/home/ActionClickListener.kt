/*
 * Routes taps on the home screen's action buttons to the fragment's store, with the constructor's
 * action code choosing the intent. The branches for item actions read the store's current state as
 * HomeState and send nothing when there is no current item. The like branch also updates the guest
 * like storage's preferences before it sends the toggle intent.
 */
package com.jalderel.ai.feature.home

import android.util.Log
import android.view.HapticFeedbackConstants
import android.view.View

/**
 * Action codes: 0 toggles mute, 1 retries, 2 toggles like, 3 shares, 4 downloads, and any other
 * value requests a remix.
 */
internal class ActionClickListener(private val fragment: HomeFragment, private val action: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (action) {
                0 -> {
                    fragment.store.send(HomeUserIntent.ToggleMute)
                }
                1 -> {
                    fragment.store.send(HomeUserIntent.Retry)
                }
                2 -> {
                    // The cast throws ClassCastException if the store's state is not a HomeState.
                    val state = fragment.store.state.value as HomeState
                    val tabState = state.currentTabState
                    val item = state.currentItem

                    val itemsCount = tabState.items.size
                    // Returning here skips the haptic feedback, the storage write and the intent.
                    if (item == null) {
                        Log.w("LikeFix", "btnLike skipped: currentItem null (items empty or index out of range)")
                        return
                    }
                    view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)

                    // Update the locally stored liked ids before sending the toggle.
                    val storage = fragment.guestLikeStorage
                    // Locking on the storage object keeps the read, change and write of the id set
                    // together for callers that lock on the same object.
                    synchronized(storage) {
                        val prefs = storage.prefs
                        val empty = emptySet<String>()
                        val stored = prefs.getStringSet("liked_content_ids", empty)
                        // The set is copied because SharedPreferences sets must not be changed in
                        // place.
                        val likedIds = (stored ?: empty).toMutableSet()
                        // The stored set moves to the state after the tap: an item with isLiked
                        // true loses its id, and an unliked item gains it.
                        if (item.isLiked) {
                            likedIds.remove(item.id)
                        } else {
                            likedIds.add(item.id)
                        }
                        storage.prefs.edit().putStringSet("liked_content_ids", likedIds).apply()
                    }

                    fragment.store.send(HomeUserIntent.ToggleLike(item.id))
                }
                3 -> {
                    val item = (fragment.store.state.value as HomeState).currentItem
                    if (item != null) {
                        fragment.store.send(HomeUserIntent.ClickShare(item.id))
                    }
                }
                4 -> {
                    val item = (fragment.store.state.value as HomeState).currentItem
                    if (item != null) {
                        fragment.store.send(HomeUserIntent.ClickDownload(item.id))
                    }
                }
                else -> {
                    val item = (fragment.store.state.value as HomeState).currentItem
                    if (item != null) {
                        fragment.store.send(HomeUserIntent.ClickRemix(item.id))
                    }
                }
            }
    }

}
