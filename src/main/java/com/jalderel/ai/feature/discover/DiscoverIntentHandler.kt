/*
 * Maps a string from a list or input callback to a store intent chosen by a fixed intentType, so
 * one class can serve as several (String) -> Unit listeners. Each call sends exactly one intent.
 */
package com.jalderel.ai.feature.discover

// intentType picks the user intent to send: 0 search, 1 remove history item, 2 song, 3 template,
// 4 like, 5 share, any other value download.
class DiscoverIntentHandler(
    private val fragment: DiscoverFragment,
    private val intentType: Int,
) : (String) -> Unit {
    override fun invoke(value: String) {
        when (intentType) {
            0 -> {
                // A history tap first puts the term in the input and moves the cursor to its end,
                // so the field matches the search that is sent.
                fragment.binding.searchInput.setText(value)
                fragment.binding.searchInput.setSelection(value.length)
                fragment.store.send(DiscoverUserIntent.Search(value))
            }
            1 -> fragment.store.send(DiscoverUserIntent.RemoveHistoryItem(value))
            2 -> fragment.store.send(DiscoverUserIntent.ClickSong(value))
            3 -> fragment.store.send(DiscoverUserIntent.ClickTemplate(value))
            4 -> fragment.store.send(DiscoverUserIntent.ToggleLike(value))
            5 -> fragment.store.send(DiscoverUserIntent.ShareWork(value))
            else -> fragment.store.send(DiscoverUserIntent.DownloadWork(value))
        }
    }
}
