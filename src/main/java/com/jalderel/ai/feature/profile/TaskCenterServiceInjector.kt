/*
 * Producer that fetches a TaskCenterService from the fragment's Koin scope every time it is
 * invoked, with no caching.
 */
package com.jalderel.ai.feature.profile

import com.jalderel.ai.spec.task.TaskCenterService
import org.koin.android.ext.android.getKoinScope

class TaskCenterServiceInjector(
    private val fragment: ProfileFragment,
) : () -> TaskCenterService {
    override fun invoke(): TaskCenterService {
        return fragment.getKoinScope().get()
    }
}
