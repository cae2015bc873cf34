package com.jalderel.ai.adapter.user.real

import com.jalderel.ai.network.api.dto.CreditsBalanceDto
import com.jalderel.ai.network.api.dto.CreditsRecordDto
import com.jalderel.ai.network.api.dto.UserMineDto
import com.jalderel.ai.spec.payment.MembershipDetail
import com.jalderel.ai.spec.user.CreditRecord
import com.jalderel.ai.spec.user.UserProfile

// ── Mappers (DTO → domain) ──────────────────────────────────────────────

/** Stable hash-ish id: `userId + createTimestamp`. */
private fun CreditsRecordDto.toDomain(): CreditRecord = CreditRecord(
    id = "${userId}_${createTimestamp}",
    type = if (operationDirection == 1) "income" else "expense",
    amount = if (operationDirection == 1) creditsAmount else -creditsAmount,
    timestamp = createTimestamp,
)

/**
 * Credits are always 0 here. Label only for a positive member value: 2 gives "Member 2", while 0
 * or null gives no label.
 */
private fun UserMineDto.toDomain(): UserProfile = UserProfile(
    id = userId.toString(),
    name = name.orEmpty(),
    email = email,
    avatarUrl = avatar,
    credits = 0,
    memberLabel = member?.toInt()?.takeIf { it > 0 }?.let { "Member $it" },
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
    // A blank planName counts as absent, so it neither marks the user active nor becomes the
    // label.
    val planName = creditsDto?.planName?.takeIf { it.isNotBlank() }
    val active = when {
        // Once either source is present, fallbackLabel is ignored.
        creditsDto != null || memberDetail != null -> {
            (memberDetail?.isPremium == true) ||
                planName != null ||
                (creditsDto?.userSubscriptionType?.takeIf { it.isNotBlank() } != null &&
                    creditsDto.userSubscriptionType != "0")
        }

        else -> fallbackLabel != null
    }
    // A loaded current subscription wins even when it reports inactive.
    val resolvedActive = if (currentSubscriptionLoaded) currentSubscriptionActive else active
    // For example, with nothing loaded, userSubscriptionType "0", a blank planName and no
    // memberDetail, the result is (false, "Free").
    val plan = if (resolvedActive) currentSubscriptionPlanBadge ?: planName ?: "Pro" else "Free"
    return resolvedActive to plan
}
