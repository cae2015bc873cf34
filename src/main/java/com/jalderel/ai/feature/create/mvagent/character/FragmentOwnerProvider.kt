package com.jalderel.ai.feature.create.mvagent.character

import androidx.fragment.app.Fragment

/**
 * Returns the same dialog fragment on every call and serves as FragmentViewModelProvider's owner
 * producer.
 */
class FragmentOwnerProvider(
    private val fragment: FastReferenceAssetPickerDialogFragment,
) : () -> Fragment {
    override fun invoke(): Fragment = fragment
}
