package com.jalderel.ai.spec.payment

/**
 * 精简商品快照。
 */
data class StoreProductSnapshot(
    /** 商店商品 ID */
    val storeProductId: String,
    val productType: BillingProductType,
    val title: String,
    val description: String,

    // ── 价格字段（可为 null）────────────────────────────
    /** 本地化展示价，如 "$19.99" */
    val formattedPrice: String?,
    /** 微单位价格（1/10^6 货币单位） */
    val priceAmountMicros: Long?,
    /** ISO 4217 货币码，如 "USD" */
    val priceCurrencyCode: String?,

    /**
     * One-time 购买使用的 offerToken。
     * 注意：Subscription 的 offerToken 请从 [subscriptionOffers] 中的 [StoreOfferSnapshot] 取，
     * 不要从这里取值。
     */
    val oneTimeOfferToken: String? = null,

    // ── Subscription 报价列表 ──────────────────────────────
    val subscriptionOffers: List<StoreOfferSnapshot> = emptyList(),
)
