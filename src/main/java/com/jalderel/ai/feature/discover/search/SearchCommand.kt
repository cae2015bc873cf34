/*
 * Commands for the search feature; its only one performs a search for a query string.
 */
package com.jalderel.ai.feature.discover.search

import com.jalderel.ai.mvi.Command

sealed class SearchCommand : Command {
    data class PerformSearch(val query: String) : SearchCommand()
}
