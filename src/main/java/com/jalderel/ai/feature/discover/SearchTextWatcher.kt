/*
 * Debounces search input from the fragment's text field. A trimmed, non-empty query is sent as
 * Search after a 300 ms pause. Clearing the field cancels any pending search.
 */
package com.jalderel.ai.feature.discover

import android.text.Editable
import android.text.TextWatcher
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class SearchTextWatcher(
    private val fragment: DiscoverFragment
) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        val query = s?.toString()?.trim() ?: ""
        if (query.isEmpty()) {
            // Cancelling here stops an earlier debounced query from firing after the field has
            // been emptied.
            fragment.loadJob?.cancel()
            // 输入清空时，仅在搜索模式下发送 EnterSearchMode
            if (fragment.store.state.value.isSearchMode) {
                fragment.store.send(DiscoverUserIntent.EnterSearchMode)
            }
            return
        }
        // Each keystroke cancels the previous job, so only the last text sent within 300 ms is
        // searched. For example, typing "a" then "ab" quickly sends only Search("ab").
        fragment.loadJob?.cancel()
        // The job runs in the view lifecycle scope, so a pending search is cancelled when the view
        // is destroyed.
        fragment.loadJob = fragment.viewLifecycleOwner.lifecycleScope.launch {
            delay(300)
            fragment.store.send(DiscoverUserIntent.Search(query))
        }
    }
    override fun afterTextChanged(s: Editable?) {}
}
