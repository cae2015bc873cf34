/*
 * Suspending payment operations; each returns a Result, so callers must check for success or
 * failure.
 */
package com.jalderel.ai.spec.payment

interface PaymentService {
    suspend fun checkNeverOpenedMember(): Result<Boolean>
    suspend fun getMembershipDetail(): Result<MembershipDetail>
    suspend fun genCustomerPortalLink(returnUrl: String): Result<String>
    suspend fun listBoostPacks(): Result<List<BoostPack>>
    /**
     * Result<Unit> only signals whether the switch succeeded.
     */
    suspend fun switchPlan(planSn: String): Result<Unit>
    suspend fun attachCoupon(activityId: String): Result<CouponGrantStatus>
}
