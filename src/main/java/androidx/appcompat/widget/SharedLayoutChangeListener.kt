/*
 * Routes view layout-change callbacks to one of many targets by an integer kind, mostly to size or
 * position views once the host view has real dimensions. Kinds 1 through 7 and 9 unregister
 * themselves on the first callback, so their work runs once, after the first layout that reaches
 * them. Kind 0 and the fallback branch stay attached and run on every layout change. The target is
 * cast to the type its kind expects, so pairing a kind with the wrong target throws
 * ClassCastException.
 */
package androidx.appcompat.widget

import android.graphics.Rect
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.jalderel.ai.R
import com.jalderel.ai.feature.create.fast.creative.CarouselRefreshRunnable
import com.jalderel.ai.feature.create.fast.creative.FastCreativeCarouselDialogFragment
import com.jalderel.ai.feature.create.fast.creative.FastCreativePickerState
import com.jalderel.ai.feature.create.fast.final_.FastFinalPreviewFragment
import com.jalderel.ai.feature.create.fast.guide.FastGuideOverlay
import com.jalderel.ai.feature.create.fast.workspace.FastMusicTrackSectionView
import com.jalderel.ai.feature.create.fast.workspace.FastStoryboardWorkspaceView
import com.jalderel.ai.feature.create.fast.workspace.FastWorkspaceHostFragment
import com.jalderel.ai.feature.create.fast.workspace.VisualStyleDetailView
import com.jalderel.ai.ui.widgets.state.EmptyStateView
import overlay.OverlayDrawable
import app.di.MetadataDecoder

// Shared layout-change listener; [kind] selects which kind of target [target] holds.
class SharedLayoutChangeListener(
    @JvmField val target: Any,
    @JvmField val kind: Int
) : View.OnLayoutChangeListener {
    override fun onLayoutChange(view: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
        when (kind) {
            // Sizes the drop-down to the anchor: the width adds the background's left and right
            // padding plus any icon room, then subtracts padding2dp. For example, anchor 300,
            // padding 8 and 8, icon 0 and padding2dp 4 give width 312 and, when isLayoutRtl is
            // false, offset 4 - 8 = -4.
            0 -> {
                val searchView = target as SearchView
                val textView = searchView.B
                val anchorView = searchView.J
                // A width of 0 or 1 is treated as not yet measured, so nothing changes until a
                // later layout.
                if (anchorView.width > 1) {
                    val resources = searchView.context.resources
                    val padding2dp = searchView.D.paddingLeft
                    val padding = Rect()
                    val isLayoutRtl = j4_2.a(searchView)
                    var iconPadding = 0
                    // When b0 is true, iconPadding adds the dropdown icon width and the text left
                    // padding, which widens the drop-down and pulls the offset back.
                    if (searchView.b0) {
                        iconPadding = resources.getDimensionPixelSize(R.dimen.abc_dropdownitem_icon_width) +
                                resources.getDimensionPixelSize(R.dimen.abc_dropdownitem_text_padding_left)
                    }
                    // getPadding fills padding with the drop-down background's insets, which both
                    // the offset and the width below use.
                    textView.dropDownBackground.getPadding(padding)
                    textView.setDropDownHorizontalOffset(
                        if (isLayoutRtl) -padding.left else padding2dp - (padding.left + iconPadding)
                    )
                    textView.setDropDownWidth(anchorView.width + padding.left + padding.right + iconPadding - padding2dp)
                }
            }
            1 -> {
                // Removing the listener first makes this branch one-shot, and it keeps the padding
                // change below, which lays the view out again, from re-entering it.
                view.removeOnLayoutChangeListener(this)
                val fragment = target as FastCreativeCarouselDialogFragment
                val cardWidth = fragment.resources.getDimensionPixelSize(R.dimen.fast_creative_carousel_card_width)
                val peek = fragment.resources.getDimensionPixelSize(R.dimen.fast_space_xl)
                val minInset = fragment.resources.getDimensionPixelSize(R.dimen.fast_creative_content_inset)
                // Centres one card plus a peek of the next card. For example, width 1080, card 800
                // and peek 80 give (1080 - 800 - 80) / 2 = 100 on each side, but never less than
                // minInset.
                val inset = Math.max((view.width - cardWidth - peek) / 2, minInset)
                view.setPaddingRelative(inset, view.paddingTop, inset, view.paddingBottom)
                val layoutManager = fragment.binding!!.carouselList.layoutManager
                if (layoutManager != null) {
                    // r0 receives the selected position from the picker state; this call is
                    // skipped when the list has no layout manager.
                    layoutManager.r0(
                        (fragment.viewModel().state.a.value as FastCreativePickerState).selectedPosition
                    )
                }
                // Posting defers the carousel refresh to a later turn of the message queue instead
                // of running it inside this layout callback.
                view.post(CarouselRefreshRunnable(fragment, 0))
            }
            2 -> {
                view.removeOnLayoutChangeListener(this)
                val fragment = target as FastFinalPreviewFragment
                val playerFrame = fragment.binding!!.fastFinalPlayerFrame
                // Passes the player frame, the three action buttons and the minimum touch target
                // size to MetadataDecoder.applyTouchTargets once, after the frame's first layout.
                MetadataDecoder.applyTouchTargets(
                    playerFrame, listOf(
                        fragment.binding!!.primaryActionButton,
                        fragment.binding!!.secondaryActionButton,
                        fragment.binding!!.tertiaryActionButton
                    ), fragment.resources.getDimensionPixelSize(R.dimen.fast_minimum_touch_target)
                )
            }
            3 -> {
                view.removeOnLayoutChangeListener(this)
                (target as FastGuideOverlay).updatePosition()
            }
            4 -> {
                view.removeOnLayoutChangeListener(this)
                FastMusicTrackSectionView.updateTouchTarget(target as FastMusicTrackSectionView)
            }
            5 -> {
                val storyboardView = target as FastStoryboardWorkspaceView
                view.removeOnLayoutChangeListener(this)
                var width = 0
                // Width is the view's inner space, clamped between 0 and dpToPx(343). For example,
                // width 1080 with 48 padding on each side gives 984, which drops to 900 if
                // dpToPx(343) returns 900. Paddings wider than the view give 0.
                val available = view.width - view.paddingLeft - view.paddingRight
                if (available >= 0) {
                    width = available
                }
                val maxWidth = storyboardView.dpToPx(343)
                if (width > maxWidth) {
                    width = maxWidth
                }
                val content = storyboardView.binding.fastStoryboardContent
                val params = content.layoutParams as FrameLayout.LayoutParams
                params.width = width
                // Reassigning layoutParams, rather than only mutating them, makes the content
                // request a new layout with the new width and its top, horizontally centred
                // gravity.
                params.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
                content.layoutParams = params
            }
            6 -> {
                view.removeOnLayoutChangeListener(this)
                VisualStyleDetailView.updateExpandability(target as VisualStyleDetailView)
            }
            7 -> {
                view.removeOnLayoutChangeListener(this)
                val fragment = target as FastWorkspaceHostFragment
                // The tab strip is inset by stickyBarPadding on each side, so its width is the
                // view width minus twice that, clamped to 0 and dpToPx(343). For example, width
                // 1000 gives 904 if dpToPx(fragment, 16) returns 48.
                val stickyBarPadding = FastWorkspaceHostFragment.dpToPx(fragment, 16)
                var totalWidth = 0
                val width = view.width - stickyBarPadding * 2
                if (width >= 0) {
                    totalWidth = width
                }
                val maxWidth = FastWorkspaceHostFragment.dpToPx(fragment, 343)
                if (totalWidth > maxWidth) {
                    totalWidth = maxWidth
                }
                val tabs: View = fragment.binding!!.tabs as LinearLayout
                val params = tabs.layoutParams as LinearLayout.LayoutParams
                params.width = totalWidth
                params.height = FastWorkspaceHostFragment.dpToPx(fragment, 40)
                params.marginStart = stickyBarPadding
                params.marginEnd = stickyBarPadding
                params.topMargin = stickyBarPadding
                params.bottomMargin = FastWorkspaceHostFragment.dpToPx(fragment, 20)
                params.gravity = Gravity.CENTER_HORIZONTAL
                // Assigning the params back applies the new size, margins and centred gravity
                // through a layout request.
                tabs.layoutParams = params
            }
            8 -> throw NullPointerException()
            9 -> {
                view.removeOnLayoutChangeListener(this)
                EmptyStateView.adjustLayout(target as EmptyStateView)
            }
            else -> {
                // Any kind outside 0 to 9 lands here and stays registered, so the drawable's
                // screen x and visible display frame are refreshed on every layout change.
                val drawable = target as OverlayDrawable
                val location = IntArray(2)
                view.getLocationOnScreen(location)
                drawable.locationOnScreenX = location[0]
                // getWindowVisibleDisplayFrame writes into the drawable's own displayFrame Rect in
                // place.
                view.getWindowVisibleDisplayFrame(drawable.displayFrame)
            }
        }
    }
}
