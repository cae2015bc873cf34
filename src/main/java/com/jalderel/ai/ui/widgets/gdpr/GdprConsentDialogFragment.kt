/*
 * Inflates the consent layout and, once its view exists, seeds the two switches from the arguments
 * and hooks Save to write them. Nothing is stored until Save is tapped, so closing the dialog any
 * other way keeps whatever values were stored before.
 */
package com.jalderel.ai.ui.widgets.gdpr

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.DialogFragment
import com.jalderel.ai.R

/**
 * GDPR consent dialog: one switch for crash reports, one for marketing. With arg_prefill the
 * switches start from arg_crash / arg_marketing; Save stores both choices where GdprConsentStore
 * reads them ("jalderel_gdpr": gdpr_crashlytics, gdpr_marketing).
 */
class GdprConsentDialogFragment : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_gdpr_consent, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val crash = view.findViewById<SwitchCompat>(R.id.gdpr_switch_crash)
        val marketing = view.findViewById<SwitchCompat>(R.id.gdpr_switch_marketing)
        val args = arguments
        // Without arguments, or with arg_prefill off, the switches keep the layout's defaults; a
        // missing arg_crash or arg_marketing reads as off.
        if (args?.getBoolean("arg_prefill", false) == true) {
            crash.isChecked = args.getBoolean("arg_crash", false)
            marketing.isChecked = args.getBoolean("arg_marketing", false)
        }
        view.findViewById<View>(R.id.gdpr_btn_save).setOnClickListener {
            // The switches are read when Save is tapped, not when the view is made; apply writes
            // asynchronously and dismiss follows at once.
            requireContext().getSharedPreferences("jalderel_gdpr", Context.MODE_PRIVATE).edit()
                .putBoolean("gdpr_crashlytics", crash.isChecked)
                .putBoolean("gdpr_marketing", marketing.isChecked)
                .apply()
            dismiss()
        }
    }
}
