package com.jalderel.ai.spec.payment

/**
 * 订阅报价快照。
 */
data class StoreOfferSnapshot(
    val basePlanId: String,
    /** 优惠 ID；可为 null */
    val offerId: String?,
    /** 购买时使用的 offerToken */
    val offerToken: String,
    /** 本地化展示价 */
    val formattedPrice: String,
    val priceAmountMicros: Long,
    val priceCurrencyCode: String,
    /** 计费周期，如 "P1M" / "P1Y" */
    val billingPeriod: String,
)
