package com.jalderel.ai.feature.create.onbeat.generation

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

// Supplies the host activity as the ViewModel store owner for the
// activity-scoped `OnbeatGenerationViewModel` lookup.
internal class RequireActivityProvider2(
    private val fragment: Fragment,
) : () -> FragmentActivity {
    /**
     * requireActivity throws IllegalStateException when the fragment is not attached, so invoke
     * only while attached.
     */
    override fun invoke(): FragmentActivity = fragment.requireActivity()
}
