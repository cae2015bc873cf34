package com.jalderel.ai.feature.create.workspace

/** An activity that hosts the create workspace among its tabs and can leave it for another tab. */
interface WorkspaceHost {
    fun setWorkspaceExpanded(expanded: Boolean)

    fun selectBottomNav(index: Int)

    fun showTab(index: Int)
}
