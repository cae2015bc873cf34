/*
 * Casts whatever ownerProducer returns to ViewModelStoreOwner, which throws on null or any other
 * type.
 */
package com.jalderel.ai.feature.discover

import androidx.lifecycle.ViewModelStoreOwner

internal class ViewModelOwnerProducer(private val ownerProducer: () -> Any?) : () -> ViewModelStoreOwner {
    override fun invoke(): ViewModelStoreOwner = ownerProducer() as ViewModelStoreOwner
}
