/*
 * Waits 300 ms, then sends a Search intent carrying the keyword to the store.
 */
package com.jalderel.ai.ui.widgets.music

import kotlinx.coroutines.delay

internal suspend fun searchDebounce(fragment: MusicPickerFragment, keyword: String) {
    delay(300L)
    fragment.getStore().send(MusicPickerUserIntent.Search(keyword))
}
