/*
 * Backs a RecyclerView list in one of two fixed modes: recent search query strings, or
 * subscription plan rows built from ProductItem. The constructor picks the mode by setting
 * viewType, and both onCreateViewHolder and onBindViewHolder branch on that field, not on the type
 * argument RecyclerView passes in. In history mode, row taps reach the two DiscoverIntentHandler
 * callbacks through SearchItemClickListener. In plan mode, the two OfferingAction callbacks sit in
 * the same onSelect and onRemove fields, and rows read them back through the holder's adapter.
 */
package com.jalderel.ai.feature.discover.search

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import databinding.FiveSlotBinding
import com.jalderel.ai.R
import com.jalderel.ai.feature.discover.DiscoverIntentHandler
import com.jalderel.ai.feature.create.onbeat.generation.stages.MultiTypeDiffCallback
import com.jalderel.ai.feature.profile.subscription.OfferingAction
import com.jalderel.ai.feature.profile.subscription.ProductItem
import com.jalderel.ai.feature.profile.subscription.PurchaseClickListener
import com.jalderel.ai.feature.profile.subscription.SubscriptionViewHolder
import com.jalderel.ai.spec.payment.SubscriptionOfferStatus
import compat.ColorResolver
import app.ui.binding.ItemRowBinding

/** Adapter for either recent-search rows (view type 0) or subscription plan rows (view type 1), chosen by the constructor. */
internal class SearchAdapter : ListAdapter<kotlin.Any, RecyclerView.ViewHolder> {
    /**
     * Fixed for the life of the instance: 0 for history rows, 1 for plan rows. Every create and
     * bind call switches on it.
     */
    val viewType: kotlin.Int

    /** First callback; the plan adapter stores its titleFor here. */
    val onSelect: Function1<*, *>

    /** Second callback; the plan adapter stores its onSelect here. */
    val onRemove: Function1<*, *>

    /** [onRemove] drops one history entry. */
    constructor(
        onSelect: DiscoverIntentHandler,
        onRemove: DiscoverIntentHandler,
    ) : super(SearchItemDiffCallback.Companion.instance) {
        // History mode diffs with the shared kind-0 SearchItemDiffCallback, which treats each item
        // as a plain string.
        this.viewType = 0
        this.onSelect = onSelect
        this.onRemove = onRemove
    }

    /** [titleFor] yields a plan's display name. */
    constructor(
        titleFor: OfferingAction,
        onSelect: OfferingAction,
    ) : super(MultiTypeDiffCallback<kotlin.Any>(5)) {
        this.viewType = 1
        this.onSelect = titleFor
        this.onRemove = onSelect
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: kotlin.Int) {
        when (viewType) {
            0 -> {
                // Items are query strings in this mode. The same string goes to both listeners, so
                // each tap reports which query was chosen or removed.
                val history = getItem(position) as kotlin.String?
                val u = (holder as SearchHistoryViewHolder).binding
                u.subtitleView.text = history
                // Kind 0 sends a whole-row tap to onSelect. Kind 1, on the next line, sends a tap
                // on titleView to onRemove, both with this row's query.
                u.root.setOnClickListener(SearchItemClickListener(this, history, 0))
                u.titleView.setOnClickListener(SearchItemClickListener(this, history, 1))
            }
            else -> {
                val item = getItem(position) as ProductItem
                val offering = item.offering
                val status = item.status
                val planHolder = holder as SubscriptionViewHolder
                val u = planHolder.binding
                val root: View = u.root as LinearLayout
                // In plan mode this adapter's onSelect field holds the titleFor callback, so the
                // plan name below is produced by invoking it with the offering.
                val adapter = planHolder.adapter!!
                (u.tvPlanName as TextView).text = (adapter.onSelect as OfferingAction).invoke(offering) as CharSequence?
                (u.tvPlanDescription as TextView).text = offering.storeProduct.description
                (u.tvPlanPrice as TextView).text = offering.selectedOffer?.formattedPrice.orEmpty()
                // The row is highlighted when the item is selected or is the active plan. For
                // example, a CURRENT plan that is not selected still gets
                // profile_surface_selected.
                root.setBackgroundColor(
                    ColorResolver.getColor(
                        root.context,
                        if (item.isSelected ||
                            status == SubscriptionOfferStatus.CURRENT
                        ) {
                            R.color.profile_surface_selected
                        } else {
                            R.color.profile_surface
                        },
                    ),
                )
                (u.tvPlanBadge as TextView).setVisibility(View.GONE)
                (u.tvPlanAction as TextView).setText(
                    if (status == SubscriptionOfferStatus.CURRENT) {
                        R.string.profile_subscription_current_plan
                    } else {
                        R.string.profile_subscribe
                    },
                )
                // Only NEW_PURCHASE and UPGRADE offers are tappable.
                val enabled =
                    status == SubscriptionOfferStatus.NEW_PURCHASE ||
                        status == SubscriptionOfferStatus.UPGRADE
                root.setEnabled(enabled)
                // A CURRENT plan ends up disabled but fully opaque, so it reads as active rather
                // than unavailable. Any status other than NEW_PURCHASE, UPGRADE or CURRENT is
                // disabled and drawn at alpha 0.5.
                root.setAlpha(if (enabled || status == SubscriptionOfferStatus.CURRENT) 1.0f else 0.5f)
                // The listener receives the same enabled flag, along with the adapter and this
                // row's offering.
                root.setOnClickListener(PurchaseClickListener(enabled, adapter, offering))
            }
        }
    }

    /**
     * Views are inflated without attaching to parent, because RecyclerView attaches them itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, type: kotlin.Int): RecyclerView.ViewHolder {
        when (viewType) {
            0 -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_search_history, parent, false)
                // missingId always names the lookup in progress, so the exception below reports
                // the first absent view. btn_remove is checked before tv_history_query.
                var missingId = R.id.btn_remove
                val removeButton = ViewBindings.findChildViewById<TextView>(view, R.id.btn_remove)
                if (removeButton != null) {
                    missingId = R.id.tv_history_query
                    val queryView = ViewBindings.findChildViewById<TextView>(view, R.id.tv_history_query)
                    if (queryView != null) {
                        // The root of item_search_history must be a LinearLayout, or this cast
                        // throws.
                        val layout = view as LinearLayout
                        return SearchHistoryViewHolder(ItemRowBinding(layout, removeButton, queryView, 3))
                    }
                }
                // Reached only when one of the lookups above returned null.
                throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
            }
            else -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_plan, parent, false)
                // Same pattern for item_plan. Lookups run action, badge, description, name, price,
                // so if tvPlanBadge is absent the message names tvPlanBadge even when later IDs
                // are missing too.
                var missingId = R.id.tvPlanAction
                val actionView = ViewBindings.findChildViewById<TextView>(view, R.id.tvPlanAction)
                if (actionView != null) {
                    missingId = R.id.tvPlanBadge
                    val badgeView = ViewBindings.findChildViewById<TextView>(view, R.id.tvPlanBadge)
                    if (badgeView != null) {
                        missingId = R.id.tvPlanDescription
                        val descriptionView = ViewBindings.findChildViewById<TextView>(view, R.id.tvPlanDescription)
                        if (descriptionView != null) {
                            missingId = R.id.tvPlanName
                            val nameView = ViewBindings.findChildViewById<TextView>(view, R.id.tvPlanName)
                            if (nameView != null) {
                                missingId = R.id.tvPlanPrice
                                val priceView = ViewBindings.findChildViewById<TextView>(view, R.id.tvPlanPrice)
                                if (priceView != null) {
                                    val layout = view as LinearLayout
                                    val binding = FiveSlotBinding(layout, actionView, badgeView, descriptionView, nameView, priceView, 6)
                                    // The holder receives this adapter, which onBindViewHolder
                                    // reads back for the title callback and the purchase listener.
                                    return SubscriptionViewHolder(this, binding)
                                }
                            }
                        }
                    }
                }
                throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
            }
        }
    }
}
