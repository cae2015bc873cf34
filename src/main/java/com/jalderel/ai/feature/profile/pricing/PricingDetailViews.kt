package com.jalderel.ai.feature.profile.pricing

import app.ui.binding.DetailBinding
import com.jalderel.ai.databinding.ActivityPricingDetailBinding

// The pricing page's labels in a DetailBinding (fields in PricingDetailFragment's constructor
// order), under the names the fragment reads.
internal val DetailBinding.tvBadgeBestValue get() = labelOne
internal val DetailBinding.tvBadgePromo get() = labelTwo
internal val DetailBinding.tvBillingCycle get() = labelThree
internal val DetailBinding.tvComparePill get() = labelFour
internal val DetailBinding.tvCreditsAmount get() = labelFive
internal val DetailBinding.tvOriginalPrice get() = labelSix
internal val DetailBinding.tvPrice get() = labelSeven
internal val DetailBinding.tvSavings get() = labelEight
internal val DetailBinding.tvSubtitle get() = labelNine
internal val DetailBinding.tvTierName get() = labelTen
internal val DetailBinding.subscribeButton get() = titleView

// The activity's views under the names the catalog loader and click listener read.
internal val ActivityPricingDetailBinding.panelLayout get() = billYearlyRow
internal val ActivityPricingDetailBinding.cornerD get() = tvCatalogStatus
internal val ActivityPricingDetailBinding.shapeB get() = tvRetryCatalog
internal val ActivityPricingDetailBinding.shapeD get() = viewPager
