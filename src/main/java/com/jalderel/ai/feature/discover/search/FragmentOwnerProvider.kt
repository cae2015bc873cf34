/*
 * Supplies the search fragment itself whenever an owner fragment is requested.
 */
package com.jalderel.ai.feature.discover.search

import androidx.fragment.app.Fragment

class FragmentOwnerProvider(private val fragment: SearchResultFragment) : () -> Fragment {
    override fun invoke(): Fragment = fragment
}
