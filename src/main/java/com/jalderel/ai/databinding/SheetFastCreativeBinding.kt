package com.jalderel.ai.databinding

import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.FourSlotBinding
import androidx.viewbinding.ViewBinding
import androidx.viewbinding.ViewBindings
import com.google.android.material.progressindicator.CircularProgressIndicator
import android.widget.FrameLayout
import android.widget.TextView
import com.jalderel.ai.R
import sheet.SheetHeaderBinding

/**
 * The fast creative sheets (carousel, four cards, list): header with the credits badge, the options
 * list and the load-status overlay. kind 0 is the carousel, 1 the four-card sheet, 2 the list.
 */
class SheetFastCreativeBinding(
    private val rootView: LinearLayout,
    @JvmField val header: SheetHeaderBinding,
    @JvmField val options: RecyclerView,
    @JvmField val status: FourSlotBinding,
    @JvmField val kind: Int,
) : ViewBinding {
    /** The carousel collector's name for [options]. */
    val list: RecyclerView get() = options

    override fun getRoot(): LinearLayout = rootView

    companion object {
        @JvmStatic
        fun bind(view: View): SheetFastCreativeBinding =
            SheetFastCreativeBinding(
                view as LinearLayout,
                SheetHeaderBinding.bind(required(view, R.id.header)),
                required(view, R.id.options),
                creativeStatusBinding(required(view, R.id.status)),
                0,
            )

        private fun <T : View> required(view: View, id: Int): T =
            ViewBindings.findChildViewById(view, id)
                ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
    }
}

/**
 * The status overlay as the shared creative-state binder reads it: c the root, d the message,
 * e the progress indicator, i the retry button.
 */
fun creativeStatusBinding(view: View): FourSlotBinding =
    FourSlotBinding(
        view as FrameLayout,
        view.findViewById<TextView>(R.id.status_message),
        view.findViewById<CircularProgressIndicator>(R.id.status_progress),
        view.findViewById<TextView>(R.id.status_retry),
        18,
    )

typealias SheetFastCreativeCarouselBinding = SheetFastCreativeBinding
typealias SheetFastCreativeListBinding = SheetFastCreativeBinding
typealias SheetFastCreativeFourCardBinding = SheetFastCreativeBinding
