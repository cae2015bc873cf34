/*
 * Routes clicks on the pricing detail screen by the action code given at construction. Code 0
 * closes the activity, but only on first load. Codes 1 and 2 page the activity's ViewPager2 back
 * or forward, 3 reloads products, and 4 or any other value opens the terms or privacy URL in an
 * ACTION_VIEW intent.
 */
package com.jalderel.ai.feature.profile.pricing

import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.viewpager2.widget.ViewPager2
import com.jalderel.ai.R

class PricingDetailClickListener(
    private val activity: PricingDetailActivity,
    private val action: Int,
) : View.OnClickListener {

    override fun onClick(v: View) {
        // Any code outside 0 to 4 reaches the else branch, so an unexpected value opens the
        // privacy policy.
        when (action) {
            0 -> {
                // When isFirstLoad is false, this click does nothing.
                if (activity.isFirstLoad) {
                    activity.finish()
                }
            }
            1 -> {
                val pager = activity.binding.shapeD as ViewPager2
                val current = pager.currentItem
                // Keeps paging inside 0..pageItems.lastIndex, so a back click on page 0 or a
                // forward click on the last page is ignored.
                if (current > 0) {
                    (activity.binding.shapeD as ViewPager2).setCurrentItem(current - 1, true)
                }
            }
            2 -> {
                val pager = activity.binding.shapeD as ViewPager2
                val current = pager.currentItem
                if (current < activity.pageItems.lastIndex) {
                    (activity.binding.shapeD as ViewPager2).setCurrentItem(current + 1, true)
                }
            }
            3 -> {
                activity.showLoadingAndLoadProducts()
            }
            4 -> {
                val url = activity.getString(R.string.settings_url_terms)
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            }
            else -> {
                val url = activity.getString(R.string.settings_url_privacy_policy)
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            }
        }
    }
}
