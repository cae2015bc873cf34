/*
 * Shows a two-button alert. Upgrade navigates to the ultimate pricing route, and Cancel only
 * closes the dialog.
 */
package com.jalderel.ai.feature.create.fast.final_

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.jalderel.ai.R
import com.jalderel.ai.spec.route.Route
import navigation.NavigatorHolder

/** The upgrade prompt [UpgradePromptChecker.ensureSufficient] shows a member who never paid: Upgrade opens the pricing. */
class UpgradePromptDialogFragment : DialogFragment() {
    /**
     * The dialog is built in onCreateDialog, so the fragment manager can rebuild it when the
     * fragment is recreated. The Upgrade lambda calls requireContext when tapped.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.fast_final_upgrade_title)
            .setMessage(R.string.fast_final_upgrade_message)
            .setPositiveButton(R.string.pricing_cta_upgrade) { _, _ -> NavigatorHolder().navigate(requireContext(), Route.PricingUltimate) }
            .setNegativeButton(R.string.action_cancel, null)
            .create()

    companion object {
        // Fragment tag used to add and look up this dialog.
        const val TAG = "fast_final_upgrade_prompt"
    }
}
