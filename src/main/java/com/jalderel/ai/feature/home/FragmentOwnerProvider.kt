/*
 * Hands back the same HomeFragment on every invocation.
 */
package com.jalderel.ai.feature.home

import androidx.fragment.app.Fragment

internal class FragmentOwnerProvider(private val fragment: HomeFragment) : Function0<Fragment> {
    override fun invoke(): Fragment {
        return fragment
    }
}
