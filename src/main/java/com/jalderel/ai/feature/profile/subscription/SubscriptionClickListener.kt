/*
 * Handles clicks on subscription-screen buttons, picked by action: 0 purchases, 1 restores, 2
 * opens the terms URL, and any other value opens the privacy policy URL. Both URLs are opened
 * through ACTION_VIEW.
 */
package com.jalderel.ai.feature.profile.subscription

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Toast
import com.jalderel.ai.R

internal class SubscriptionClickListener(
    val activity: SubscriptionActivity,
    val action: Int,
) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (action) {
            0 -> {
                // Purchase is sent only for a logged-in session. Otherwise the login action is
                // resolved within this app's own package, and a sign-in-required toast is shown.
                val isLoggedIn = activity.sessionService.value.currentSession.value.isLoggedIn
                if (isLoggedIn) {
                    activity.store.send(SubUserIntent.Purchase)
                } else {
                    activity.startActivity(
                        Intent("com.jalderel.ai.ACTION_LOGIN").setPackage(activity.packageName),
                    )
                    Toast.makeText(
                        activity,
                        R.string.billing_sign_in_required,
                        Toast.LENGTH_SHORT,
                    ).show()
                }
            }
            1 -> activity.store.send(SubUserIntent.Restore)
            2 -> activity.startActivity(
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
