/*
 * Calls the wrapped FragmentViewModelsLambda on each invoke, so the owner is always that lambda's
 * fragment.
 */
package com.jalderel.ai.ui.widgets.music

import androidx.lifecycle.ViewModelStoreOwner

internal class ViewModelOwnerLambda(
    ownerProducer: FragmentViewModelsLambda,
) : Function0<ViewModelStoreOwner> {
    private val ownerProducer: () -> ViewModelStoreOwner = ownerProducer

    override fun invoke(): ViewModelStoreOwner = ownerProducer()
}
