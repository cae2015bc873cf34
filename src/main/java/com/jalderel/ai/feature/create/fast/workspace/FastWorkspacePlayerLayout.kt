/*
 * Builds a scrollable rounded card that stacks a tab bar, a 175dp player and a lower panel, and
 * can lift the player out into fullscreen. In compact mode the panel holds only the reference
 * navigator; otherwise it holds the prompt view and the preview view. Child view events are routed
 * through PlayerLayoutCallback with a numeric code. Host screens assign the public callbacks, set
 * the fullscreen margins before fullscreen is entered, and forward back presses to onBackPressed
 * so fullscreen can be left.
 */
package com.jalderel.ai.feature.create.fast.workspace

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import com.jalderel.ai.R
import com.jalderel.ai.feature.auth.PlayerCache
import com.jalderel.ai.feature.create.fast.agent.WorkspacePreviewView

internal class FastWorkspacePlayerLayout(
    context: Context,
    private val playerCache: PlayerCache,
    private val compact: Boolean,
) : FrameLayout(context) {
    /**
     * Fill-viewport stretches the wrapper to at least the visible height, which the centering in
     * compact mode relies on.
     */
    val scrollView = ScrollView(context).apply {
        isFillViewport = true
        clipToPadding = false
        isVerticalScrollBarEnabled = false
    }

    /**
     * Clipping to the outline makes children follow the 24dp rounded corners of the background
     * drawable.
     */
    val contentLayout = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        clipToOutline = true
        background = GradientDrawable().apply {
            cornerRadius = dpToPx(24).toFloat()
            setColor(ContextCompat.getColor(context, R.color.fast_surface_secondary_alpha))
            setStroke(dpToPx(1), ContextCompat.getColor(context, R.color.fast_outline_high))
        }
    }

    val topPanel = WorkspaceTabBarView(context) { PlayerLayoutCallback(this, 0).invoke() }

    /**
     * The player asks for fullscreen through this hook because setFullscreen is private.
     */
    val player = WorkspacePlayerView(context, playerCache).apply {
        setOnFullscreen { this@FastWorkspacePlayerLayout.setFullscreen(it) }
    }

    val waveform = WorkspacePromptView(context)

    /**
     * Exactly one of agentPanel and controls is non-null, chosen by compact.
     */
    val agentPanel = if (compact) {
        null
    } else {
        WorkspacePreviewView(
            context,
            { PlayerLayoutCallback(this, 1).invoke() },
            { PlayerLayoutCallback(this, 2).invoke() },
        )
    }

    val controls = if (compact) {
        ReferenceNavigatorView(context).apply {
            onPrevious = { PlayerLayoutCallback(this@FastWorkspacePlayerLayout, 3).invoke() }
            onNext = { PlayerLayoutCallback(this@FastWorkspacePlayerLayout, 4).invoke() }
            // selectCallback is read when a selection happens, not when the view is built, so
            // onSelect can be assigned after construction.
            onSelect = { index -> selectCallback?.invoke(index) }
        }
    } else {
        null
    }

    /**
     * Only setFullscreen changes this value; onBackPressed reads it to decide whether to consume
     * the back press.
     */
    var fullscreen = false
        private set

    /**
     * These properties and the backing fields below refer to the same callbacks, so assigning
     * through either is equivalent.
     */
    var onPrevious: (() -> Unit)?
        get() = previousCallback
        set(value) {
            previousCallback = value
        }

    var onNext: (() -> Unit)?
        get() = nextCallback
        set(value) {
            nextCallback = value
        }

    var onClose: (() -> Unit)?
        get() = closeCallback
        set(value) {
            closeCallback = value
        }

    var onSelect: ((Int) -> Unit)?
        get() = selectCallback
        set(value) {
            selectCallback = value
        }

    /**
     * Both margins are read only when fullscreen is entered, so changing them while already
     * fullscreen has no effect until the next entry.
     */
    var fullscreenTopMargin = 0

    var fullscreenBottomMargin = 0

    @JvmField
    internal var previousCallback: (() -> Unit)? = null

    @JvmField
    internal var nextCallback: (() -> Unit)? = null

    @JvmField
    internal var closeCallback: (() -> Unit)? = null

    internal var selectCallback: ((Int) -> Unit)? = null

    init {
        setBackgroundColor(0xFF0A0C11.toInt())
        addView(scrollView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        // The wrapper sits between the scroll view and the card so the card's gravity has a
        // full-height parent to center in.
        val wrapper = FrameLayout(context)
        scrollView.addView(wrapper, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        // The card has a fixed 343dp width; compact centers it with 16dp margins above and below,
        // otherwise it is pinned to the top with a 25dp gap.
        val contentLp = LayoutParams(
            dpToPx(343),
            ViewGroup.LayoutParams.WRAP_CONTENT,
            if (compact) Gravity.CENTER else Gravity.TOP or Gravity.CENTER_HORIZONTAL,
        )
        if (compact) {
            contentLp.topMargin = dpToPx(16)
            contentLp.bottomMargin = dpToPx(16)
        } else {
            contentLp.topMargin = dpToPx(25)
        }
        wrapper.addView(contentLayout, contentLp)
        contentLayout.addView(topPanel, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        contentLayout.addView(
            player,
            LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(175)).also {
                it.marginStart = dpToPx(16)
                it.marginEnd = dpToPx(16)
            },
        )
        val panel = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            setPadding(dpToPx(16), dpToPx(16), dpToPx(16), dpToPx(16))
        }
        // In compact mode the prompt view gets zero height and is also hidden just below.
        panel.addView(
            waveform,
            LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, if (compact) 0 else dpToPx(283)),
        )
        // Compact mode hides the prompt view and shows the reference navigator instead.
        if (compact) {
            // controls is non-null here because compact is true.
            val activeControls = controls
            waveform.visibility = View.GONE
            panel.addView(
                activeControls,
                LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT).also {
                    it.topMargin = dpToPx(16)
                },
            )
        } else {
            val activeAgentPanel = agentPanel
            panel.addView(
                activeAgentPanel,
                LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(48)).also {
                    it.topMargin = dpToPx(16)
                },
            )
        }
        contentLayout.addView(panel, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        // Raising the wrapper's minimum height to the scroll view's height keeps compact content
        // centered; for example, with an 800px scroll view and a 600px card, the wrapper becomes
        // 800px tall and the card sits 100px from the top.
        wrapper.addOnLayoutChangeListener { _, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            if (top != oldTop || bottom != oldBottom) {
                wrapper.minimumHeight = scrollView.height
            }
        }
        // The listener returns the insets unchanged and applies no padding; requestApplyInsets
        // then triggers a dispatch.
        ViewCompat.setOnApplyWindowInsetsListener(this) { _, insets -> insets }
        ViewCompat.requestApplyInsets(this)
    }

    /**
     * Returns true only when the back press was used to leave fullscreen.
     */
    fun onBackPressed(): Boolean {
        if (!fullscreen) return false
        setFullscreen(false)
        return true
    }

    private fun setFullscreen(enabled: Boolean) {
        // Repeating the current mode is a no-op, so the player is never removed or added twice.
        if (fullscreen == enabled) return
        fullscreen = enabled
        val layout = contentLayout
        val v = player
        if (enabled) {
            // The player must leave contentLayout first because a view can have only one parent;
            // addView would throw otherwise.
            layout.removeView(v)
            scrollView.visibility = View.GONE
            addView(v, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
            (v.layoutParams as? LayoutParams)?.apply {
                topMargin = fullscreenTopMargin
                bottomMargin = fullscreenBottomMargin
                v.layoutParams = this
            }
        } else {
            removeView(v)
            // Put the player back into its slot right below the tab bar.
            layout.addView(
                v,
                1,
                LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(175)).also {
                    // These params repeat the ones set in init, so the player keeps the same size
                    // and margins after leaving fullscreen.
                    it.marginStart = dpToPx(16)
                    it.marginEnd = dpToPx(16)
                },
            )
            scrollView.visibility = View.VISIBLE
        }
        // The player is notified only after it has been reparented and the scroll view's
        // visibility has been switched.
        v.setFullscreen(enabled)
    }

    fun dpToPx(dp: Int): Int {
        // The result is truncated; for example, 343dp at density 2.625 gives 900.375, which
        // becomes 900px.
        return (dp * resources.displayMetrics.density).toInt()
    }
}
