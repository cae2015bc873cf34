/*
 * Feeds fixed flows through three FlowCollector wrappers. ConnectedStateFilter passes on only
 * CONNECTED states, and MvStateMapper and StageMappingCollector map each MvGenerationUiState to
 * its active tab and its stage.
 */
package com.jalderel.ai.feature.create.mv.generation

import com.jalderel.ai.feature.create.mv.generation.preview.StageMappingCollector
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import network.NetworkConnectionState
import org.junit.Assert.assertEquals
import org.junit.Test

class MvGenerationFlowTest {
    /**
     * A FlowCollector that appends every value it receives to the given list.
     */
    private fun <T> recorder(into: MutableList<T>) = FlowCollector<T> { into += it }

    @Test
    fun reconnectWatcherPassesOnlyConnectedEvents() = runBlocking {
        val seen = mutableListOf<NetworkConnectionState>()
        flowOf(
            NetworkConnectionState.DISCONNECTED,
            NetworkConnectionState.CONNECTED,
            NetworkConnectionState.DISCONNECTED,
            NetworkConnectionState.CONNECTED,
        ).collect(ConnectedStateFilter(recorder(seen)))
        // Each CONNECTED is passed on, including the second one after a fresh DISCONNECTED; every
        // DISCONNECTED is dropped.
        assertEquals(listOf(NetworkConnectionState.CONNECTED, NetworkConnectionState.CONNECTED), seen)
    }

    @Test
    fun screenStateDrivesTabAndStageOfEveryState() = runBlocking {
        val tabs = mutableListOf<ActiveTab>()
        val stages = mutableListOf<Any?>()
        val states = listOf(
            MvGenerationUiState(activeTab = ActiveTab.Chat),
            MvGenerationUiState(activeTab = ActiveTab.Preview, currentStage = MvStage.Storyboard),
            MvGenerationUiState(activeTab = ActiveTab.Preview, currentStage = MvStage.Storyboard),
        )
        flowOf(*states.toTypedArray()).collect(MvStateMapper(recorder(tabs)))
        flowOf(*states.toTypedArray()).collect(StageMappingCollector(recorder(stages)))
        // Unchanged tabs and stages are emitted again; the preview pager moves only on a change.
        assertEquals(listOf(ActiveTab.Chat, ActiveTab.Preview, ActiveTab.Preview), tabs)
        // The first state sets no currentStage and maps to InputAnalysis, so InputAnalysis is the
        // default.
        assertEquals(listOf(MvStage.InputAnalysis, MvStage.Storyboard, MvStage.Storyboard), stages)
    }
}
