package com.jalderel.ai.feature.create.onbeat.generation.stages

import androidx.fragment.app.FragmentActivity

/** Supplies the host activity for the dialog's activity-scoped view model. */
fun OnbeatFullscreenPlayerDialogFragment.activityIsRequired(): FragmentActivity {
    // Throws IllegalStateException when the fragment is not attached to an activity.
    return requireActivity()
}
