package com.jalderel.ai.feature.create.workspace

/** An activity whose chrome (the bottom navigation) the create tab shows or hides. */
interface CreateWorkspaceHost {
    fun setWorkspaceChromeVisible(visible: Boolean)
}
