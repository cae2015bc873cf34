/*
 * Handles clicks for the agent chat view, with kind choosing the action: scrolling to the latest
 * message, submitting or stopping, retrying, toggling auto mode, opening the attachment menu or
 * opening the expanded composer. The last two build their UI on every click and share state with
 * chatView through attachmentPopup and fullscreenDialog. Any existing instance is dismissed first
 * and the new one is stored, and its dismiss listener clears the field only if it still holds that
 * same instance. That identity check matters because dismissing the old popup or dialog fires its
 * listener, which must not wipe the reference to the newer one.
 */
package com.jalderel.ai.feature.create.fast.agent

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.jalderel.ai.R
import icons.AttachmentIcon
import ui.TextViewUtils
import viewhelpers.label
import viewhelpers.roundedBackground

class AgentClickListener(
    val chatView: FastAgentChatView,
    val kind: Int,
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            0 -> chatView.scrollToLatest()
            // Submits whatever document the inline composer holds at click time.
            1 -> chatView.submitDocument(chatView.composer.document)
            2 -> chatView.onStop?.invoke()
            3 -> {
                chatView.attachmentPopup?.dismiss()
                val anchor = chatView.attachButton
                // The callback forwards the chosen type to chatView before the row dismisses the
                // popup.
                val callback: (AttachmentType) -> Unit = { type -> chatView.onAttachmentRequested?.invoke(type) }
                val context = anchor.context
                val menu = LinearLayout(context).apply {
                    orientation = LinearLayout.VERTICAL
                    clipChildren = false
                    clipToPadding = false
                    setPadding(
                        context.resources.getDimensionPixelSize(R.dimen.fast_attachment_menu_horizontal_padding),
                        context.resources.getDimensionPixelSize(R.dimen.fast_attachment_menu_row_top_inset),
                        context.resources.getDimensionPixelSize(R.dimen.fast_attachment_menu_horizontal_padding),
                        0,
                    )
                    background = GradientDrawable().apply {
                        cornerRadius = context.resources.getDimensionPixelSize(R.dimen.fast_radius_4xl).toFloat()
                        setColor(context.getColor(R.color.fast_music_platform_menu_surface))
                        setStroke(context.resources.getDimensionPixelSize(R.dimen.fast_music_track_card_stroke), context.getColor(R.color.fast_inverse_black_3))
                    }
                }
                val popupWidth = context.resources.getDimensionPixelSize(R.dimen.fast_attachment_menu_width)
                val popupHeight = context.resources.getDimensionPixelSize(R.dimen.fast_attachment_menu_height)
                // The fourth argument makes the popup focusable so it takes key and back events,
                // and isOutsideTouchable with a set background lets touches outside the popup
                // dismiss it.
                val popup = PopupWindow(menu, popupWidth, popupHeight, true).apply {
                    setBackgroundDrawable(GradientDrawable().apply { setColor(Color.TRANSPARENT) })
                    isOutsideTouchable = true
                    elevation = context.resources.getDimensionPixelSize(R.dimen.fast_composer_attachment_menu_elevation).toFloat()
                    // The popup does not interact with the soft keyboard, so it can sit in front
                    // of an open IME.
                    inputMethodMode = PopupWindow.INPUT_METHOD_NOT_NEEDED
                }
                // One row is built per AttachmentType entry, in the enum's declaration order.
                AttachmentType.entries.forEach { type ->
                    val rootRow = FrameLayout(context).apply {
                        isClickable = true
                        isFocusable = true
                        isSelected = type == null
                        contentDescription = label(context, type)
                        // A tap reports the type and then closes the popup, which also clears
                        // chatView.attachmentPopup through the dismiss listener set below.
                        setOnClickListener { v ->
                            callback(type)
                            popup.dismiss()
                        }
                    }
                    val row = LinearLayout(context).apply {
                        orientation = LinearLayout.HORIZONTAL
                        gravity = Gravity.CENTER_VERTICAL
                        setPadding(
                            context.resources.getDimensionPixelSize(R.dimen.fast_space_md),
                            0,
                            context.resources.getDimensionPixelSize(R.dimen.fast_space_md),
                            0,
                        )
                        // The inner row mirrors the clickable root's pressed, focused and selected
                        // states, so its background reacts to taps anywhere on the hit area.
                        isDuplicateParentStateEnabled = true
                        // States are checked in the order they are added and the first match wins,
                        // so the empty state set must stay last as the transparent default.
                        background = StateListDrawable().apply {
                            val hoverColor = context.getColor(R.color.fast_inverse_black_24)
                            addState(intArrayOf(android.R.attr.state_pressed), roundedBackground(context, hoverColor))
                            addState(intArrayOf(android.R.attr.state_focused), roundedBackground(context, hoverColor))
                            addState(intArrayOf(android.R.attr.state_selected), roundedBackground(context, hoverColor))
                            addState(intArrayOf(), roundedBackground(context, Color.TRANSPARENT))
                        }
                    }
                    val iconFrame = FrameLayout(context).apply {
                        // Icons are hidden from accessibility because the root row's
                        // contentDescription already names the entry.
                        importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
                    }
                    val icon = ImageView(context).apply {
                        // The when covers every AttachmentType, so a new enum value fails to
                        // compile until it is given an icon.
                        setImageResource(when (type) {
                            AttachmentType.IMAGE -> AttachmentIcon.Image.drawableRes()
                            AttachmentType.MUSIC -> AttachmentIcon.Music.drawableRes()
                            AttachmentType.VIDEO -> AttachmentIcon.Video.drawableRes()
                            AttachmentType.DOCUMENT -> AttachmentIcon.Folder.drawableRes()
                        })
                        imageTintList = ColorStateList.valueOf(context.getColor(R.color.fast_white_100))
                        importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
                    }
                    iconFrame.addView(icon, FrameLayout.LayoutParams(
                        context.resources.getDimensionPixelSize(R.dimen.fast_attachment_menu_icon_size),
                        context.resources.getDimensionPixelSize(R.dimen.fast_attachment_menu_icon_size),
                        Gravity.CENTER,
                    ))
                    row.addView(iconFrame, LinearLayout.LayoutParams(
                        context.resources.getDimensionPixelSize(R.dimen.fast_space_7xl),
                        context.resources.getDimensionPixelSize(R.dimen.fast_space_7xl),
                    ))
                    row.addView(TextView(context).apply {
                        text = label(context, type)
                        setTextAppearance(R.style.TextAppearance_Jalderel_Fast_Medium)
                        setTextColor(context.getColor(R.color.fast_white_100))
                        setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.fast_text_caption_2_size))
                        includeFontPadding = false
                        gravity = Gravity.CENTER_VERTICAL
                        TextViewUtils.setLineHeight(this, resources.getDimensionPixelSize(R.dimen.fast_text_caption_2_line_height))
                    }, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f).apply {
                        marginStart = context.resources.getDimensionPixelSize(R.dimen.fast_space_sm)
                    })
                    // The drawn row keeps row_height at the top of a taller hit frame, so the tap
                    // target extends below the visible row.
                    rootRow.addView(row, FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        context.resources.getDimensionPixelSize(R.dimen.fast_attachment_menu_row_height),
                        Gravity.TOP,
                    ))
                    menu.addView(rootRow, LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        context.resources.getDimensionPixelSize(R.dimen.fast_attachment_menu_row_hit_height),
                    ).apply {
                        // Every row except DOCUMENT pulls the next row up by row_overlap, so the
                        // taller hit areas overlap instead of spreading the rows apart.
                        if (type != AttachmentType.DOCUMENT) bottomMargin = -context.resources.getDimensionPixelSize(R.dimen.fast_attachment_menu_row_overlap)
                    })
                }
                menu.elevation = context.resources.getDimensionPixelSize(R.dimen.fast_composer_attachment_menu_elevation).toFloat()
                val rootView = anchor.rootView
                // Positions are worked out in screen coordinates, starting from the window's
                // visible display frame.
                val visibleFrame = Rect().also { rootView.getWindowVisibleDisplayFrame(it) }
                val anchorLocation = IntArray(2).also { anchor.getLocationOnScreen(it) }
                val rootLocation = IntArray(2).also { rootView.getLocationOnScreen(it) }
                // When insets are available, the frame is narrowed to the root view minus system
                // bars and IME; Rect.intersect shrinks visibleFrame in place, and if the two
                // rectangles do not overlap, the inset bounds replace it entirely.
                ViewCompat.getRootWindowInsets(rootView)?.let { windowInsets ->
                    val insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.ime())
                    val cutoutAwareBounds = Rect(
                        rootLocation[0] + insets.left,
                        rootLocation[1] + insets.top,
                        rootLocation[0] + rootView.width - insets.right,
                        rootLocation[1] + rootView.height - insets.bottom,
                    )
                    if (!visibleFrame.intersect(cutoutAwareBounds)) visibleFrame.set(cutoutAwareBounds)
                }
                val spaceMd = anchor.context.resources.getDimensionPixelSize(R.dimen.fast_space_md)
                // The popup opens on the anchor's trailing side: to its right in left-to-right
                // layouts and to its left in right-to-left ones.
                val xPosition = if (anchor.layoutDirection == View.LAYOUT_DIRECTION_RTL) {
                    anchorLocation[0] - popupWidth
                } else {
                    anchorLocation[0] + anchor.width
                }
                // Flooring at left and top keeps each range valid when the popup is bigger than
                // the frame, since coerceIn throws when the minimum exceeds the maximum; the popup
                // is then pinned to the frame's top left.
                val xMax = (visibleFrame.right - popupWidth).coerceAtLeast(visibleFrame.left)
                val yMax = (visibleFrame.bottom - popupHeight).coerceAtLeast(visibleFrame.top)
                val xClamped = xPosition.coerceIn(visibleFrame.left, xMax)
                // The popup's bottom sits spaceMd above the anchor's bottom; for example, an
                // anchor at y 1800 with height 100, spaceMd 12 and popup height 400 gives 1488,
                // which is then clamped into the frame.
                val yPosition = (anchorLocation[1] + anchor.height - spaceMd - popupHeight).coerceIn(visibleFrame.top, yMax)
                // Subtracting the root's screen position turns the screen coordinates into offsets
                // within the root view's window.
                popup.showAtLocation(rootView, Gravity.TOP or Gravity.LEFT, xClamped - rootLocation[0], yPosition - rootLocation[1])
                popup.setOnDismissListener {
                    if (chatView.attachmentPopup === popup) chatView.attachmentPopup = null
                }
                // Stored last, so the field only ever points at a popup that has been shown.
                chatView.attachmentPopup = popup
            }
            4 -> {
                // A disabled maximize button makes the click a no-op.
                if (!chatView.maximizeButton.isEnabled) return
                chatView.fullscreenDialog?.dismiss()
                // The dialog starts from the inline composer's current document and forwards send,
                // stop and submit back to chatView, reading its nullable callbacks at the moment
                // each request fires.
                val dialog = ExpandedComposerDialog(
                    context = chatView.context,
                    initialDocument = chatView.composer.document,
                    promptResources = chatView.promptResources,
                    onSendRequested = { chatView.submitDocument(chatView.composer.document) },
                    onStopRequested = { chatView.onStop?.invoke() },
                    onSubmitDocument = chatView::submitDocument,
                )
                dialog.setOnDismissListener {
                    if (chatView.fullscreenDialog === dialog) chatView.fullscreenDialog = null
                }
                // Stored before show, so the field already holds the dialog while it is visible.
                chatView.fullscreenDialog = dialog
                dialog.show()
            }
            5 -> chatView.onRetry?.invoke()
            else -> (
                if (!chatView.autoModeButton.isEnabled) return
                else {
                    // Reports the opposite of the button's current selected state; the button's
                    // own selected flag is not changed here.
                    val autoMode = !chatView.autoModeButton.isSelected
                    chatView.onAutoChanged?.invoke(autoMode)
                }
            )
        }
    }

}
