package com.jalderel.ai.spec.payment

/**
 * 支付回调 URL 解析结果。
 */
sealed class PricingCallbackResult {

    /** 未检测到支付回调参数，无需处理 */
    data object None : PricingCallbackResult()

    /**
     * 一次性 Boost Pack 购买结果。
     * @param success `true` = 购买成功，`false` = 购买失败
     */
    data class BoostPack(val success: Boolean) : PricingCallbackResult()

    /**
     * 订阅购买结果。
     * @param success `true` = 购买成功，`false` = 购买失败
     */
    data class Subscription(val success: Boolean) : PricingCallbackResult()

    /**
     * 回调 URL 携带的 app_user_id 与当前 appUserId 不匹配，已忽略。
     * @param reason 忽略原因描述
     */
    data class Ignored(val reason: String) : PricingCallbackResult()
}
