/*
 * Checks FastAgentStageRegistry's three lookups. Stage keys are normalized through aliases, so "
 * Final-Video " with spaces and capitals resolves to post_production. Stage names resolve to a
 * pair of title and status strings, with a fallback pair for unknown names and null for a null
 * name. An activity's shown status is derived from a FastAgentPresentationContext that holds the
 * latest stage index and per-stage statuses.
 */
package com.jalderel.ai.feature.create.fast.agent

import com.jalderel.ai.R
import com.jalderel.ai.spec.fast.agent.FastActivityStatus
import com.jalderel.ai.spec.fast.agent.FastMessagePart
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class FastAgentStageRegistryTest {
    /**
     * Passes the stage string both as the second argument and as the named stage, with id a.
     */
    private fun activity(stage: String, status: FastActivityStatus) =
        FastMessagePart.Activity("a", stage, status, null, stage = stage)

    @Test
    fun stageKeysNormalizeThroughAliasesAndLabelsFollowStatus() {
        assertEquals("post_production", FastAgentStageRegistry.normalizeStageKey(" Final-Video "))
        // A stage pending review already shows its complete label, and an unknown stage that was
        // cancelled gets the fallback title with the failed label.
        assertEquals(
            FastAgentActivityTitles(R.string.fast_agent_stage_music_title, R.string.fast_agent_stage_music_complete),
            FastAgentStageRegistry.resolveStageLabels("Music", FastActivityStatus.PENDING_REVIEW),
        )
        assertEquals(
            FastAgentActivityTitles(R.string.fast_agent_stage_fallback_title, R.string.fast_agent_stage_fallback_failed),
            FastAgentStageRegistry.resolveStageLabels("no such stage", FastActivityStatus.CANCELLED),
        )
        assertNull(FastAgentStageRegistry.resolveStageLabels(null, FastActivityStatus.RUNNING))
        assertNull(FastAgentStageRegistry.resolveStageKey(null, "not a stage"))
    }

    @Test
    fun runningStageResolvesFromLatestStageContext() {
        // The context records 4 as the latest stage reached, and storyboard as FAILED.
        val context = FastAgentPresentationContext(4, mapOf("storyboard" to FastActivityStatus.FAILED))
        // music_analysis (1) comes before the latest stage (4): shown completed.
        assertEquals(FastActivityStatus.COMPLETED, FastAgentStageRegistry.resolveActivityStatus(activity("music", FastActivityStatus.RUNNING), context))
        // creative_brief keeps its RUNNING status, while storyboard takes the FAILED status
        // recorded in the context over its own RUNNING.
        assertEquals(FastActivityStatus.RUNNING, FastAgentStageRegistry.resolveActivityStatus(activity("creative_brief", FastActivityStatus.RUNNING), context))
        assertEquals(FastActivityStatus.FAILED, FastAgentStageRegistry.resolveActivityStatus(activity("storyboard", FastActivityStatus.RUNNING), context))
        // A QUEUED music activity stays QUEUED even though music comes before the latest stage, so
        // the completed shortcut shown above applies to the running activity here.
        assertEquals(FastActivityStatus.QUEUED, FastAgentStageRegistry.resolveActivityStatus(activity("music", FastActivityStatus.QUEUED), context))
    }
}
