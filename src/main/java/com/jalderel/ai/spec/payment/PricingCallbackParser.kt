package com.jalderel.ai.spec.payment

/**
 * 纯 Kotlin URL Query 解析器，不依赖 android.net.Uri。
 *
 * 回调字段：
 *  - purchase-successful        (订阅): "true" / "false"
 *  - boost-pack-purchase-successful (一次性): "true" / "false"
 *  - app_user_id                (用户校验): 若存在，必须与当前 appUserId 一致
 */
internal object PricingCallbackParser {

    /** 将 URL query string 解析为 Map（忽略 fragment）。 */
    private fun parseQueryParams(url: String): Map<String, String> {
        return try {
            // 取 ? 之后、# 之前的部分
            val raw = url.substringAfter("?", "").substringBefore("#")
            if (raw.isEmpty()) return emptyMap()
            raw.split("&")
                .filter { it.contains("=") }
                .associate { entry ->
                    val idx = entry.indexOf("=")
                    entry.substring(0, idx) to entry.substring(idx + 1)
                }
        } catch (_: Exception) {
            emptyMap()
        }
    }

    /**
     * 解析 [urlString] 中的支付回调参数。
     *
     * @param urlString        完整回调 URL
     * @param currentAppUserId 当前 appUserId，用于防串号校验
     */
    fun parse(urlString: String, currentAppUserId: String): PricingCallbackResult {
        val params = parseQueryParams(urlString)

        val subscriptionFlag = params["purchase-successful"]
        val boostPackFlag    = params["boost-pack-purchase-successful"]

        if (subscriptionFlag == null && boostPackFlag == null) {
            return PricingCallbackResult.None
        }

        // 防串号：若 URL 携带 app_user_id 且与当前用户不符，则忽略
        val callbackUserId = params["app_user_id"]
        if (callbackUserId != null && callbackUserId != currentAppUserId) {
            return PricingCallbackResult.Ignored(reason = "user_id_mismatch")
        }

        return if (subscriptionFlag != null) {
            PricingCallbackResult.Subscription(success = subscriptionFlag == "true")
        } else {
            PricingCallbackResult.BoostPack(success = boostPackFlag == "true")
        }
    }
}
