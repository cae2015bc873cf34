/*
 * Watches the mode carousel and, once scrolling stops, maps the snapped page to a CreateMode. It
 * then sends a SelectMode intent to the fragment's workspace store unless that mode is already
 * active.
 */
package com.jalderel.ai.feature.create

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper
import com.jalderel.ai.feature.create.workspace.CreateMode
import com.jalderel.ai.feature.create.workspace.CreateWorkspaceUserIntent

/**
 * Once the mode carousel settles on a page, selects that page's mode if it is not already active.
 */
internal class CreateModeScrollListener(
    private val snapHelper: SnapHelper,
    private val homeFragment: CreateHomeFragment,
) : RecyclerView.OnScrollListener() {
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        // Only the idle state is handled, so drags and flings in progress are ignored and a mode
        // is chosen once, after the snap ends.
        if (newState != RecyclerView.SCROLL_STATE_IDLE) return
        val layoutManager = recyclerView.layoutManager as? LinearLayoutManager ?: return
        val snapView = snapHelper.findSnapView(layoutManager) ?: return
        val position = layoutManager.getPosition(snapView)
        // The adapter position indexes carouselModes directly; a position past the end of the list
        // gives null and nothing is sent.
        val mode = CreateMode.carouselModes.getOrNull(position) ?: return
        if (mode != homeFragment.workspaceStore.state.value.activeMode) {
            homeFragment.workspaceStore.send(CreateWorkspaceUserIntent.SelectMode(mode))
        }
    }
}
