package com.jalderel.ai.feature.create

import androidx.fragment.app.Fragment

/**
 * Supplies the fragment itself as the ViewModel store owner.
 */
class FragmentViewModelOwnerProvider(
    private val fragment: CreateHomeFragment,
) : () -> Fragment {

    /**
     * Returns the same fragment instance on every call.
     */
    override fun invoke(): Fragment {
        return fragment
    }
}
