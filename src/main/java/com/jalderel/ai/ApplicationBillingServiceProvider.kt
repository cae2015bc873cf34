/*
 * Looks up a BillingService in Koin through the application given at construction, doing a fresh
 * lookup on every call with nothing cached here.
 */
package com.jalderel.ai

import android.content.ComponentCallbacks
import com.jalderel.ai.spec.payment.BillingService
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/**
 * Resolves [BillingService] from the Koin scope of the application.
 */
class ApplicationBillingServiceProvider constructor(thisInject: JalderelApplication) : Function0<BillingService> {
    private val thisInject: ComponentCallbacks = thisInject
    /**
     * A null qualifier and null parameters mean the unqualified definition is resolved with no
     * injection parameters.
     */
    private val qualifier: Qualifier? = null
    private val parameters: Function0<ParametersHolder>? = null

    override fun invoke(): BillingService =
        thisInject.getKoinScope().get(BillingService::class, qualifier, parameters)
}
