/*
 * Compares list items for DiffUtil in one of two modes picked by kind: 0 treats both items as
 * BillingOffering, matched by product id and compared by equality, and any other value treats them
 * as CreditRecord, matched by id. The casts are unchecked, so the list must hold only the type its
 * kind expects.
 */
package com.jalderel.ai.feature.profile.credits

import androidx.recyclerview.widget.DiffUtil
import com.jalderel.ai.spec.payment.BillingOffering
import com.jalderel.ai.spec.user.CreditRecord

internal class CreditItemCallback(val kind: Int) :
    DiffUtil.ItemCallback<Any>() {

    override fun areItemsTheSame(oldItem: Any, newItem: Any): Boolean {
        return when (kind) {
            0 ->
                (oldItem as BillingOffering).product.productId ==
                    (newItem as BillingOffering).product.productId
            else -> (oldItem as CreditRecord).id == (newItem as CreditRecord).id
        }
    }

    override fun areContentsTheSame(oldItem: Any, newItem: Any): Boolean {
        return when (kind) {
            0 ->
                (oldItem as BillingOffering) == (newItem as BillingOffering)
            else -> (oldItem as CreditRecord) == (newItem as CreditRecord)
        }
    }

    companion object {
        /**
         * Shared callback in offering mode.
         */
        val OFFERING_DIFF = CreditItemCallback(0)
    }
}
