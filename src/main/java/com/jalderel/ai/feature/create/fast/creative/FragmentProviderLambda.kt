/*
 * Returns the same dialog fragment it was given on every call, typed as a plain Fragment supplier.
 */
package com.jalderel.ai.feature.create.fast.creative

import androidx.fragment.app.Fragment

class FragmentProviderLambda(private val fragment: FastCreativeCarouselDialogFragment) : Function0<Fragment> {
    override fun invoke(): Fragment {
        val fragment = fragment
        return fragment
    }
}
