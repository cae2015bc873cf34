/*
 * Lists the actions a user can take on a task flow: opening it by flow id, moving to foreground or
 * background, retry, download, opening externally and going back.
 */
package com.jalderel.ai.feature.create.briviren

import com.jalderel.ai.mvi.UserIntent

sealed class BriviRenTaskUserIntent : UserIntent {
    data class Open(val flowUuid: String) : BriviRenTaskUserIntent()
    data object Foreground : BriviRenTaskUserIntent()
    data object Background : BriviRenTaskUserIntent()
    data object Retry : BriviRenTaskUserIntent()
    data object Download : BriviRenTaskUserIntent()
    data object OpenExternal : BriviRenTaskUserIntent()
    data object Back : BriviRenTaskUserIntent()
}
