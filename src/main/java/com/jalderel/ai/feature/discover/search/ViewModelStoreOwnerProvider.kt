/*
 * Adapts the fragment provider into a ViewModelStoreOwner producer by returning the fragment it
 * supplies.
 */
package com.jalderel.ai.feature.discover.search

import androidx.lifecycle.ViewModelStoreOwner

class ViewModelStoreOwnerProvider(private val ownerProducer: FragmentOwnerProvider) : () -> ViewModelStoreOwner {
    override fun invoke(): ViewModelStoreOwner = ownerProducer()
}
