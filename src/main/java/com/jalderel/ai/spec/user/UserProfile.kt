package com.jalderel.ai.spec.user

/**
 * UserProfile 描述了核心用户信息。
 *
 * @property userId 用于唯一标识用户账户的 ID。
 * @property nickname 展示给用户的昵称。
 * @property email 邮箱地址，可为 null。
 * @property avatarUrl 头像地址，可为 null。
 * @property credits 当前账户的积分余额。
 * @property subscriptionLabel 订阅等级文案，可为 null。
 */
data class UserProfile(
    val userId: String,
    val nickname: String,
    val email: String?,
    val avatarUrl: String?,
    val credits: Int,
    val subscriptionLabel: String?,
    /**
     * 是否具有会员资格。
     */
    val isMember: Boolean = false,

    /**
     * 会员等级标识。
     */
    val planBadge: String = "Free",
)
