/*
 * Supplies the user profile, credit balance and credit history from UserApi, and merges billing
 * and membership sources into one membership state. getProfile fetches the user record and
 * credits, then asks the billing backend for the current subscription. Only if that call fails
 * does it ask the payment service for membership detail. It then runs resolveMembership and
 * publishes the enriched profile to a state flow. apiCall turns responses and thrown errors into
 * Result values, and the mappers translate DTOs into domain types.
 */
package com.jalderel.ai.adapter.user.real

import com.jalderel.ai.network.api.dto.CreditsBalanceDto
import com.jalderel.ai.network.api.dto.CreditsRecordDto
import com.jalderel.ai.network.api.dto.UserMineDto
import com.jalderel.ai.spec.payment.MembershipDetail
import com.jalderel.ai.spec.user.CreditRecord
import com.jalderel.ai.spec.user.UserProfile
import android.util.Log
import com.jalderel.ai.network.ApiResponse
import com.jalderel.ai.network.AppError
import com.jalderel.ai.network.api.UserApi
import com.jalderel.ai.network.api.dto.CreditsUsageReqDto
import com.jalderel.ai.network.api.dto.UpdateUserInfoReqDto
import com.jalderel.ai.spec.payment.BillingBackend
import com.jalderel.ai.spec.payment.BillingPresentationCatalog
import com.jalderel.ai.spec.payment.PaymentService
import com.jalderel.ai.spec.user.CreditFilter
import com.jalderel.ai.spec.user.CreditHistoryPage
import com.jalderel.ai.spec.user.UserService
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import java.io.IOException

// ── Mappers (DTO → domain) ──────────────────────────────────────────────

/** Stable hash-ish id: `userId + createTimestamp`. */
private fun CreditsRecordDto.toDomain(): CreditRecord = CreditRecord(
    id = "${userId}_${createTimestamp}",
    type = if (operationDirection == 1) "income" else "expense",
    amount = if (operationDirection == 1) creditsAmount else -creditsAmount,
    createdAt = createTimestamp,
)

/**
 * credits starts at 0, and getProfile replaces it with the balance. The label is "Member 3" for
 * member 3, and null when member is null or not positive.
 */
private fun UserMineDto.toDomain(): UserProfile = UserProfile(
    userId = userId.toString(),
    nickname = name.orEmpty(),
    email = email,
    avatarUrl = avatar,
    credits = 0,
    subscriptionLabel = member?.toInt()?.takeIf { it > 0 }?.let { "Member $it" },
)

// ── Membership ──────────────────────────────────────────────────────────

/**
 * 把余额接口与会员详情中的套餐字段统一为「是否订阅中 + 套餐标签」。
 * 已加载当前订阅时以其状态为准；否则会员详情 isPremium、非空 planName，
 * 或非空且不为 "0" 的 userSubscriptionType 任一命中即视为订阅中；两者都没有时看 fallbackLabel。
 * 订阅中的标签依次取 currentSubscriptionPlanBadge、planName，再回落 "Pro"；未订阅为 "Free"。
 */
fun resolveMembership(
    currentSubscriptionLoaded: Boolean,
    currentSubscriptionActive: Boolean,
    currentSubscriptionPlanBadge: String?,
    creditsDto: CreditsBalanceDto?,
    memberDetail: MembershipDetail?,
    fallbackLabel: String?,
): Pair<Boolean, String> {
    // A blank planName counts as absent in both the activity test and the label.
    val planName = creditsDto?.planName?.takeIf { it.isNotBlank() }
    val active = when {
        // For example, with only creditsDto present, planName "" and userSubscriptionType "0" give
        // false, while userSubscriptionType "2" gives true.
        creditsDto != null || memberDetail != null -> {
            (memberDetail?.isPremium == true) ||
                planName != null ||
                (creditsDto?.userSubscriptionType?.takeIf { it.isNotBlank() } != null &&
                    creditsDto.userSubscriptionType != "0")
        }

        else -> fallbackLabel != null
    }
    // For example, a loaded subscription that is inactive yields (false, "Free") even when
    // planName is "Gold".
    val resolvedActive = if (currentSubscriptionLoaded) currentSubscriptionActive else active
    // For example, an active subscription with no badge and a null planName gets "Pro".
    val plan = if (resolvedActive) currentSubscriptionPlanBadge ?: planName ?: "Pro" else "Free"
    return resolvedActive to plan
}

/**
 * 用户 profile 真实实现.
 */
class RealUserAdapter(
    private val api: UserApi,
    private val paymentService: PaymentService,
    private val billingBackend: BillingBackend,
    private val billingPresentationCatalog: BillingPresentationCatalog,
) : UserService {

    /**
     * Holds the last published profile. It stays null until fetchMine or getProfile succeeds, and
     * collectors of currentProfile see every later replacement.
     */
    private val _profile = MutableStateFlow<UserProfile?>(null)
    override fun currentProfile(): Flow<UserProfile?> = _profile.asStateFlow()

    /**
     * Placeholder profile with id "0", empty nickname and zero credits, used when nothing is
     * cached yet.
     */
    private fun emptyProfile() = UserProfile("0", "", null, null, 0, null)

    /** Runs a request and maps its response and errors to a [Result]. */
    private inline fun <T> apiCall(block: () -> ApiResponse<T>): Result<T> =
        try {
            val response = block()
            if (response.isSuccess) {
                val data = response.data
                // A successful response without data is still reported as a Server failure
                // carrying the response code.
                if (data == null) {
                    Result.failure(AppError.Server(response.code.toString(), "Empty response data"))
                } else {
                    Result.success(data)
                }
            } else {
                Result.failure(AppError.Server(response.code.toString(), response.message ?: "Request failed"))
            }
        } catch (e: AppError) {
            Result.failure(e)
        } catch (e: IOException) {
            Result.failure(AppError.Network(e.message ?: "Network error"))
        } catch (e: Exception) {
            Result.failure(AppError.Unknown(e.message ?: "Unknown error"))
        }

    /** Refresh profile from server. */
    suspend fun fetchMine(): Result<UserProfile> =
        apiCall { api.getMine() }.map { it.toDomain().also { profile -> _profile.value = profile } }

    /**
     * The three calls run one after another. Only a failed user-record call fails the result; a
     * failed credits or billing call just removes that input from the merge.
     */
    override suspend fun getProfile(): Result<UserProfile> {
        val userProfileResult = apiCall { api.getMine() }
        
        // Fetch credits
        val creditsResult = apiCall { api.findCredits() }
        
        // The result of this call decides whether resolveMembership treats the subscription state
        // as loaded.
        val billingSubscriptionResult = billingBackend.getCurrentSubscription()
        if (billingSubscriptionResult.isSuccess) {
            val s = billingSubscriptionResult.getOrNull()
            s?.active
            s?.status
            s?.provider.toString()
        }
        // A billing failure is only logged here; it is what triggers the membership-detail
        // fallback below.
        billingSubscriptionResult.exceptionOrNull()?.let { Log.w("MemberWire", "billing/subscription failed: ${it.message}") }

        // Fall back to the membership detail when the billing call fails
        val membershipDetailResult = if (billingSubscriptionResult.isFailure) {
            // Fetched only when billing failed. A failure here is logged and then treated as a
            // missing detail, so the decision falls back to the credits DTO or the user record's
            // label.
            paymentService.getMembershipDetail().also { r ->
                r.getOrNull()?.let { d ->
                    d.isPremium
                    d.subscriptionStatus
                    d.planType
                    d.endTimestampMs
                }
                r.exceptionOrNull()?.let { Log.w("MemberWire", "§16.3 failed: ${it.message}") }
            }
        } else {
            null
        }

        return userProfileResult.fold(
            onSuccess = { dto ->
                runCatching {
                    // runCatching turns any exception thrown while mapping or merging into a
                    // failed Result instead of letting it escape.
                    val base = dto.toDomain()
                    val billingCallSucceeded = billingSubscriptionResult.isSuccess
                    // Counts as false when the billing call failed or returned no subscription.
                    val active = billingSubscriptionResult.getOrNull()?.active == true
                    // Maps the product id to a catalog tier and title-cases its name, for example
                    // "GOLD" becomes "Gold". The value is null when there is no product id or no
                    // matching tier.
                    val tier = billingSubscriptionResult.getOrNull()?.productId
                        ?.let { pid -> billingPresentationCatalog.tierFor(pid) }
                        ?.name
                        ?.lowercase()
                        ?.replaceFirstChar { it.uppercase() }
                    // fallbackLabel is the "Member N" label from the user record. It matters only
                    // when both credits and membership detail are missing and billing did not
                    // load.
                    val (finalIsPremium, finalLabel) = resolveMembership(
                        currentSubscriptionLoaded = billingCallSucceeded,
                        currentSubscriptionActive = active,
                        currentSubscriptionPlanBadge = tier,
                        creditsDto = creditsResult.getOrNull(),
                        memberDetail = membershipDetailResult?.getOrNull(),
                        fallbackLabel = base.subscriptionLabel,
                    )
                    billingSubscriptionResult.getOrNull()?.active
                    billingSubscriptionResult.getOrNull()?.productId
                    membershipDetailResult?.getOrNull()?.isPremium
                    creditsResult.getOrNull()?.planName
                    // Uses the balance from the credits call, otherwise the 0 from the mapped user
                    // record.
                    val credits = creditsResult.getOrNull()?.totalCredits ?: base.credits
                    val enriched = base.copy(credits = credits, isMember = finalIsPremium, subscriptionLabel = finalLabel)
                    // The enriched profile replaces the cached one, so currentProfile collectors
                    // see the merged membership and credits.
                    _profile.value = enriched
                    enriched
                }
            },
            onFailure = { Result.failure(it) },
        )
    }

    /**
     * On success, updates and republishes the cached profile if there is one. Otherwise it returns
     * a placeholder with the new avatar without publishing it.
     */
    override suspend fun updateAvatar(avatarUrl: String): Result<UserProfile> =
        apiCall { api.updateInfo(UpdateUserInfoReqDto(userAvatar = avatarUrl)) }
            .map { _profile.value?.copy(avatarUrl = avatarUrl)?.also { _profile.value = it } ?: emptyProfile().copy(avatarUrl = avatarUrl) }

    /**
     * Returns the cached or placeholder profile with the new nickname. Unlike updateAvatar, it
     * does not write back to _profile.
     */
    override suspend fun updateNickname(nickname: String): Result<UserProfile> =
        apiCall { api.updateInfo(UpdateUserInfoReqDto(userName = nickname)) }
            .map { _profile.value?.copy(nickname = nickname) ?: emptyProfile().copy(nickname = nickname) }

    /**
     * Reads whichStripe from the credits balance. A null value becomes an empty string.
     */
    override suspend fun getWhichStripe(): Result<String> =
        apiCall { api.findCredits() }.map { it.whichStripe?.toString().orEmpty() }

    override suspend fun getCreditHistory(
        filter: CreditFilter,
        startTime: Long?,
        endTime: Long?,
        page: Int,
        pageSize: Int,
    ): Result<CreditHistoryPage> {
        // Income maps to direction 1 and expense to 2. ALL and LAST_30_DAYS send no direction, so
        // any time limit comes only from startTime and endTime.
        val typeValue = when (filter) {
            CreditFilter.ALL            -> null
            CreditFilter.INCOME         -> 1
            CreditFilter.EXPENSE        -> 2
            CreditFilter.LAST_30_DAYS   -> null
        }
        // The page number is sent as the anchor string. hasMore is the inverse of the server's end
        // flag.
        return apiCall {
            api.getCreditsUsageRecords(
                CreditsUsageReqDto(
                    anchor = page.toString(),
                    limit = pageSize,
                    operationDirection = typeValue,
                    startTimestamp = startTime,
                    endTimestamp = endTime,
                )
            )
        }.map {
            CreditHistoryPage(
                records = it.list.map { r -> r.toDomain() },
                hasMore = !it.end,
                total = it.total,
            )
        }
    }

    /**
     * Fetches the balance afresh each time and does not touch the cached profile.
     */
    override suspend fun getCredits(): Result<Int> =
        apiCall { api.findCredits() }.map { it.totalCredits }
}
