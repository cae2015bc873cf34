/*
 * Supplies the CreationExtras for creating the inbox ViewModel and resolves the owner lazily, only
 * when invoked.
 */
package com.jalderel.ai.feature.inbox

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

/**
 * ViewModel 之 CreationExtras：先取 extrasProducer，次取 owner 之 default extras，否則 Empty。
 */
class InboxViewModelExtrasProvider(
    private val ownerDelegate: Lazy<ViewModelStoreOwner>
) : () -> CreationExtras {
    private val extrasProducer: (() -> CreationExtras)? = null

    override fun invoke(): CreationExtras {
        extrasProducer?.invoke()?.let { return it }
        // Reading the lazy value here, rather than in the constructor, runs the owner's
        // initializer only when extras are first requested.
        val owner = ownerDelegate.value
        return if (owner is HasDefaultViewModelProviderFactory) {
            owner.defaultViewModelCreationExtras
        } else {
            // An owner without default extras gets an empty extras object.
            CreationExtras.Empty
        }
    }
}
