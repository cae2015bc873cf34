package com.jalderel.ai

import android.content.ComponentCallbacks
import network.AppPreferencesStore
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/**
 * Resolves [AppPreferencesStore] from the Koin scope of the application.
 */
class ApplicationSettingsServiceProvider constructor(thisInject: JalderelApplication) : Function0<AppPreferencesStore> {
    /**
     * Typed as ComponentCallbacks so the getKoinScope extension applies; the null qualifier and
     * parameters make each lookup match by type alone.
     */
    private val thisInject: ComponentCallbacks = thisInject
    private val qualifier: Qualifier? = null
    private val parameters: Function0<ParametersHolder>? = null

    override fun invoke(): AppPreferencesStore =
        thisInject.getKoinScope().get(AppPreferencesStore::class, qualifier, parameters)
}
