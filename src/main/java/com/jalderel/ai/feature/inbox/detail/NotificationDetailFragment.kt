/*
 * Shows one notification in full. onCreateView inflates the layout and requires six child views,
 * packing them into a binding or failing at once. onViewCreated then reads the NotificationItem
 * from the arguments and fills in the title, formatted time and body. It loads the image with Coil
 * or hides the image view, and shows a call-to-action button that opens either a web link or an
 * in-app deep link. The binding exists only between onCreateView and onDestroyView.
 */
package com.jalderel.ai.feature.inbox.detail

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.viewbinding.ViewBindings
import binding.SixSlotBinding
import coil.Coil
import coil.request.ImageRequest
import com.jalderel.ai.R
import com.jalderel.ai.spec.notification.NotificationItem
import com.jalderel.ai.ui.widgets.topbar.AppTopBar
import com.google.android.material.button.MaterialButton
import util.formatTime

class NotificationDetailFragment : Fragment() {
    /**
     * Set in onCreateView and cleared in onDestroyView; onViewCreated relies on it being non-null.
     */
    private var binding: SixSlotBinding? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_notification_detail, container, false)
        // Id of the first required child view that is missing
        var missingId = R.id.btnCta
        val btnCta = ViewBindings.findChildViewById<MaterialButton>(view, R.id.btnCta)
        if (btnCta != null) {
            // Each step updates missingId before the next lookup, so the error names the first
            // absent view. For example, if ivImage is missing, missingId stays R.id.ivImage and no
            // later lookups run.
            missingId = R.id.ivImage
            val ivImage = ViewBindings.findChildViewById<ImageView>(view, R.id.ivImage)
            if (ivImage != null) {
                missingId = R.id.topBar
                val topBar = ViewBindings.findChildViewById<AppTopBar>(view, R.id.topBar)
                if (topBar != null) {
                    missingId = R.id.tvBody
                    val tvBody = ViewBindings.findChildViewById<TextView>(view, R.id.tvBody)
                    if (tvBody != null) {
                        missingId = R.id.tvTime
                        val tvTime = ViewBindings.findChildViewById<TextView>(view, R.id.tvTime)
                        if (tvTime != null) {
                            missingId = R.id.tvTitle
                            val tvTitle = ViewBindings.findChildViewById<TextView>(view, R.id.tvTitle)
                            if (tvTitle != null) {
                                // The cast assumes the layout root is a LinearLayout; any other
                                // root type throws ClassCastException.
                                val root = view as LinearLayout
                                binding = SixSlotBinding(root, btnCta, ivImage, topBar, tvBody, tvTime, tvTitle, 1)
                                return root
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a lookup returned null; getResourceName gives the full
        // package:type/name string for the message.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared so the fragment holds no references to the destroyed view hierarchy.
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // onCreateView either set binding or threw, so the !! holds once the view exists.
        val binding = binding!!

        (binding.topBar as AppTopBar).setOnBackClick { parentFragmentManager.popBackStack() }

        // Throws if the fragment has no arguments; the item must be stored under the key
        // notification_item.
        val args = requireArguments()
        @Suppress("DEPRECATION")
        val item: NotificationItem = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            args.getParcelable("notification_item", NotificationItem::class.java)
        } else {
            args.getParcelable<Parcelable>("notification_item") as? NotificationItem
        }!!

        (binding.tvTitle as TextView).text = item.title
        (binding.tvTime as TextView).text = item.publishedAt.formatTime()
        (binding.tvBody as TextView).text = item.body

        // Image: imageUrl > thumbnailUrl > hidden
        val imageSrc = item.imageUrl?.takeIf { it.isNotEmpty() } ?: item.thumbnailUrl?.takeIf { it.isNotEmpty() }
        // Empty strings count as absent: an item with imageUrl "" and a non-empty thumbnailUrl
        // shows the thumbnail.
        if (imageSrc != null) {
            (binding.ivImage as ImageView).visibility = View.VISIBLE
            val imageView = binding.ivImage as ImageView
            // enqueue loads in the background and sets the result on the image view, crossfading
            // it in.
            val loader = Coil.imageLoader(imageView.context)
            val request = ImageRequest.Builder(imageView.context).data(imageSrc).target(imageView)
            request.crossfade(true)
            loader.enqueue(request.build())
        } else {
            (binding.ivImage as ImageView).visibility = View.GONE
        }

        // CTA button
        val ctaText = item.ctaText
        val ctaLink = item.ctaLink
        // The button shows only when both the text and the link are non-empty; if either is null
        // or empty, it is hidden.
        if (!ctaText.isNullOrEmpty() && !ctaLink.isNullOrEmpty()) {
            (binding.btnCta as MaterialButton).visibility = View.VISIBLE
            (binding.btnCta as MaterialButton).text = ctaText
            (binding.btnCta as MaterialButton).setOnClickListener {
                // Links starting with http, https included, open through a generic VIEW intent;
                // anything else goes to openDeepLink.
                if (ctaLink.startsWith("http")) {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(ctaLink))
                    startActivity(intent)
                } else {
                    openDeepLink(Uri.parse(ctaLink))
                }
            }
        } else {
            (binding.btnCta as MaterialButton).visibility = View.GONE
        }
    }

    /**
     * Limits the VIEW intent to this app's package so only its own activities can handle the link.
     * CLEAR_TOP with SINGLE_TOP brings an existing matching activity forward instead of stacking a
     * new one.
     */
    fun openDeepLink(uri: Uri) {
        val intent = Intent(Intent.ACTION_VIEW, uri).apply {
            setPackage(requireContext().packageName)
            addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }
        // Any failure to start the activity, such as no matching handler, is logged and otherwise
        // ignored.
        try { startActivity(intent) } catch (e: Exception) {
            Log.w("Notification", "DeepLink navigation failed: $uri", e)
        }
    }
}
