/*
 * Supplies the fragment from FragmentProvider as the ViewModelStoreOwner, so ViewModels are scoped
 * to that fragment.
 */
package com.jalderel.ai.feature.create.fast.final_

import androidx.lifecycle.ViewModelStoreOwner

internal class ViewModelOwnerProvider(
    private val ownerProducer: FragmentProvider
) : () -> ViewModelStoreOwner {
    override fun invoke(): ViewModelStoreOwner = ownerProducer.invoke()
}
