package com.jalderel.ai.feature.discover.search

/** History row: kind 0 = tap the row -> onSelect, any other kind = the remove button -> onRemove. */
internal class SearchItemClickListener(
    val adapter: SearchAdapter,
    val text: kotlin.String?,
    val kind: kotlin.Int,
) : android.view.View.OnClickListener {
    override fun onClick(view: android.view.View?) {
        when (kind) {
            // Both casts hold only for the history constructor of SearchAdapter; a null text
            // throws here on tap.
            0 -> (adapter.onSelect as com.jalderel.ai.feature.discover.DiscoverIntentHandler).invoke(text!!)
            else -> (adapter.onRemove as com.jalderel.ai.feature.discover.DiscoverIntentHandler).invoke(text!!)
        }
    }
}
