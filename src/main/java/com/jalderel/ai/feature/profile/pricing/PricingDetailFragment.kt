/*
 * Shows one pricing tier's detail card. onCreate resolves the tier from the "tier" argument, and
 * onCreateView inflates the layout and checks each required view by hand. onViewCreated fills the
 * content that depends only on the tier: name, badges, estimates, features and model rows. Prices,
 * billing text and the call-to-action state come from the parent PricingDetailActivity, and
 * updatePricingViews recomputes them each time the activity's loading flow emits. The binding
 * exists only between onCreateView and onDestroyView, so updatePricingViews must run inside that
 * window; updateSubscribeButton checks for this itself.
 */
package com.jalderel.ai.feature.profile.pricing

import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.lifecycleScope
import androidx.navigation.SharedClickListener
import androidx.viewbinding.ViewBindings
import app.ui.binding.DetailBinding
import bindings.PricingItemBinding
import com.jalderel.ai.R
import com.jalderel.ai.spec.payment.SubscriptionOfferStatus
import com.jalderel.ai.ui.adaptive.AdaptiveBaseFragment
import compat.ColorResolver
import app.shared.SharedHelpers
import kotlinx.coroutines.launch

class PricingDetailFragment : AdaptiveBaseFragment() {

    private var _binding: DetailBinding? = null
    /**
     * Throws if read before onCreateView sets _binding or after onDestroyView clears it.
     */
    val binding get() = _binding!!

    /**
     * Assigned in onCreate, which runs before any view callback reads it.
     */
    lateinit var tier: PricingTier

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When the fragment has no arguments, null is passed on to findById.
        tier = PricingTier.findById(arguments?.getString("tier"))
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val view = inflater.inflate(R.layout.fragment_pricing_detail, container, false)
        // Holds the ID about to be looked up. Each step moves it forward before the next lookup,
        // so the error below names the first view that was missing.
        var missingId = R.id.btnCta
        // Each required child is looked up in turn; the first one missing ends the block and is reported below.
        run {
            val btnCta = ViewBindings.findChildViewById<TextView>(view, R.id.btnCta) ?: return@run
            missingId = R.id.cardHeader
            val cardHeader = ViewBindings.findChildViewById<LinearLayout>(view, R.id.cardHeader) ?: return@run
            missingId = R.id.glowGreen
            val glowGreen = ViewBindings.findChildViewById<View>(view, R.id.glowGreen) ?: return@run
            missingId = R.id.llEstimates
            val llEstimates = ViewBindings.findChildViewById<LinearLayout>(view, R.id.llEstimates) ?: return@run
            missingId = R.id.llMusicgensBox
            val llMusicgensBox = ViewBindings.findChildViewById<LinearLayout>(view, R.id.llMusicgensBox) ?: return@run
            missingId = R.id.rvFeatures
            val rvFeatures = ViewBindings.findChildViewById<LinearLayout>(view, R.id.rvFeatures) ?: return@run
            missingId = R.id.rvMusicGens
            val rvMusicGens = ViewBindings.findChildViewById<LinearLayout>(view, R.id.rvMusicGens) ?: return@run
            missingId = R.id.tvBadgeBestValue
            val tvBadgeBestValue = ViewBindings.findChildViewById<TextView>(view, R.id.tvBadgeBestValue) ?: return@run
            missingId = R.id.tvBadgePromo
            val tvBadgePromo = ViewBindings.findChildViewById<TextView>(view, R.id.tvBadgePromo) ?: return@run
            missingId = R.id.tvBillingCycle
            val tvBillingCycle = ViewBindings.findChildViewById<TextView>(view, R.id.tvBillingCycle) ?: return@run
            missingId = R.id.tvComparePill
            val tvComparePill = ViewBindings.findChildViewById<TextView>(view, R.id.tvComparePill) ?: return@run
            missingId = R.id.tvCreditsAmount
            val tvCreditsAmount = ViewBindings.findChildViewById<TextView>(view, R.id.tvCreditsAmount) ?: return@run
            missingId = R.id.tvOriginalPrice
            val tvOriginalPrice = ViewBindings.findChildViewById<TextView>(view, R.id.tvOriginalPrice) ?: return@run
            missingId = R.id.tvPrice
            val tvPrice = ViewBindings.findChildViewById<TextView>(view, R.id.tvPrice) ?: return@run
            missingId = R.id.tvSavings
            val tvSavings = ViewBindings.findChildViewById<TextView>(view, R.id.tvSavings) ?: return@run
            missingId = R.id.tvSubtitle
            val tvSubtitle = ViewBindings.findChildViewById<TextView>(view, R.id.tvSubtitle) ?: return@run
            missingId = R.id.tvTierName
            val tvTierName = ViewBindings.findChildViewById<TextView>(view, R.id.tvTierName) ?: return@run
            // The root is cast, not looked up, so a layout whose root is not a NestedScrollView
            // fails here with a ClassCastException.
            val root = view as NestedScrollView
            _binding = DetailBinding(
                root, btnCta, cardHeader, glowGreen, llEstimates, llMusicgensBox,
                rvFeatures, rvMusicGens, tvBadgeBestValue, tvBadgePromo, tvBillingCycle,
                tvComparePill, tvCreditsAmount, tvOriginalPrice, tvPrice, tvSavings,
                tvSubtitle, tvTierName,
            )
            // This return leaves onCreateView, so the throw below runs only after some lookup took
            // return@run.
            return root
        }
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the reference keeps destroyed views from being held, and any later read of
        // binding throws.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val density = resources.displayMetrics.density
        // The when covers all three kinds. The chosen palette must hold at least three entries,
        // because indices 0 to 2 feed the shimmer drawable.
        val palette = when (tier.kind()) {
            PricingTier.Kind.FIRST -> ShimmerBackgroundDrawable.SHIMMER_PALETTE_FIRST
            PricingTier.Kind.SECOND -> ShimmerBackgroundDrawable.SHIMMER_PALETTE_SECOND
            PricingTier.Kind.THIRD -> ShimmerBackgroundDrawable.SHIMMER_PALETTE_THIRD
        }
        binding.infoLayout.background = ShimmerBackgroundDrawable(
            density, palette[0], palette[1], palette[2],
        )
        binding.tvTierName.text = tier.name
        binding.tvSubtitle.setText(tier.description())

        val badgeTextRes = tier.badgeTextRes()
        // A tier without badge text hides the badge entirely (GONE), so it takes up no space.
        if (badgeTextRes != null) {
            binding.tvBadgeBestValue.setText(badgeTextRes)
            binding.tvBadgeBestValue.visibility = View.VISIBLE
        } else {
            binding.tvBadgeBestValue.visibility = View.GONE
        }

        // The credits text shown until updatePricingViews runs.
        binding.tvCreditsAmount.setText(tier.credits())

        binding.tvComparePill.apply {
            // A null compareText hides the pill. With the NONE style, the pill keeps the layout's
            // own background and text colour.
            if (tier.compareText() == null) {
                visibility = View.GONE
            } else {
                visibility = View.VISIBLE
                this.text = tier.compareText()
                when (tier.compareStyle()) {
                    CompareStyle.PINK -> {
                        setBackgroundResource(R.drawable.bg_pricing_compare_pink)
                        setTextColor(Color.WHITE)
                    }
                    CompareStyle.GREEN -> {
                        setBackgroundResource(R.drawable.bg_pricing_compare_green)
                        setTextColor(0xFF111111.toInt())
                    }
                    CompareStyle.NONE -> {}
                }
            }
        }

        // Clears any existing children so the row holds only this tier's estimates.
        binding.rowOne.removeAllViews()
        val estimateInflater = LayoutInflater.from(requireContext())
        tier.estimates().forEachIndexed { index, text ->
            binding.rowOne.addView(TextView(requireContext()).apply {
                this.text = text
                textSize = 12f
                setTextColor(0x7AFFFFFF)
                layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                ).apply {
                    // The first estimate gets no top margin. Each later one gets 4dp in pixels;
                    // for example, density 2.75 gives (4 * 2.75).toInt() = 11 px.
                    if (index > 0) {
                        topMargin = (4 * this@PricingDetailFragment.resources.displayMetrics.density).toInt()
                    }
                }
            })
        }

        binding.titleView.setBackgroundResource(tier.backgroundRes())
        binding.titleView.setTextColor(
            ColorResolver.getColor(requireContext(), tier.textColorRes()),
        )
        binding.titleView.typeface = Typeface.DEFAULT_BOLD
        binding.titleView.setOnClickListener(SharedClickListener(this, 29))

        val inflater = layoutInflater

        binding.rowThree.removeAllViews()
        // Each feature row is inflated without being attached, so it can be checked before it is
        // added. ivCheck is only tested for presence.
        tier.features().forEach { feature ->
            val itemView = inflater.inflate(R.layout.item_pricing_feature, binding.rowThree, false)
            var missingId = R.id.ivCheck
            run {
                ViewBindings.findChildViewById<ImageView>(itemView, R.id.ivCheck) ?: return@run
                missingId = R.id.ivHelp
                val ivHelp = ViewBindings.findChildViewById<ImageView>(itemView, R.id.ivHelp) ?: return@run
                missingId = R.id.tvFeatureText
                val tvFeatureText = ViewBindings.findChildViewById<TextView>(itemView, R.id.tvFeatureText) ?: return@run
                val itemRoot = itemView as LinearLayout
                // The binding object is only built; its views are used directly below.
                PricingItemBinding(itemRoot, ivHelp, tvFeatureText, 0)
                tvFeatureText.text = feature.text
                ivHelp.visibility =
                    if (feature.showHelp) View.VISIBLE else View.GONE
                binding.rowThree.addView(itemRoot)
                // Moves on to the next feature, so the throw below runs only when a lookup in this
                // row failed.
                return@forEach
            }
            throw NullPointerException("Missing required view with ID: " + itemView.resources.getResourceName(missingId))
        }

        binding.rowTwo.background = BorderGradientDrawable(resources.displayMetrics.density)

        val musicGenInflater = layoutInflater

        binding.rowFour.removeAllViews()
        // Model rows follow the same pattern. Each pillStyle sets the pill background plus the
        // text colours of both the pill and the name; DISABLED dims both with the same translucent
        // colour.
        tier.musicGens().forEach { gen ->
            val itemView = musicGenInflater.inflate(R.layout.item_pricing_musicgen, binding.rowFour, false)
            var missingId = R.id.tvModelName
            run {
                val tvModelName = ViewBindings.findChildViewById<TextView>(itemView, R.id.tvModelName) ?: return@run
                missingId = R.id.tvPill
                val tvPill = ViewBindings.findChildViewById<TextView>(itemView, R.id.tvPill) ?: return@run
                val itemRoot = itemView as LinearLayout
                // The binding object is only built; its views are used directly below.
                PricingItemBinding(itemRoot, tvModelName, tvPill, 1)
                tvModelName.text = gen.name
                tvPill.text = gen.pillText
                when (gen.pillStyle) {
                    ModelBadgeStyle.UNLIMITED -> {
                        tvPill.setBackgroundResource(R.drawable.bg_pricing_pill_unlimited)
                        tvPill.setTextColor(0xFF3CFF52.toInt())
                        tvModelName.setTextColor(Color.WHITE)
                    }
                    ModelBadgeStyle.PINK_GRADIENT -> {
                        tvPill.setBackgroundResource(R.drawable.bg_pricing_pill_pink)
                        tvPill.setTextColor(Color.WHITE)
                        tvModelName.setTextColor(Color.WHITE)
                    }
                    ModelBadgeStyle.DISABLED -> {
                        tvPill.setBackgroundResource(R.drawable.bg_pricing_pill_disabled)
                        tvPill.setTextColor(0x52FFFFFF)
                        tvModelName.setTextColor(0x52FFFFFF)
                    }
                }
                binding.rowFour.addView(itemRoot)
                return@forEach
            }
            throw NullPointerException("Missing required view with ID: " + itemView.resources.getResourceName(missingId))
        }

        binding.divider.visibility =
            if (tier.showDivider()) View.VISIBLE else View.GONE

        // If the host is missing or is another activity type, loading counts as false, and
        // updatePricingViews then gets no offering and an UNAVAILABLE status.
        val parentActivity = activity as? PricingDetailActivity
        val isLoading = parentActivity?.loading?.value ?: false
        // Fills prices from the current loading value right away, without waiting for the flow to
        // emit.
        updatePricingViews(isLoading)

        if (parentActivity != null) {
            // Collection runs in the view's lifecycle scope and stops when that view is destroyed.
            // A null loading flow collects nothing.
            viewLifecycleOwner.lifecycleScope.launch {
                parentActivity.loading?.collect { updatePricingViews(it) }
            }
        }
    }

    /**
     * Asks the host activity for the tier's offering and offer status under the given loading
     * flag, then rewrites the price, billing, credits and call-to-action views from them. It reads
     * binding directly, so it must only be called while a view exists.
     */
    fun updatePricingViews(isLoading: Boolean) {
        val parentActivity = activity as? PricingDetailActivity
        val offering = parentActivity?.findOffering(tier, isLoading)
        // With no host activity, or a null status from it, the status falls back to UNAVAILABLE.
        val offerStatus = parentActivity?.getOfferStatus(tier, isLoading) ?: SubscriptionOfferStatus.UNAVAILABLE

        binding.apply {
            // The original price, savings and promo badge are hidden on every call.
            tvOriginalPrice.visibility = View.GONE
            // With no offering or no selected offer, the price is blanked rather than left stale.
            tvPrice.text = offering?.selectedOffer?.formattedPrice ?: ""
            tvBillingCycle.text = offering?.product?.let { SharedHelpers.billingPeriodName(it) } ?: ""
            // Replaces the tier.credits() text set in onViewCreated, or clears it when there
            // is no product.
            tvCreditsAmount.text = offering?.product?.let {
                // "%,d" groups digits by the default locale; for example, 12000 becomes "12,000"
                // under a US locale.
                getString(R.string.billing_credits_amount, String.format("%,d", it.credits), SharedHelpers.billingPeriodName(it))
            } ?: ""
            tvSavings.visibility = View.GONE
            tvBadgePromo.visibility = View.GONE

            // NEW_PURCHASE and UPGRADE give an enabled button at full opacity with the upgrade
            // label. CURRENT gives a disabled, selected button at full opacity with the
            // current-plan label. Any other status gives a disabled button at half opacity with
            // the upgrade label.
            val isActionable = offerStatus == SubscriptionOfferStatus.NEW_PURCHASE
                || offerStatus == SubscriptionOfferStatus.UPGRADE
            titleView.isEnabled = isActionable
            titleView.isSelected = offerStatus == SubscriptionOfferStatus.CURRENT
            titleView.text = if (offerStatus == SubscriptionOfferStatus.CURRENT) {
                getString(R.string.profile_subscription_current_plan)
            } else {
                getString(R.string.pricing_cta_upgrade)
            }
            // Only the non-actionable statuses other than CURRENT are dimmed to 0.5.
            titleView.alpha = if (!isActionable && offerStatus != SubscriptionOfferStatus.CURRENT) 0.5f else 1.0f
        }
    }

    fun updateSubscribeButton(isSubscribing: Boolean) {
        // Returns silently when no view exists, so callers may invoke this at any time.
        val b = _binding ?: return
        b.titleView.isEnabled = !isSubscribing
        // While subscribing, the button is disabled and shows the in-progress label; the pricing
        // state is not recomputed.
        if (isSubscribing) {
            b.titleView.text = getString(R.string.pricing_subscribe_in_progress)
            return
        }
        val parentActivity = activity as? PricingDetailActivity
        val isLoading = parentActivity?.loading?.value ?: false
        // Once subscribing ends, this re-render sets isEnabled and the label again from the offer
        // status, replacing the enable set above.
        updatePricingViews(isLoading)
    }
}
