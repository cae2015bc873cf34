package viewhelpers

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import com.jalderel.ai.R
import com.jalderel.ai.feature.create.fast.agent.FastAttachmentType

/** The text of an attachment menu row. */
fun label(context: Context, type: FastAttachmentType): String = context.getString(type.labelRes)

/** A row background in [color] with the menu's rounded corners. */
fun roundedBackground(context: Context, color: Int): Drawable =
    GradientDrawable().apply {
        cornerRadius = context.resources.getDimension(R.dimen.fast_component_radius_md)
        setColor(color)
    }
