/*
 * Fetches the user profile and, only on success, sends a MemberPlanLoaded result to the activity's
 * store.
 */
package com.jalderel.ai.feature.profile.subscription

import com.jalderel.ai.spec.user.UserProfile
import kotlinx.coroutines.CoroutineScope

/** 載入使用者資料並回報會員方案；非會員時方案為 null，載入失敗則不回報 */
internal class MemberPlanLoader(
    private val activity: SubscriptionActivity,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // takeIf yields the plan badge for members and null otherwise; a failed profile result
        // sends no intent to the store.
        activity.userService.getProfile()
            .onSuccess { profile: UserProfile ->
                activity.store.send(
                    SubResultIntent.MemberPlanLoaded(
                        profile.planBadge.takeIf { profile.isMember },
                    ),
                )
            }
    }
}
