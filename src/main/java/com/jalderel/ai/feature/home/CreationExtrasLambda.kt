package com.jalderel.ai.feature.home

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

internal class CreationExtrasLambda(private val ownerByFragmentViewModels: Lazy<ViewModelStoreOwner>) : Function0<CreationExtras> {
    private val extrasProducer: (() -> CreationExtras?)? = null

    override fun invoke(): CreationExtras {
        // Use extras from the producer if it's explicitly provided and is not null.
            val extrasProducer: (() -> CreationExtras?)? = this.extrasProducer
            // The producer is null here, so extras always come from the owner.
            val extras = if (extrasProducer != null) {
                extrasProducer.invoke()
            } else {
                null
            }
            if (extras != null) {
                return extras
            }

            // Or get extras from the owner used by viewModels() by default.
            val owner = this.ownerByFragmentViewModels.value
            // Falls back to CreationExtras.Empty when the owner has no default factory.
            return if (owner is HasDefaultViewModelProviderFactory) owner.defaultViewModelCreationExtras else CreationExtras.Empty
    }
}
