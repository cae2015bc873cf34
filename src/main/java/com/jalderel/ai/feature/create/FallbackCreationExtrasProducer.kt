package com.jalderel.ai.feature.create

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

/**
 * Delegates to [extrasProducer] when set; otherwise to the default extras of the
 * owner in [ownerDelegate] if it is a [HasDefaultViewModelProviderFactory], else
 * [CreationExtras.Empty].
 */
class FallbackCreationExtrasProducer(
    private val ownerDelegate: Lazy<ViewModelStoreOwner>,
) : () -> CreationExtras {
    private val extrasProducer: (() -> CreationExtras)? = null

    override fun invoke(): CreationExtras {
        // An extras producer, when present, takes precedence; if it is null, evaluation falls
        // through to the owner's defaults below.
        extrasProducer?.invoke()?.let { return it }
        val owner = ownerDelegate.value
        // Owners without a default factory contribute no extras, so CreationExtras.Empty is
        // returned.
        return if (owner is HasDefaultViewModelProviderFactory) {
            owner.defaultViewModelCreationExtras
        } else {
            CreationExtras.Empty
        }
    }
}
