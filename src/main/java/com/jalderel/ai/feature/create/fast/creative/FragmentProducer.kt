/*
 * Returns the fragment passed in at construction on every call; OwnerProducerWrapper calls it to
 * obtain a store owner.
 */
package com.jalderel.ai.feature.create.fast.creative

import androidx.fragment.app.Fragment

class FragmentProducer(private val fragment: FastCreativeListSheetDialogFragment) : Function0<Fragment> {
  public override fun invoke(): Fragment = fragment
}
