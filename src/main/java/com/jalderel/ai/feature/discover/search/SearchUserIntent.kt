/*
 * Defines the user actions SearchStore reduces: running a query, switching category, and tapping a
 * work, song or template result.
 */
package com.jalderel.ai.feature.discover.search

import com.jalderel.ai.mvi.UserIntent

internal sealed class SearchUserIntent : UserIntent {
    data class Search(val query: String) : SearchUserIntent()
    data class SwitchCategory(val category: SearchCategory) : SearchUserIntent()
    data class ClickWork(val workId: String, val createType: String) : SearchUserIntent()
    data class ClickSong(val songId: String) : SearchUserIntent()
    data class ClickTemplate(val templateId: String) : SearchUserIntent()
}
