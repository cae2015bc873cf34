/*
 * Dispatches view clicks to activity actions by a fixed integer code, with one listener instance
 * per code. Most branches do nothing while the activity is sending. The others toggle auto mode,
 * watermark, visibility and characters, switch Fast popovers or fullscreen, open the music picker
 * or finish the activity. Auto mode and public visibility are stored in preferences as the strings
 * "true" or "false".
 */
package com.jalderel.ai.feature.create.mvagent

import android.view.View
import com.jalderel.ai.spec.fast.guide.FastGuideSpotlightStep

/**
 * Click handling for the activity's views, chosen by [action].
 */
class MvAgentClickListener(
    private val activity: MvAgentActivity,
    private val action: Int,
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Code 0 turns auto mode off and any code outside 0 to 13 turns it on. Codes 7 and 9 both
        // forward to the download prompt button.
        when (action) {
            0 -> if (!activity.isSending) {
                activity.preferences().prefs.edit().putString("auto_agent", false.toString()).apply()
                activity.store().send(MvAgentUserIntent.ToggleAutoMode(false))
            }
            1 -> if (!activity.isSending) {
                activity.store().send(MvAgentUserIntent.ToggleRemoveWatermark)
            }
            2 -> {
                activity.hideChatOverlays()
                activity.fastGuideCoordinator.advanceTo(FastGuideSpotlightStep.STEP_2_SELECT)
                activity.store().send(MvAgentUserIntent.OpenMusicPicker)
            }
            3 -> activity.openFastFromIdle()
            // Fullscreen toggles only when the state allows it. Either direction also hides both
            // popovers and resyncs the chat overlay.
            4 -> if (!activity.isSending && (activity.store().state.value as MvAgentState).canToggleFullscreen()) {
                activity.fastFullscreen = !activity.fastFullscreen
                activity.fastServicePopoverVisible = false
                activity.fastModeSelectorVisible = false
                activity.syncChatOverlay()
            }
            5 -> {
                activity.hideChatOverlays()
                if (!activity.isSending) {
                    activity.openFastFromPrompt()
                }
            }
            6 -> activity.store().send(MvAgentUserIntent.ClearCharacters)
            7 -> activity.binding.btnDownloadPrompt.performClick()
            // A true result from hideChatOverlays consumes the click; only a false result finishes
            // the activity.
            8 -> if (!activity.hideChatOverlays()) {
                activity.finish()
            }
            9 -> activity.binding.btnDownloadPrompt.performClick()
            10 -> if (!activity.isSending) {
                // The service popover and the mode selector exclude each other: opening either one
                // clears the other before updateFastPopovers runs.
                activity.fastServicePopoverVisible = !activity.fastServicePopoverVisible
                activity.fastModeSelectorVisible = false
                activity.updateFastPopovers()
            }
            11 -> if (!activity.isSending) {
                activity.fastModeSelectorVisible = !activity.fastModeSelectorVisible
                activity.fastServicePopoverVisible = false
                activity.updateFastPopovers()
            }
            12 -> if (!activity.isSending) {
                // Visibility is persisted only when the state's persistVisibility flag is set;
                // SetPublic is sent either way.
                if ((activity.store().state.value as MvAgentState).persistVisibility) {
                    activity.preferences().prefs.edit().putString("public_visibility", true.toString()).apply()
                }
                activity.store().send(MvAgentUserIntent.SetPublic(true))
            }
            13 -> if (!activity.isSending) {
                if ((activity.store().state.value as MvAgentState).persistVisibility) {
                    activity.preferences().prefs.edit().putString("public_visibility", false.toString()).apply()
                }
                activity.store().send(MvAgentUserIntent.SetPublic(false))
            }
            else -> if (!activity.isSending) {
                activity.preferences().prefs.edit().putString("auto_agent", true.toString()).apply()
                activity.store().send(MvAgentUserIntent.ToggleAutoMode(true))
            }
        }
    }
}
