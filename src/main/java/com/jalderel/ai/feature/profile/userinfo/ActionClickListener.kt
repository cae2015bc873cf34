/*
 * Routes a click to one of many handlers chosen by the integer kind, casting target to the type
 * that handler needs: avatar and nickname dialogs, auth and agent callbacks, Material date picker
 * and text-field helpers, player settings menus and chat widgets. Each listener is fixed to one
 * kind and one target when it is built, so the creator must pair them correctly. A mismatched pair
 * only fails with ClassCastException when the view is clicked. Kinds 0 to 20 have their own
 * branches, and any other value falls through to the ChatReconnectCard branch.
 */
package com.jalderel.ai.feature.profile.userinfo

import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.RectF
import android.os.Bundle
import android.text.method.PasswordTransformationMethod
import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.media3.exoplayer.f0_2
import com.jalderel.ai.R
import com.jalderel.ai.feature.auth.AuthAction
import com.jalderel.ai.feature.create.fast.agent.AgentAction
import com.jalderel.ai.feature.create.workspace.photo.BriviRenFormatHintDialogFragment
import com.jalderel.ai.feature.profile.report.ReportReasonSheet
import com.jalderel.ai.spec.ai.ReportReason
import com.jalderel.ai.spec.upload.UploadRequest
import com.jalderel.ai.ui.widgets.chat.ChatErrorOverlay
import com.jalderel.ai.ui.widgets.chat.ChatReconnectCard
import com.jalderel.ai.ui.widgets.network.OfflineToastView
import com.jalderel.ai.ui.widgets.prompt.FastPromptEditorView
import com.jalderel.ai.ui.widgets.share.ShareDrawerFragment
import com.jalderel.ai.ui.widgets.toggle.WatermarkToggle
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.android.material.textfield.h
import com.google.android.material.textfield.t
import java.io.File
import java.util.UUID
import kotlinx.coroutines.launch
import oneshot.OneShotAction
import playercommands.CommandPlayer
import playerui.ControlsAnimationController
import playerui.PlayerControls
import playerui.SettingViewHolder
import playerui.TrackAdapter
import trackselection.TrackParams
import trackselection.TrackParamsBuilder

class ActionClickListener(val target: Any, val kind: Int) : View.OnClickListener {

    /**
     * Report sheets are always paired with kind 11, whose branch dismisses the sheet while
     * allowing state loss.
     */
    constructor(sheet: ReportReasonSheet, reason: ReportReason) : this(sheet, 11)

    override fun onClick(v: View) {
        when (kind) {
            0 -> (target as AvatarCropActivity).confirmCrop()
            1 -> {
                val dialog = target as NicknameEditDialog
                dialog.dismiss()
            }
            2 -> {
                val b = target as AuthAction
                // onClick is non-nullable here, so it is invoked directly. The nullable callbacks
                // of kinds 3, 9, 12, 20 and the default branch do nothing while unset.
                val onClick = b.onClick
                onClick.invoke()
            }
            3 -> {
                val c = target as FastPromptEditorView
                val action = c.onActionClick
                action?.invoke()
            }
            4 -> {
                val f = target as ShareDrawerFragment
                f.dismiss()
            }
            5 -> {
                val h = target as MaterialDatePicker<*>
                // Sets M's enabled state from j().G(), toggles K, and then flips z so that 1
                // becomes 0 and any other value becomes 1. After that, n(K) and m() run with the
                // new state.
                h.M.isEnabled = h.j().G()
                h.K.toggle()
                h.z = if (h.z != 1) 1 else 0
                h.n(h.K)
                h.m()
            }
            6 -> {
                val h = target as com.google.android.material.textfield.c_2
                val editText = h.i
                // Nothing happens while i is null. Otherwise the text is cleared first, so p()
                // runs on an empty field.
                if (editText != null) {
                    editText.text?.clear()
                    h.p()
                }
            }
            7 -> {
                val t = target as h
                t.t()
            }
            8 -> {
                val t = target as t
                val text = t.f
                if (text != null) {
                    // The selection end is read before the transformation method is swapped and
                    // reapplied afterwards. A negative value, meaning no cursor, is not restored.
                    val selectionStart = text.selectionEnd
                    // Toggles masking. An existing PasswordTransformationMethod is removed, and
                    // anything else, including null, is replaced by the shared password instance.
                    if (t.f != null && t.f.getTransformationMethod() is PasswordTransformationMethod) {
                        t.f.transformationMethod = null
                    } else {
                        t.f.transformationMethod = PasswordTransformationMethod.getInstance()
                    }
                    if (selectionStart >= 0) {
                        t.f.setSelection(selectionStart)
                    }
                    t.p()
                }
            }
            9 -> {
                val v = target as OfflineToastView
                val a = v.onActionClick
                a?.invoke()
            }
            10 -> {
                val cb = target as AgentAction
                cb.invoke()
            }
            11 -> {
                val s = target as ReportReasonSheet
                s.dismissAllowingStateLoss()
            }
            12 -> {
                val w = target as WatermarkToggle
                val onToggle = w.onToggle
                onToggle?.invoke()
            }
            13 -> {
                val p = target as PlayerControls
                PlayerControls.handleClick(p)
            }
            16 -> {
                val trackSelectionAdapter = target as TrackAdapter
                val controls = trackSelectionAdapter.controls
                // Acts only when a player is attached and reports command 29 as available.
                // Otherwise the click is ignored and the settings popup stays open.
                if (controls.player != null && (controls.player as CommandPlayer).isCommandAvailable(29)) {
                    // The player's current parameters from M() seed the builder. Overrides of type
                    // 3 are cleared and ignoredTextSelectionFlags is set to -3, then the rebuilt
                    // parameters go to b0 before the popup closes.
                    val params = (controls.player as f0_2).M()
                    val player = controls.player
                    val builder = TrackParamsBuilder(params)
                    builder.clearOverridesOfType(3)
                    builder.ignoredTextSelectionFlags = -3
                    (player as f0_2).b0(TrackParams(builder))
                    controls.settingsPopup.dismiss()
                }
            }
            15 -> {
                val k = target as SettingViewHolder
                val b = k.controls
                // Position 0 shows the options adapter and position 1 shows the track adapter,
                // both in the same popup at the same anchor. Any other position closes the popup.
                val ref = k.settingPosition()
                val anchor = b.settingsAnchor
                if (ref == 0) {
                    b.showSettingsPopup(b.optionsAdapter, anchor)
                } else if (ref == 1) {
                    b.showSettingsPopup(b.trackAdapter, anchor)
                } else {
                    b.settingsPopup.dismiss()
                }
            }
            14 -> {
                val trackSelectionAdapter = target as TrackAdapter
                val controls = trackSelectionAdapter.controls
                if (controls.player != null && (controls.player as CommandPlayer).isCommandAvailable(29)) {
                    val params = (controls.player as f0_2).M()
                    val player = controls.player
                    val builder = TrackParamsBuilder(params)
                    // Clears type 1 overrides and re-enables type 1, then applies the result
                    // through b0. It also sets row 1's subtitle to the exo_track_selection_auto
                    // string, so the settings list shows the reset.
                    builder.clearOverridesOfType(1)
                    builder.enableTrackType(1)
                    (player as f0_2).b0(TrackParams(builder))
                    controls.settingsAdapter.subTexts[1] =
                        controls.resources.getString(R.string.exo_track_selection_auto)
                    controls.settingsPopup.dismiss()
                }
            }
            17 -> {
                val controlsAnimation = target as ControlsAnimationController
                // Every click reports an interaction first. Only the overflow show and hide ids
                // then start their animator, and other ids stop here.
                controlsAnimation.onControlsInteraction()
                val b = v.id
                if (b == R.id.exo_overflow_show) {
                    controlsAnimation.overflowShowAnimator.start()
                } else if (b == R.id.exo_overflow_hide) {
                    controlsAnimation.overflowHideAnimator.start()
                }
            }
            18 -> {
                (target as BriviRenFormatHintDialogFragment).run {
                    // An empty bundle is posted under this key before dismissing, so the parent's
                    // listener for the key runs before the dialog goes away.
                    android.support.v4.media.session.WorkspaceDialogs.setParentFragmentResult(Bundle(0), this, "create_workspace_photo_format_hint")
                    dismiss()
                }
            }
            19 -> {
                (target as OneShotAction).let { c ->
                    if (!c.fired) {
                        // fired is set before the action is invoked. This makes the action run at
                        // most once per OneShotAction, even if the view is clicked again during
                        // the action, and the object is spent even when action is null.
                        c.fired = true
                        c.action?.invoke()
                    }
                }
            }
            // ChatErrorOverlay retry. Every kind not matched above, including negatives, is
            // treated as a ChatReconnectCard.
            20 -> {
                (target as ChatErrorOverlay).onRetryClick?.invoke()
            }
            else -> {
                (target as ChatReconnectCard).onReconnectClick?.invoke()
            }
        }
    }
}
