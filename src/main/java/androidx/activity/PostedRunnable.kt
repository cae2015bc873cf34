/*
 * Runs one deferred UI action picked by an integer code, casting a single untyped target to the
 * class that code expects. Most codes settle layout-dependent state: they check whether a measured
 * text layout ends in an ellipsis, then toggle a chevron, clickability, focus and an accessibility
 * description, or they grow a hit rectangle to a minimum touch size and install a TouchDelegate on
 * the parent. Other codes refresh a menu, re-render messages, load sheet options, scroll content,
 * hide indicators or paint a text gradient. Since these steps read sizes and layouts, the runnable
 * gives useful results only after the target has been laid out, and several codes return early
 * when no layout exists yet.
 */
package androidx.activity

import android.graphics.LinearGradient
import android.graphics.Rect
import android.graphics.Shader
import android.view.TouchDelegate
import android.view.View
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ProgressBar
import android.widget.TextView
import com.jalderel.ai.R
import com.jalderel.ai.feature.create.fast.agent.FastAgentReasoningView
import com.jalderel.ai.feature.create.fast.agent.FastConversationController
import com.jalderel.ai.feature.create.fast.creative.FastCreativeFourCardSheetDialogFragment
import com.jalderel.ai.feature.create.fast.creative.FastCreativeListSheetDialogFragment
import com.jalderel.ai.feature.create.fast.workspace.CreativeBriefChaptersView
import com.jalderel.ai.feature.create.fast.workspace.CreativeBriefFoldView
import com.jalderel.ai.feature.create.fast.workspace.FastStoryboardWorkspaceView
import com.jalderel.ai.feature.create.fast.workspace.FastWorkspaceCardView
import com.jalderel.ai.feature.create.fast.workspace.FastWorkspaceStepView
import com.jalderel.ai.feature.create.fast.workspace.WorkspacePromptView
import com.jalderel.ai.feature.create.mvagent.MvAgentActivity
import com.jalderel.ai.feature.create.onbeat.template.OnbeatTemplateActivity
import com.jalderel.ai.feature.home.FeedViewHolder
import com.jalderel.ai.ui.widgets.music.ExpandedTouchDelegate
import connectivity.OfflineToastState
import kotlin.math.min

/**
 * Runnable whose action on [target] is selected by [kind].
 */
class PostedRunnable(@JvmField val target: Any, @JvmField val kind: Int): Runnable {

    /**
     * A target whose type does not match the case chosen by kind throws ClassCastException; the library
     * kinds (1 to 6, 23 to 28 and the default) are in PostedRunnableLibraryRunnables.kt.
     */
    override fun run() {
        // The match on kind is exact, and 12 and 15 share one branch that differs only in its
        // string resource and in whether a touch delegate is installed.
        when (kind) {
            0 -> (target as ComponentActivity).invalidateMenu()
            7 -> (target as FastConversationController).renderMessages()
            8 -> {
                target as FastAgentReasoningView
                val header = target.headerView
                val root = header.parent as? View
                if (root != null) {
                    val delegateArea = Rect()
                    header.getHitRect(delegateArea)
                    val minSize = target.resources.getDimensionPixelSize(R.dimen.fast_minimum_touch_target)
                    // Example: a 48 px minimum and a 30 px header give 18 px of extra height; a
                    // header taller than the minimum gives a negative value, which is clamped to 0
                    // so the area never shrinks.
                    var touchTargetHeight = minSize - delegateArea.height()
                    if (touchTargetHeight < 0) {
                        touchTargetHeight = 0
                    }
                    // Half the extra goes above, but never more than the header's top offset, so
                    // the area stays inside the parent's top edge; the rest goes below. With 18 px
                    // extra and a top of 4, the top moves up 4 and the bottom moves down 14.
                    val topOffset = min(touchTargetHeight / 2, delegateArea.top)
                    delegateArea.top -= topOffset
                    delegateArea.bottom += touchTargetHeight - topOffset
                    // Setting a delegate replaces any delegate the parent already had.
                    root.touchDelegate = TouchDelegate(delegateArea, header)
                }
            }
            9 -> (target as FastCreativeFourCardSheetDialogFragment).loadOptions()
            10 -> (target as FastCreativeListSheetDialogFragment).loadOptions()
            11 -> {
                target as CreativeBriefChaptersView
                // Truncation is checked only for a collapsed view with exactly one chapter;
                // otherwise expandable and the state are left unchanged.
                if (target.expanded || target.chapters.size != 1) return
                // A first-row view with no layout yet counts as not truncated; one ellipsized last
                // line in any view is enough to make the whole view expandable.
                val hasEllipsis = target.firstRowViews.any { view ->
                    val layout = view.layout ?: return@any false
                    val lastLine = layout.lineCount - 1
                    lastLine >= 0 && layout.getEllipsisCount(lastLine) > 0
                }
                target.expandable = hasEllipsis
                // updateState runs after expandable is assigned, so it sees the new value.
                target.updateState()
            }
            12, 15 -> {
                target as FastWorkspaceCardView
                val captionView = target.captionView
                // A caption that has not been laid out has no layout, and the whole update is
                // skipped; a layout with no lines gives lastLine -1, which counts as not
                // ellipsized.
                val layout = captionView.layout ?: return
                val lastLine = layout.lineCount - 1
                val hasEllipsis = lastLine >= 0 && layout.getEllipsisCount(lastLine) > 0
                // expanded records whether the caption is truncated, and it also gates the touch
                // delegation below.
                target.expanded = hasEllipsis
                target.chevronView.visibility = if (hasEllipsis) View.VISIBLE else View.GONE
                target.isClickable = hasEllipsis
                target.isFocusable = hasEllipsis
                // When the caption is truncated, the description formats the title into a string
                // resource, scene plan text for kind 15 and creative brief text for 12; otherwise
                // title and caption are joined, as in "Intro, Opening shot".
                target.contentDescription = if (hasEllipsis) {
                    target.context.getString(
                        if (kind == 15) R.string.fast_scene_plan_expand_detail else R.string.fast_creative_brief_expand_detail,
                        target.titleView.text,
                    )
                } else {
                    listOf(target.titleView.text, captionView.text).joinToString(", ")
                }
                // Only the scene plan variant widens its touch target once it is expandable
                val shouldDelegate = target.expanded && kind == 15
                if (shouldDelegate) {
                    val root = target.parent as? View
                    if (root != null) {
                        val delegateArea = Rect()
                        target.getHitRect(delegateArea)
                        // Example: a 48 px minimum and a 40 px card give 8 px, split into 4 above
                        // and 4 below; an odd value such as 9 loses one pixel to integer division,
                        // and a card taller than the minimum gets 0.
                        val extraPadding = (target.resources.getDimensionPixelSize(R.dimen.fast_minimum_touch_target) - target.height).coerceAtLeast(0)
                        delegateArea.top -= extraPadding / 2
                        delegateArea.bottom += extraPadding / 2
                        root.touchDelegate = TouchDelegate(delegateArea, target)
                    }
                }
            }
            13 -> {
                target as CreativeBriefFoldView
                val root = target.parent as? View
                if (root != null) {
                    val delegateArea = Rect()
                    target.getHitRect(delegateArea)
                    // This uses the same padding rule as the card branch, with the size read
                    // through the view's dimenPx; the rectangle is not kept within the parent.
                    val extraPadding = (target.dimenPx(R.dimen.fast_minimum_touch_target) - target.height).coerceAtLeast(0)
                    delegateArea.top -= extraPadding / 2
                    delegateArea.bottom += extraPadding / 2
                    root.touchDelegate = TouchDelegate(delegateArea, target)
                }
            }
            14 -> {
                target as FastWorkspaceStepView
                val subtitleView = target.subtitleView
                // This mirrors the card branch, but it stores no expanded flag and always uses the
                // scene plan string.
                val layout = subtitleView.layout ?: return
                val lastLine = layout.lineCount - 1
                val hasEllipsis = lastLine >= 0 && layout.getEllipsisCount(lastLine) > 0
                target.chevronView.visibility = if (hasEllipsis) View.VISIBLE else View.GONE
                target.isClickable = hasEllipsis
                target.isFocusable = hasEllipsis
                target.contentDescription = if (hasEllipsis) {
                    target.context.getString(R.string.fast_scene_plan_expand_detail, target.titleView.text)
                } else {
                    listOf(target.titleView.text, subtitleView.text).joinToString(", ")
                }
            }
            16 -> {
                target as FastStoryboardWorkspaceView
                // The jump runs only while no new activity is flagged and no drag is in progress,
                // so it never fights a drag the user is making.
                if (!target.hasShownNewActivity && !target.isDragging) {
                    target.hasShownNewActivity = false
                    target.newActivityView.visibility = View.GONE
                    // Scrolling by the first child's full height aims at the end of the content;
                    // with no child, nothing scrolls.
                    target.binding.scrollView.getChildAt(0)?.let { child ->
                        target.binding.scrollView.scrollTo(0, child.height)
                    }
                }
            }
            17 -> {
                target as WorkspacePromptView
                // A prompt that is not visible clears its delegate, so its buttons stop catching
                // touches.
                if (target.visibility != View.VISIBLE) {
                    target.touchDelegate = null
                } else {
                    // A view holds only one TouchDelegate, so a single ExpandedTouchDelegate
                    // gathers one entry for each visible button.
                    val compositeDelegate = ExpandedTouchDelegate(target)
                    val targets = listOf<View>(
                        target.copyButton,
                        target.editButton,
                        target.modifyLabel,
                    ).filter { it.visibility == View.VISIBLE }
                    targets.forEach { child ->
                        val delegateArea = Rect()
                        child.getDrawingRect(delegateArea)
                        // Delegate bounds must be in this view's coordinates, not the child's
                        // own.
                        target.offsetDescendantRectToMyCoords(child, delegateArea)
                        // Example: if 48 dp is 144 px and a button is 96 by 60 px, the extras are
                        // 48 and 84, and an inset of -24 and -42 gives a 144 by 144 area.
                        val minSizePx = target.dpToPx(48)
                        val extraHorizontal = (minSizePx - delegateArea.width()).coerceAtLeast(0)
                        val extraVertical = (minSizePx - delegateArea.height()).coerceAtLeast(0)
                        delegateArea.inset(-extraHorizontal / 2, -extraVertical / 2)
                        // Keep the enlarged area inside this view's bounds
                        if (delegateArea.left < 0) {
                            // These shifts move the rectangle without resizing it, so an area
                            // wider or taller than the view still overhangs one edge.
                            delegateArea.offset(-delegateArea.left, 0)
                        }
                        if (delegateArea.right > target.width) {
                            delegateArea.offset(target.width - delegateArea.right, 0)
                        }
                        if (delegateArea.top < 0) {
                            delegateArea.offset(0, -delegateArea.top)
                        }
                        if (delegateArea.bottom > target.height) {
                            delegateArea.offset(0, target.height - delegateArea.bottom)
                        }
                        compositeDelegate.addEntry(child, delegateArea)
                    }
                    target.touchDelegate = compositeDelegate
                }
            }
            18 -> {
                target as MvAgentActivity
                // Online content shows only while online, and each run resets the offline toast to
                // the recovered state and hides it.
                val isOffline = target.isOffline()
                val binding = target.binding
                binding.onlineContent.visibility = if (isOffline) View.GONE else View.VISIBLE
                val toast = binding.offlineToast
                toast.state = OfflineToastState.RECOVERED
                toast.visibility = View.GONE
                toast.messageView.setText(R.string.offline_toast_message)
                toast.retryView.visibility = if (toast.onRetryListener == null || toast.state == OfflineToastState.RETRYING || toast.state == OfflineToastState.RECOVERED) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
            }
            19 -> {
                target as OnbeatTemplateActivity
                target.binding.loadMoreIndicator.visibility = View.GONE
            }
            20 -> {
                target as TextView
                // This measures the full text as one line; the floor of 1 stops the gradient from
                // spanning zero width when the text is empty.
                var width = target.paint.measureText(target.text.toString())
                if (width < 1f) width = 1f
                // The gradient runs horizontally across the measured text width, with two fixed
                // colours at fixed stops, and CLAMP extends the end colours past that width.
                target.paint.shader = LinearGradient(
                    0f, 0f, width, 0f,
                    intArrayOf(-12779694, -9338113),
                    floatArrayOf(0.04684f, 0.76544f),
                    Shader.TileMode.CLAMP,
                )
                // Changing the paint's shader does not redraw the view by itself, so invalidate is
                // called.
                target.invalidate()
            }
            21 -> {
                target as FrameLayout
                // This walks up the ancestors to the nearest HorizontalScrollView; if there is
                // none, nothing scrolls.
                var p = target.parent
                var sv: HorizontalScrollView? = null
                while (p != null) {
                    if (p is HorizontalScrollView) {
                        sv = p
                        break
                    }
                    p = p.parent
                }
                if (sv != null) {
                    // Example: left 300, width 100, scroll view 360 wide gives 350 - 180 = 170.
                    // left is relative to target's parent, so this centres correctly only when that
                    // parent is the scrolled content.
                    val scrollX = target.left + target.width / 2 - sv.width / 2
                    // A negative position, as comes from an item near the start, is clamped to 0.
                    sv.smoothScrollTo(if (scrollX < 0) 0 else scrollX, 0)
                }
            }
            22 -> {
                target as FeedViewHolder
                target.thumbnail.visibility = View.GONE
                // Alpha is reset to 1 after hiding, so the thumbnail is fully opaque when it is
                // shown again.
                target.thumbnail.alpha = 1f
            }
        }
    }
}
