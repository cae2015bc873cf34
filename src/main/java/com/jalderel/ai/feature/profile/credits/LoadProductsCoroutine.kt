/*
 * Loads the credit top-up offerings from the billing service and updates the screen. A non-empty
 * result fills the product list and hides the empty state. An empty result or a failure shows an
 * empty-state message and the footer instead.
 */
package com.jalderel.ai.feature.profile.credits

import androidx.core.view.isVisible
import com.jalderel.ai.R
import com.jalderel.ai.spec.payment.BillingProductType

class LoadProductsCoroutine(private val activity: CreditTopUpActivity) {
    suspend fun run() {
        val result = activity.billingService.loadOfferings(BillingProductType.CREDIT_TOPUP)
        val binding = activity.binding
        result.onSuccess { products ->
            activity.adapter.submitList(products)
            // The list and the empty state are always opposite in visibility, and the footer
            // follows the empty state.
            binding.productList.isVisible = products.isNotEmpty()
            binding.emptyState.isVisible = products.isEmpty()
            if (products.isEmpty()) binding.emptyState.setText(R.string.billing_no_products)
            binding.footer.isVisible = products.isEmpty()
        }.onFailure {
            // On failure the adapter keeps the list it already had; only the list view is hidden.
            binding.productList.isVisible = false
            binding.emptyState.isVisible = true
            binding.emptyState.setText(R.string.billing_catalog_failed)
            binding.footer.isVisible = true
        }
    }
}
