/*
 * Seven possible outcomes of a coupon grant, returned by attachCoupon.
 */
package com.jalderel.ai.spec.payment

enum class CouponGrantStatus {
    SUCCESS,

    ALREADY_GRANTED,

    OTHER_COUPON,

    FAILED,

    PROCESSING,

    NOT_ELIGIBLE,

    UNKNOWN
}
