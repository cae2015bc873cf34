/*
 * Binds the reference image dialog's already inflated view. The constructor is private, so bind is
 * the one entry point. bind resolves all twelve child views up front, so a layout mismatch fails
 * at bind time rather than at first use.
 */
package com.jalderel.ai.databinding

import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.jalderel.ai.R

/** Views of dialog_reference_image: paging, close, modify buttons, the preview, its labels and prompt. */
class DialogReferenceImageBinding private constructor(
    private val rootView: View,
    val btnRefDialogPrev: View,
    val btnRefDialogNext: View,
    val btnRefDialogClose: View,
    val btnRefDialogClose2: View,
    val btnRefDialogDownload: View,
    val btnRefDialogModifyAll: View,
    val btnRefDialogModify: View,
    val etRefDialogPrompt: EditText,
    val imgRefPreviewImg: ImageView,
    val tvRefDialogTitle: TextView,
    val tvRefDialogTag: TextView,
    val tvRefDialogPageIndicator: TextView,
) : ViewBinding {
    override fun getRoot(): View = rootView

    companion object {
        /** Throws NullPointerException naming the first view the layout lacks. */
        @JvmStatic
        fun bind(view: View): DialogReferenceImageBinding {
            // T is inferred from the constructor parameter that each result fills. getResourceName
            // runs only on the failure path; for example, a layout without btnRefDialogClose2
            // throws with a message ending in "id/btnRefDialogClose2".
            fun <T : View> find(id: Int): T = view.findViewById(id)
                ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
            // The lookups run in argument order, which decides which missing view is reported.
            return DialogReferenceImageBinding(
                view,
                find(R.id.btnRefDialogPrev),
                find(R.id.btnRefDialogNext),
                find(R.id.btnRefDialogClose),
                find(R.id.btnRefDialogClose2),
                find(R.id.btnRefDialogDownload),
                find(R.id.btnRefDialogModifyAll),
                find(R.id.btnRefDialogModify),
                find(R.id.etRefDialogPrompt),
                find(R.id.imgRefPreviewImg),
                find(R.id.tvRefDialogTitle),
                find(R.id.tvRefDialogTag),
                find(R.id.tvRefDialogPageIndicator),
            )
        }
    }
}
