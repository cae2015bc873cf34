/*
 * Returns the given fragment unchanged, so it can serve as an owner producer.
 */
package com.jalderel.ai.feature.create

import androidx.fragment.app.Fragment

class FragmentOwnerProvider(
    private val fragment: CreateHomeFragment,
) : () -> Fragment {

    override fun invoke(): Fragment {
        return fragment
    }
}
