package com.jalderel.ai.spec.user

import kotlinx.coroutines.flow.Flow

/**
 * 用户领域的统一接口：获取用户信息与积分，修改昵称和头像。
 */
interface UserService {
    /**
     * 获取当前用户的完整资料，返回 [Result] 供调用方自定义成功/失败处理。
     *
     * @return 成功时携带 [UserProfile] 的 [Result]，失败时携带异常。
     */
    suspend fun getProfile(): Result<UserProfile>

    /**
     * 更新昵称。
     *
     * @param nickname 期望的新昵称。
     * @return [Result] 反馈保存是否成功。
     */
    suspend fun updateNickname(nickname: String): Result<UserProfile>

    /**
     * 完成头像更新。
     *
     * @param avatarUrl 新头像资源的地址。
     * @return [Result] 反馈保存是否成功。
     */
    suspend fun updateAvatar(avatarUrl: String): Result<UserProfile>

    /**
     * 获取账户的积分余额。
     *
     * @return 返回整型积分值。
     */
    suspend fun getCredits(): Result<Int>

    /**
     * 获取当前用户的积分流水记录，支持分页和筛选。
     *
     * @param filter 展示的统计维度（全部/收入/支出/近期）。
     * @param startTime 起始时间，可为 null。
     * @param endTime 结束时间，可为 null。
     * @param page 页码。
     * @param pageSize 每页希望获取的记录条数。
     * @return 返回包含 [CreditHistoryPage] 的 [Result]，以便区分成功/失败。
     */
    suspend fun getCreditHistory(
        filter: CreditFilter,
        startTime: Long?,
        endTime: Long?,
        page: Int,
        pageSize: Int,
    ): Result<CreditHistoryPage>

    /**
     * 观察当前用户资料。
     */
    fun currentProfile(): Flow<UserProfile?>

    /**
     * 获取 Stripe 相关信息。
     */
    suspend fun getWhichStripe(): Result<String>
}
