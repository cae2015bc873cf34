/*
 * Supplies a BriviRenLocalStore on every call by resolving it from the activity's Koin scope at
 * invocation time.
 */
package com.jalderel.ai.feature.create.briviren

import com.jalderel.ai.spec.briviren.BriviRenLocalStore
import org.koin.android.ext.android.getKoinScope

class BriviRenLocalStoreInjector(
    private val activity: BriviRenTaskActivity,
) : () -> BriviRenLocalStore {
    override fun invoke(): BriviRenLocalStore = activity.getKoinScope().get()
}
