/*
 * Routes a click on a settings row by an integer code. The click runs inside the activity's scope,
 * so launcher, consentStore, openUrl and the fragment manager all come from SettingsActivity.
 * Codes 0 to 4 map to the language screen, consent, two web pages and account deletion. Any other
 * value falls through to the logout confirmation.
 */
package com.jalderel.ai.feature.profile.settings

import android.content.Intent
import android.os.Bundle
import android.view.View
import app.dialog.Action
import app.dialog.ConfirmDialogs
import com.jalderel.ai.R
import com.jalderel.ai.ui.widgets.gdpr.GdprConsentDialogFragment

class SettingsClickListener(
	private val activity: SettingsActivity,
	private val action: Int
) : View.OnClickListener {

	override fun onClick(v: View) {
		with(activity) {
			when (action) {
				0 -> launcher.launch(
					Intent(
						this@with,
						LanguageActivity::class.java
					)
				)

				1 -> {
					// Reads the current consent snapshot so that the dialog opens prefilled with
					// the stored crash and marketing choices.
					val consent = consentStore.consentFlow.value
					val fragment = GdprConsentDialogFragment()
					fragment.arguments = Bundle().apply {
						putBoolean("arg_prefill", true)
						putBoolean("arg_crash", consent.crashlyticsAllowed)
						putBoolean("arg_marketing", consent.marketingAllowed)
					}
					fragment.show(supportFragmentManager, "gdpr_settings")
				}

				2 -> openUrl("https://site.example/privacy-policy")
				3 -> openUrl("https://site.example/terms-of-service")
				// Account deletion and logout both need a confirm dialog first; the positive
				// button carries SettingsAction with code 0 here and code 1 for logout.
				4 -> ConfirmDialogs.showConfirm(
					context = this,
					title = getString(R.string.settings_delete_account_confirm_title),
					message = getString(R.string.settings_delete_account_confirm_msg),
					positive = Action(
						label = getString(R.string.settings_delete_account_confirm_ok),
						onClick = SettingsAction(this, 0)
					),
					negative = Action(getString(R.string.profile_action_cancel)),
				)

				else -> ConfirmDialogs.showConfirm(
					context = this,
					title = getString(R.string.settings_logout_confirm_title),
					message = getString(R.string.settings_logout_confirm_msg),
					positive = Action(
						label = getString(R.string.settings_logout),
						onClick = SettingsAction(this, 1)
					),
					negative = Action(getString(R.string.profile_action_cancel)),
				)
			}
		}
	}
}
