/*
 * Turns a Fragment producer into a ViewModelStoreOwner producer and calls it again on each
 * invocation.
 */
package com.jalderel.ai.feature.create

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStoreOwner

class ViewModelStoreOwnerProvider(
    private val ownerProducer: () -> Fragment,
) : () -> ViewModelStoreOwner {

    override fun invoke(): ViewModelStoreOwner {
        return ownerProducer()
    }
}
