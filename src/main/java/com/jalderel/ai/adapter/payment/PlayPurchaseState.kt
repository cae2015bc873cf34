/*
 * Purchase states; any store state other than purchased or pending maps to UNSPECIFIED.
 */
package com.jalderel.ai.adapter.payment

enum class PlayPurchaseState {
    PURCHASED,
    PENDING,
    UNSPECIFIED,
}
