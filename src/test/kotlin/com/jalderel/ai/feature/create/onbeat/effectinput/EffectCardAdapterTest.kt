/*
 * Checks EffectCardAdapter's selection badge and click callback. It creates and binds a view
 * holder for each of two effects inside a plain FrameLayout, with no RecyclerView attached.
 */
package com.jalderel.ai.feature.create.onbeat.effectinput

import android.view.View
import android.widget.FrameLayout
import com.jalderel.ai.R
import com.jalderel.ai.spec.discover.EffectVideo
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class EffectCardAdapterTest {
    /**
     * Builds an EffectVideo whose names come from the id, so id 2 gives E2 and e2. Every media
     * field is empty or zero.
     */
    private fun effect(id: Long) = EffectVideo(
        id = id, effectsTypeId = 101, weeklyCount = 0, coverUrl = "", videoUrl = "", musicId = null, aspectRatio = "9:16",
        width = 0, height = 0, durationMs = 0, effectsDisplayName = "E$id", effectsName = "e$id", musicName = null, musicUrl = null,
    )

    @Test
    fun onlyTheSelectedTemplateIsMarkedAndATapPicksThatTemplate() {
        val picked = ArrayList<EffectVideo>()
        val adapter = EffectCardAdapter(listOf(effect(1), effect(2)), selectedId = 2L) { picked += it }
        val parent = FrameLayout(RuntimeEnvironment.getApplication())
        val holders = (0..1).map { position ->
            (adapter.onCreateViewHolder(parent, 0) as EffectCardViewHolder).also { adapter.onBindViewHolder(it, position) }
        }
        assertEquals(View.GONE, holders[0].binding.checkBadge.visibility)
        assertEquals(View.VISIBLE, holders[1].binding.checkBadge.visibility)

        // Tapping the unselected first card must report that effect to the callback. The check
        // relies on a freshly built effect(1) being equal to the bound one.
        holders[0].binding.cardContainer.performClick()
        assertEquals(listOf(effect(1)), picked)
    }
}
