/*
 * Turns a Fragment producer into a ViewModelStoreOwner producer by calling it and widening the
 * result's type.
 */
package com.jalderel.ai.feature.profile

import androidx.fragment.app.Fragment

class ViewModelStoreOwnerProducer(
    private val ownerProducer: () -> Fragment,
) : () -> androidx.lifecycle.ViewModelStoreOwner {
    override fun invoke(): androidx.lifecycle.ViewModelStoreOwner {
        return ownerProducer()
    }
}
