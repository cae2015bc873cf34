/*
 * Provides `TaskCenterService` on demand. Each `invoke` repeats the lookup in the fragment's Koin
 * scope, passing no qualifier and no parameters.
 */
package com.jalderel.ai.feature.create

import com.jalderel.ai.spec.task.TaskCenterService
import org.koin.android.ext.android.getKoinScope
import kotlin.jvm.functions.Function0

// Resolves `TaskCenterService` from the fragment's Koin scope.
class CreateHomeTaskCenterGetter(
    private val fragment: CreateHomeFragment,
) : Function0<TaskCenterService> {
    override fun invoke(): TaskCenterService {
        val scope = fragment.getKoinScope()
        return scope.get(TaskCenterService::class, null, null)
    }
}
