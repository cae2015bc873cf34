package com.jalderel.ai.ui.widgets.share

import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import coil.load
import com.jalderel.ai.ClickRouter
import com.jalderel.ai.R
import com.jalderel.ai.ui.widgets.bottomsheet.BaseBottomSheetDialogFragment

/**
 * Share drawer for a work: its title (argument "title"), an optional cover (argument "cover") and one
 * round button per [ShareTarget]. Picking a target hands it to [onTargetSelected] and closes the
 * drawer (ClickRouter kind 22).
 */
class ShareDrawerFragment : BaseBottomSheetDialogFragment() {

    var onTargetSelected: ((ShareTarget) -> Any?)? = null

    /** Discover and the final video set the target callback under this name. */
    var shareHandler: ((ShareTarget) -> Any?)? by this::onTargetSelected

    /** Onbeat sets the target callback under this name. */
    var listener: ((ShareTarget) -> Any?)? by this::onTargetSelected

    /** The home feed sets the target callback under this name. */
    var callback: ((ShareTarget) -> Any?)? by this::onTargetSelected

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_share_drawer, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.share_drawer_title).text = arguments?.getString("title").orEmpty()
        val cover = view.findViewById<ImageView>(R.id.share_drawer_cover)
        val coverUrl = arguments?.getString("cover")
        if (coverUrl.isNullOrBlank()) cover.visibility = View.GONE else cover.load(coverUrl)

        val row = view.findViewById<LinearLayout>(R.id.share_drawer_targets)
        val inflater = LayoutInflater.from(view.context)
        for (spec in TARGETS) {
            val item = inflater.inflate(R.layout.item_share_target, row, false)
            val circle = item.findViewById<View>(R.id.share_target_circle)
            val icon = item.findViewById<ImageView>(R.id.share_target_icon)
            circle.setBackgroundResource(spec.circleBgRes)
            icon.setImageResource(spec.iconRes)
            val sizePx = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, spec.iconSizeDp.toFloat(), resources.displayMetrics,
            ).toInt()
            icon.layoutParams = icon.layoutParams.apply { width = sizePx; height = sizePx }
            if (spec.tintWhite) icon.setColorFilter(0xFFFFFFFF.toInt())
            item.findViewById<TextView>(R.id.share_target_label).setText(spec.labelRes)
            item.setOnClickListener(ClickRouter(22, this, spec))
            row.addView(item)
        }
    }

    private companion object {
        val TARGETS = listOf(
            TargetSpec(ShareTarget.SAVE_TO_ALBUM, R.string.share_target_save_to_album, R.drawable.bg_share_target_circle, R.drawable.ic_share_target_save, 24, true),
            TargetSpec(ShareTarget.MORE, R.string.share_target_more, R.drawable.bg_share_target_circle, R.drawable.ic_share_target_more, 24, true),
        )
    }
}
