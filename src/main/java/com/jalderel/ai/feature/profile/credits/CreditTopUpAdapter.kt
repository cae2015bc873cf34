/*
 * Shows credit top-up offerings in a RecyclerView, letting ListAdapter diff submitted lists with
 * the shared offering callback. onCreateViewHolder inflates the row layout and gathers its five
 * child views into a FiveSlotBinding. It throws if any of them is absent. onBindViewHolder fills
 * the texts from the offering and wires the buy button to the click router with this adapter and
 * the item. The enabled flag is read only at bind time.
 */
package com.jalderel.ai.feature.profile.credits

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.viewbinding.ViewBindings
import databinding.FiveSlotBinding
import com.jalderel.ai.ClickRouter
import com.jalderel.ai.R
import com.jalderel.ai.spec.payment.BillingOffering
import com.google.android.material.button.MaterialButton

/**
 * Lists the credit top-up offerings, each with its own buy button.
 */
@Suppress("UNCHECKED_CAST")
internal class CreditTopUpAdapter(
    val onPurchase: (BillingOffering) -> Unit,
) : ListAdapter<BillingOffering, OfferingViewHolder>(
    CreditItemCallback.OFFERING_DIFF as DiffUtil.ItemCallback<BillingOffering>,
) {

    /**
     * Changing this does not refresh rows by itself; visible buttons keep their old state until
     * they are rebound, for example after notifyDataSetChanged.
     */
    var enabled: Boolean = true

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OfferingViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_credit_top_up, parent, false)
        // Id of the first child view that could not be found, for the error message
        var missingId = R.id.buy
        // Lookups run in a fixed order, and missingId is moved to the next id before each one, so
        // the thrown message names the first view that was not found.
        val buy = ViewBindings.findChildViewById<MaterialButton>(view, R.id.buy)
        if (buy != null) {
            missingId = R.id.credits
            val credits = ViewBindings.findChildViewById<TextView>(view, R.id.credits)
            if (credits != null) {
                missingId = R.id.description
                val description = ViewBindings.findChildViewById<TextView>(view, R.id.description)
                if (description != null) {
                    missingId = R.id.price
                    val price = ViewBindings.findChildViewById<TextView>(view, R.id.price)
                    if (price != null) {
                        missingId = R.id.title
                        val title = ViewBindings.findChildViewById<TextView>(view, R.id.title)
                        if (title != null) {
                            val b = FiveSlotBinding(view as LinearLayout, buy, credits, description, price, title, 5)
                            return OfferingViewHolder(this, b)
                        }
                    }
                }
            }
        }
        // Reached only when one of the lookups above returned null.
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }

    override fun onBindViewHolder(holder: OfferingViewHolder, position: Int) {
        val item = getItem(position)
        val owner = holder.adapter
        val b = holder.binding
        val buy = b.buy as MaterialButton
        (b.title as TextView).text = item.storeProduct.title
        (b.description as TextView).text = item.storeProduct.description
        val res = (b.root as LinearLayout).context
        (b.credits as TextView).text = res.getString(
            R.string.billing_topup_credits,
            "%,d".format(item.product.credits),
        )
        (b.price as TextView).text = item.storeProduct.formattedPrice ?: ""

        buy.isEnabled = owner.enabled
        // A disabled button is also dimmed to half opacity, so the disabled state is visible.
        buy.alpha = if (owner.enabled) 1f else 0.5f
        // A fresh listener is set on every bind, so a recycled row routes its clicks with the item
        // it now shows, not the one it showed before.
        buy.setOnClickListener(ClickRouter(14, owner, item))
    }
}
