/*
 * Holds a credit pack's plan, credit count, price as text and nullable discount percent.
 */
package com.jalderel.ai.spec.payment

data class BoostPack(
    val planSn: String,
    val credits: Int,
    val price: String,
    val discountPercent: Int?,
)
