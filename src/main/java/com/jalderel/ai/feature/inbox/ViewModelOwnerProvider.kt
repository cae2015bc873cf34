/*
 * Turns the fragment producer into a ViewModelStoreOwner producer by casting the returned
 * fragment.
 */
package com.jalderel.ai.feature.inbox

import androidx.lifecycle.ViewModelStoreOwner

class ViewModelOwnerProvider(
    private val ownerProducer: FragmentProvider,
) : () -> ViewModelStoreOwner {
    override fun invoke(): ViewModelStoreOwner = ownerProducer() as ViewModelStoreOwner
}
