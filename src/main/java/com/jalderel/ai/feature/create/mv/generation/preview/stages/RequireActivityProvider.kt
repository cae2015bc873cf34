package com.jalderel.ai.feature.create.mv.generation.preview.stages

import androidx.fragment.app.FragmentActivity

/**
 * Supplies the host activity as the ViewModel store owner.
 */
class RequireActivityProvider(
    private val fragment: ScenePlanningFragment
) : Function0<FragmentActivity> {
    /**
     * Throws IllegalStateException if the fragment is not attached to an activity.
     */
    override fun invoke(): FragmentActivity = fragment.requireActivity()
}
