package com.jalderel.ai.feature.create.mv.generation.preview

import androidx.fragment.app.FragmentActivity

/** Supplies the host activity as the view model store owner. */
class ActivityProvider(private val fragment: PreviewHostFragment) : () -> FragmentActivity {
    /**
     * Throws IllegalStateException if the fragment is not attached to an activity.
     */
    override fun invoke(): FragmentActivity = fragment.requireActivity()
}
