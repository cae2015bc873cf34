/*
 * Supplies a BriviRenService on every call by resolving it from the activity's Koin scope at
 * invocation time.
 */
package com.jalderel.ai.feature.create.briviren

import com.jalderel.ai.spec.briviren.BriviRenService
import org.koin.android.ext.android.getKoinScope

class BriviRenServiceInjector internal constructor(
    private val activity: BriviRenTaskActivity,
) : () -> BriviRenService {
    override fun invoke(): BriviRenService = activity.getKoinScope().get()
}
