/*
 * Gives the provider's fragment back as a ViewModelStoreOwner; androidx Fragment implements that
 * interface, so the cast holds.
 */
package com.jalderel.ai.feature.home

import androidx.lifecycle.ViewModelStoreOwner

internal class OwnerProducerLambda(private val fragmentOwnerProvider: FragmentOwnerProvider) : Function0<ViewModelStoreOwner> {
    override fun invoke(): ViewModelStoreOwner {
        return fragmentOwnerProvider.invoke() as ViewModelStoreOwner
    }
}
