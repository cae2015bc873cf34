/*
 * Hands back the given DiscoverFragment, typed as a plain Fragment, on each call.
 */
package com.jalderel.ai.feature.discover

import androidx.fragment.app.Fragment

internal class FragmentProducer(private val fragment: DiscoverFragment) : () -> Fragment {
    override fun invoke(): Fragment = fragment
}
