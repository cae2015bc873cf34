package com.jalderel.ai.feature.inbox

import androidx.fragment.app.Fragment

/**
 * Owner producer for the fragment's view models; returns the fragment itself.
 */
class FragmentProvider(private val fragment: Fragment) : () -> Fragment {
    /**
     * Returns the same fragment instance on every call.
     */
    override fun invoke(): Fragment = fragment
}
