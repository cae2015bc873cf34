/*
 * Function object that resolves OnbeatCacheStore from the activity's Koin scope on each call, with
 * no qualifier and no parameters.
 */
package com.jalderel.ai.feature.create.onbeat.template

import app.cache.onbeat.OnbeatCacheStore
import org.koin.android.ext.android.getKoinScope

internal class SecondaryServiceInjector(
    private val activity: OnbeatTemplateActivity,
) : () -> OnbeatCacheStore {
    override fun invoke(): OnbeatCacheStore = activity.getKoinScope().get(
        OnbeatCacheStore::class,
        null,
        null,
    )
}
