/*
 * Shows a banner while the agent connection is not up, with a title for the current state and a
 * reconnect control. updateStatus decides visibility and then passes the state to applyStatus.
 * applyStatus sets the title, label, enabled state, opacity, icon spin and accessibility state.
 * Taps on the control call onReconnect, which the owner sets.
 */
package com.jalderel.ai.feature.create.fast.agent

import accessibility.AccessibilityHelper
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import com.jalderel.ai.R

internal class FastAgentConnectionBannerView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
) : LinearLayout(context, attrs, 0) {
  /**
   * getFraction with base and parent base both 1 returns the resource fraction unchanged; for
   * example, 40% gives 0.4.
   */
  private val disabledAlpha =
    resources.getFraction(R.fraction.fast_agent_connection_disabled_alpha, 1, 1)
  internal val reconnectTouchTarget: FrameLayout
  private val reconnectIcon: FastAgentSpinningImageView
  private val titleView: TextView
  private val labelView: TextView

  init {
    orientation = HORIZONTAL
    gravity = Gravity.CENTER_VERTICAL
    LayoutInflater.from(context).inflate(R.layout.view_fast_agent_connection_banner, this, true)
    reconnectTouchTarget = findViewById(R.id.fastAgentReconnectTouchTarget)
    reconnectIcon = findViewById(R.id.fastAgentReconnectIcon)
    titleView = findViewById(R.id.fastAgentConnectionTitle)
    labelView = findViewById(R.id.fastAgentReconnectLabel)
    // The lambda reads onReconnect at tap time, so it does not matter that the property is
    // declared and set to null after init.
    reconnectTouchTarget.setOnClickListener { onReconnect?.invoke() }
    AccessibilityHelper.setupClickable(reconnectTouchTarget)
    // The assertive live region makes screen readers announce banner text changes at once.
    accessibilityLiveRegion = ACCESSIBILITY_LIVE_REGION_ASSERTIVE
  }

  var onReconnect: (() -> Unit)? = null

  fun updateStatus(status: ConnectionState, isLoading: Boolean) {
    // The banner is hidden while connected or loading; for example, ERROR with isLoading true
    // stays hidden.
    val visible = status != ConnectionState.CONNECTED && !isLoading
    visibility = if (visible) VISIBLE else GONE
    if (!visible) return
    applyStatus(status)
  }

  internal fun applyStatus(status: ConnectionState) {
    val reconnecting = status == ConnectionState.RECONNECTING
    titleView.setText(status.titleRes())
    labelView.setText(
      if (reconnecting) R.string.fast_agent_reconnecting_action else R.string.chat_reconnect_button,
    )
    // While reconnecting, the control is disabled and dimmed, so taps do not reach onReconnect.
    reconnectTouchTarget.isEnabled = !reconnecting
    reconnectTouchTarget.alpha = if (reconnecting) disabledAlpha else 1f
    reconnectIcon.setSpinImage(
      iconRes = R.drawable.ic_lucide_rotate_ccw,
      tintColor = R.color.fast_white_72,
      spinning = reconnecting,
    )
    ViewCompat.setStateDescription(
      reconnectTouchTarget,
      if (reconnecting) context.getString(R.string.fast_agent_loading) else null,
    )
  }

  /**
   * The when has no else, so any new ConnectionState value must be mapped here. CONNECTED only
   * arrives through direct applyStatus calls.
   */
  private fun ConnectionState.titleRes(): Int = when (this) {
    ConnectionState.CONNECTING,
    -> R.string.chat_reconnect_title

    ConnectionState.RECONNECTING -> R.string.fast_agent_reconnecting
    ConnectionState.CONNECT_FAILED, ConnectionState.ERROR -> R.string.fast_agent_connection_failed
    ConnectionState.CONNECTED -> R.string.chat_reconnect_title
  }
}
