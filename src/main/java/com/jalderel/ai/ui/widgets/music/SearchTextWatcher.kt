/*
 * Turns edits in the search field into search intents. Only onTextChanged acts, running
 * searchDebounce on the trimmed text in the view's lifecycle scope.
 */
package com.jalderel.ai.ui.widgets.music

import android.text.Editable
import android.text.TextWatcher
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

internal class SearchTextWatcher(
    private val fragment: MusicPickerFragment
) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        val keyword = s?.toString()?.trim().orEmpty()
        // Each edit cancels the pending search. Blank input such as "  " sends Search("") at once,
        // with no debounce.
        fragment.searchJob?.cancel()
        if (keyword.isBlank()) {
            fragment.store.send(MusicPickerUserIntent.Search(""))
            return
        }
        fragment.searchJob = fragment.viewLifecycleOwner.lifecycleScope.launch {
            searchDebounce(fragment, keyword)
        }
    }
    override fun afterTextChanged(s: Editable?) {}
}
