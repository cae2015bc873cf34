/*
 * Provides `OnbeatCacheStore` on demand. Each `invoke` repeats the lookup in the fragment's Koin
 * scope, passing no qualifier and no parameters.
 */
package com.jalderel.ai.feature.create

import app.cache.onbeat.OnbeatCacheStore
import org.koin.android.ext.android.getKoinScope
import kotlin.jvm.functions.Function0

// Resolves `OnbeatCacheStore` from the fragment's Koin scope.
class CreateHomeKoinGetter(
    private val fragment: CreateHomeFragment,
) : Function0<OnbeatCacheStore> {
    override fun invoke(): OnbeatCacheStore {
        val scope = fragment.getKoinScope()
        return scope.get(OnbeatCacheStore::class, null, null)
    }
}
