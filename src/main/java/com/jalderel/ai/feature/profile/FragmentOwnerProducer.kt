/*
 * Producer lambda that always returns the wrapped ProfileFragment as a Fragment.
 */
package com.jalderel.ai.feature.profile

import androidx.fragment.app.Fragment

class FragmentOwnerProducer(
    private val fragment: ProfileFragment,
) : () -> Fragment {
    override fun invoke(): Fragment {
        return fragment
    }
}
