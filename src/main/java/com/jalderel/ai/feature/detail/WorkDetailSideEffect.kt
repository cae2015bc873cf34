/*
 * One-off UI events emitted alongside state; the store fills ShowShareDrawer's title with the work
 * id.
 */
package com.jalderel.ai.feature.detail

import com.jalderel.ai.mvi.SideEffect

sealed class WorkDetailSideEffect : SideEffect {
    data class ShowShareDrawer(val title: String) : WorkDetailSideEffect()
    data class NavigateToRemix(val createType: String, val workId: String) : WorkDetailSideEffect()
}
