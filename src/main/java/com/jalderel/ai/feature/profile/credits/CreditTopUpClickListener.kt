/*
 * Handles clicks on the top-up screen, with the action code fixed when the listener is built.
 * Action 0 starts loading products, 1 opens the terms URL with a VIEW intent, and any other value
 * opens the privacy policy URL.
 */
package com.jalderel.ai.feature.profile.credits

import android.content.Intent
import android.net.Uri
import android.view.View
import com.jalderel.ai.R

class CreditTopUpClickListener(
    private val activity: CreditTopUpActivity,
    private val action: Int,
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (action) {
            0 -> {
                activity.showLoadingProducts()
            }

            // startActivity throws ActivityNotFoundException if no installed app can handle the
            // VIEW intent.
            1 -> activity.startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(activity.getString(R.string.settings_url_terms)),
                ),
            )

            else -> activity.startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(activity.getString(R.string.settings_url_privacy_policy)),
                ),
            )
        }
    }
}
