/*
 * Each PaymentService operation calls one PaymentApi endpoint inside the private call wrapper,
 * checks the response's isSuccess flag, and maps the payload into spec types. A false flag throws
 * AppError.Server with the response code and the server message, or a fixed fallback text. The
 * call wrapper turns that error and any other thrown exception into a failed Result. Missing
 * payload fields mostly fall back to defaults such as empty strings, false or an empty list. No
 * state is kept between calls.
 */
package com.jalderel.ai.adapter.payment

import com.jalderel.ai.network.AppError
import com.jalderel.ai.network.api.PaymentApi
import com.jalderel.ai.network.api.dto.AttachCouponReqDto
import com.jalderel.ai.network.api.dto.PortalLinkReqDto
import com.jalderel.ai.network.api.dto.SwitchPlanReqDto
import com.jalderel.ai.spec.payment.BoostPack
import com.jalderel.ai.spec.payment.CouponGrantStatus
import com.jalderel.ai.spec.payment.MembershipDetail
import com.jalderel.ai.spec.payment.PaymentService
import java.io.IOException
import kotlin.coroutines.cancellation.CancellationException

/**
 * [PaymentService] backed by [PaymentApi]. Maps subscription/topup endpoints
 * to UI spec types.
 */
class RealPaymentAdapter(
    private val paymentApi: PaymentApi,
) : PaymentService {

    /**
     * A null data list gives a successful empty list, and a null plan or price inside an item
     * becomes an empty string.
     */
    override suspend fun listBoostPacks(): Result<List<BoostPack>> = call {
        val resp = paymentApi.topupList()
        if (!resp.isSuccess) throw AppError.Server(resp.code.toString(), resp.message ?: "List boost packs failed")
        (resp.data ?: emptyList()).map { BoostPack(it.plan ?: "", it.credits, it.price ?: "", it.discountPercent) }
    }

    override suspend fun switchPlan(planSn: String): Result<Unit> = call {
        val resp = paymentApi.switchPlan(SwitchPlanReqDto(planSn = planSn))
        if (!resp.isSuccess) throw AppError.Server(resp.code.toString(), resp.message ?: "Switch plan failed")
    }

    override suspend fun getMembershipDetail(): Result<MembershipDetail> = call {
        val resp = paymentApi.getAIGCMemberDetailInfo()
        if (!resp.isSuccess) throw AppError.Server(resp.code.toString(), resp.message ?: "Get membership detail failed")
        // Even on success the payload may be null; then isPremium is false and every other field
        // is null.
        val d = resp.data
        MembershipDetail(
            isPremium = d?.aigcMember ?: false,
            subscriptionStatus = d?.subscriptionStatus,
            planType = d?.planType,
            price = d?.price,
            startTimestampMs = d?.startTimestamp,
            endTimestampMs = d?.endTimestamp,
            renewalRemainTimeMs = d?.renewalRemainTime,
            creationRemainTime = d?.creationRemainTime,
            workoutRemainTime = d?.workoutRemainTime,
        )
    }

    override suspend fun genCustomerPortalLink(returnUrl: String): Result<String> = call {
        val resp = paymentApi.genCustomerPortalLink(PortalLinkReqDto(returnUrl = returnUrl))
        if (!resp.isSuccess) throw AppError.Server(resp.code.toString(), resp.message ?: "Gen portal link failed")
        // A null or blank link fails with the response code even though isSuccess was true, so
        // callers never receive an empty URL.
        resp.data?.takeIf { it.isNotBlank() } ?: throw AppError.Server(resp.code.toString(), "Empty portal link")
    }

    override suspend fun checkNeverOpenedMember(): Result<Boolean> = call {
        val resp = paymentApi.checkNeverOpenedMember()
        if (!resp.isSuccess) throw AppError.Server(resp.code.toString(), resp.message ?: "Check never opened failed")
        // A null payload or null flag is reported as false.
        resp.data?.neverOpenedMember ?: false
    }

    override suspend fun attachCoupon(activityId: String): Result<CouponGrantStatus> = call {
        val resp = paymentApi.attachCoupon(AttachCouponReqDto(activityId = activityId))
        if (!resp.isSuccess) throw AppError.Server(resp.code.toString(), resp.message ?: "Attach coupon failed")
        // A null grandStatus becomes an empty string, which matches no enum constant.
        val grant = resp.data?.grandStatus.orEmpty()
        // valueOf throws for names outside the enum, for example an empty string; runCatching
        // catches that and returns UNKNOWN instead of failing the call.
        runCatching { CouponGrantStatus.valueOf(grant) }.getOrDefault(CouponGrantStatus.UNKNOWN)
    }

    /**
     * Catch order matters: AppError is matched first so server errors pass through unchanged, I/O
     * failures become Network, cancellation is rethrown, and anything else becomes Unknown.
     */
    private suspend fun <T> call(block: suspend () -> T): Result<T> = try {
        Result.success(block())
    } catch (e: AppError) {
        Result.failure(e)
    } catch (e: IOException) {
        Result.failure(AppError.Network(e.message ?: "Network error"))
    } catch (e: CancellationException) {
        // Rethrowing keeps coroutine cancellation propagating instead of turning it into a failed
        // Result.
        throw e
    } catch (e: Exception) {
        Result.failure(AppError.Unknown(e.message ?: "Unknown error"))
    }
}
