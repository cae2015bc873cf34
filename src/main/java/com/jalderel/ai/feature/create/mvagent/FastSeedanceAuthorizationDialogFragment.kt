/*
 * Shows a consent sheet with two checkboxes and close, cancel and continue buttons, and reports
 * the user's choice to the parent as the fragment result "fast_seedance_authorization_result" with
 * a boolean "confirmed". Continue becomes enabled once both boxes are ticked and nothing is
 * submitting. Close, cancel and cancelling the dialog send false. resultSent lets each instance
 * post at most one result. setSubmitting locks the sheet, swaps the continue button for a progress
 * bar and turns off cancelling.
 */
package com.jalderel.ai.feature.create.mvagent

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import com.jalderel.ai.R
import com.jalderel.ai.spec.language.AppLanguage
import com.jalderel.ai.spec.language.LanguageService
import com.jalderel.ai.ui.widgets.dialog.AppCenterSheetDialogFragment
import com.jalderel.ai.ui.widgets.music.TouchDelegateHelper

class FastSeedanceAuthorizationDialogFragment : AppCenterSheetDialogFragment() {

    private val dismissOnOutsideTouch = true
    private val horizontalMarginDp = 16
    private val topMarginDp = 24
    private val bottomMarginDp = 24
    override fun isCancelableOnTouchOutside(): Boolean = dismissOnOutsideTouch
    override fun getHorizontalMargin(): Int = horizontalMarginDp
    override fun getTopMargin(): Int = topMarginDp
    override fun getBottomMargin(): Int = bottomMarginDp

    /**
     * Created on first use by openLegalPage through LanguageServiceProvider; SYNCHRONIZED mode
     * runs the initializer once, even across threads.
     */
    private val languageServiceLazy: Lazy<LanguageService> =
        lazy(LazyThreadSafetyMode.SYNCHRONIZED, LanguageServiceProvider(this))

    /**
     * isSubmitting blocks closing and continuing; resultSent stops a second result from being
     * posted.
     */
    private var isSubmitting = false
    private var resultSent = false

    private var closeButton: ImageView? = null
    private var cancelButton: TextView? = null
    private var continueButton: TextView? = null
    private var progressBar: ProgressBar? = null
    private var ownershipCheck: CheckBox? = null
    private var termsCheck: CheckBox? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.dialog_fast_seedance_authorization, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        closeButton = view.findViewById(R.id.btn_close)
        cancelButton = view.findViewById(R.id.btn_cancel)
        continueButton = view.findViewById(R.id.btn_continue)
        progressBar = view.findViewById(R.id.progress_continue)
        ownershipCheck = view.findViewById(R.id.check_ownership)
        termsCheck = view.findViewById(R.id.check_terms)

        // Close and cancel both post a false result and dismiss, but do nothing while submitting.
        closeButton?.setOnClickListener {
            if (!isSubmitting) {
                sendResult()
                dismiss()
            }
        }
        cancelButton?.setOnClickListener {
            if (!isSubmitting) {
                sendResult()
                dismiss()
            }
        }
        // Posts confirmed true without dismissing; setting resultSent stops later taps on close,
        // cancel or continue from posting another result.
        continueButton?.setOnClickListener {
            if (isSubmitting || resultSent) return@setOnClickListener
            resultSent = true
            setFragmentResult(
                "fast_seedance_authorization_result",
                bundleOf("confirmed" to true),
            )
        }
        ownershipCheck?.setOnCheckedChangeListener { _, _ -> updateControls() }
        termsCheck?.setOnCheckedChangeListener { _, _ -> updateControls() }

        // Formats the body with the two link labels, then looks each label up in the result to
        // make it clickable. If a label is missing, indexOf returns -1 and that span is skipped.
        // Only the first match of each label gets a link.
        val termsText = view.findViewById<TextView>(R.id.tv_terms_body)
        val termsMarker = getString(R.string.mv_seedance_terms_of_service)
        val privacyMarker = getString(R.string.mv_seedance_privacy_policy)
        val body = getString(R.string.mv_seedance_terms_body, termsMarker, privacyMarker)
        val richText = SpannableString(body)
        val termsStart = body.indexOf(termsMarker)
        if (termsStart >= 0) {
            richText.setSpan(
                ActionClickableSpan { openLegalPage("terms-of-service/") },
                termsStart,
                termsStart + termsMarker.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
            )
        }
        val privacyStart = body.indexOf(privacyMarker)
        if (privacyStart >= 0) {
            richText.setSpan(
                ActionClickableSpan { openLegalPage("privacy-policy/") },
                privacyStart,
                privacyStart + privacyMarker.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
            )
        }
        termsText.text = richText
        // LinkMovementMethod is what lets the clickable spans receive taps.
        termsText.movementMethod = LinkMovementMethod.getInstance()

        // Enlarges the touch areas of the three buttons; the cast requires the layout root to be a
        // ViewGroup.
        TouchDelegateHelper.scheduleTouchDelegate(
            view as ViewGroup,
            listOfNotNull(closeButton, cancelButton, continueButton),
        )
        updateControls()
    }

    /**
     * A back press or an outside touch reports false unless submitting.
     */
    override fun onCancel(dialog: DialogInterface) {
        if (!isSubmitting) sendResult()
    }

    /**
     * Drops the view references so the fragment does not keep the destroyed view hierarchy alive.
     */
    override fun onDestroyView() {
        closeButton = null
        cancelButton = null
        continueButton = null
        progressBar = null
        ownershipCheck = null
        termsCheck = null
        super.onDestroyView()
    }

    /**
     * Builds the page address from a language segment and the given path, and opens it with
     * ACTION_VIEW.
     */
    fun openLegalPage(path: String) {
        val language = languageServiceLazy.value.currentLanguage.value
        // Traditional Chinese pages live under "tw" instead of the language code.
        val languagePath =
            if (language == AppLanguage.CHINESE_TRADITIONAL) "tw" else language.code
        startActivity(
            Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://musicapp.example/$languagePath/$path"),
            )
        )
    }

    /**
     * Continue is enabled only when nothing is submitting and both checkboxes exist and are
     * checked. While submitting, it is hidden, the progress bar shows, and every other control is
     * disabled.
     */
    fun updateControls() {
        val canContinue = !isSubmitting &&
            ownershipCheck?.isChecked == true &&
            termsCheck?.isChecked == true

        continueButton?.isEnabled = canContinue
        continueButton?.visibility = if (isSubmitting) View.GONE else View.VISIBLE
        progressBar?.visibility = if (isSubmitting) View.VISIBLE else View.GONE

        closeButton?.isEnabled = !isSubmitting
        cancelButton?.isEnabled = !isSubmitting
        ownershipCheck?.isEnabled = !isSubmitting
        termsCheck?.isEnabled = !isSubmitting
    }

    /**
     * Also switches off back-press and outside-touch cancelling, so the sheet cannot be closed
     * during a submission.
     */
    fun setSubmitting(submitting: Boolean) {
        isSubmitting = submitting
        isCancelable = !submitting
        dialog?.setCanceledOnTouchOutside(!submitting)
        updateControls()
    }

    fun sendResult() {
        if (resultSent) return
        resultSent = true
        setFragmentResult(
            "fast_seedance_authorization_result",
            bundleOf("confirmed" to false),
        )
    }

}
