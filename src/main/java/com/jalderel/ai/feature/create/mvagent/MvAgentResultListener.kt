/*
 * Carries results from picker sheets, authorization dialogs and the music picker into
 * MvAgentActivity. Fragment results are read from their Bundle, with callbackKind choosing how,
 * and each becomes one view model intent. Music picker results either hand a pending upload to the
 * handoff view model or, for a picked track, stop any running handoff, step the fast guide and
 * send MusicPicked. A result other than RESULT_OK dismisses the guide.
 */
package com.jalderel.ai.feature.create.mvagent

import android.app.Activity
import android.os.Bundle
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.fragment.app.FragmentResultListener
import com.jalderel.ai.feature.create.fast.guide.FastGuideDismissal
import com.jalderel.ai.feature.create.mvagent.character.CharacterPickerBottomSheet
import com.jalderel.ai.feature.create.mvagent.character.CharacterSlot
import com.jalderel.ai.spec.fast.guide.FastGuideRewardStepCode
import com.jalderel.ai.spec.fast.guide.FastGuideSpotlightStep
import com.jalderel.ai.ui.widgets.music.MusicPickerUtils

/** Handles fragment results and the music picker result for [MvAgentActivity]. */
internal class MvAgentResultListener(
    val activity: MvAgentActivity,
    val callbackKind: Int,
) : FragmentResultListener, ActivityResultCallback<ActivityResult> {

    override fun onFragmentResult(requestKey: String, result: Bundle) {
        when (callbackKind) {
            0 -> {
                // Both slots are read from the bundle; a missing string key gives null and a
                // missing custom flag gives false.
                val (slotA, slotB) = Pair(
                    CharacterSlot(
                        result.getString(CharacterPickerBottomSheet.ARG_ENTRY_A_PRESET_ID),
                        result.getString(CharacterPickerBottomSheet.ARG_ENTRY_A_URI),
                        result.getString(CharacterPickerBottomSheet.ARG_ENTRY_A_NAME),
                        result.getBoolean(CharacterPickerBottomSheet.ARG_ENTRY_A_CUSTOM),
                    ),
                    CharacterSlot(
                        result.getString(CharacterPickerBottomSheet.ARG_ENTRY_B_PRESET_ID),
                        result.getString(CharacterPickerBottomSheet.ARG_ENTRY_B_URI),
                        result.getString(CharacterPickerBottomSheet.ARG_ENTRY_B_NAME),
                        result.getBoolean(CharacterPickerBottomSheet.ARG_ENTRY_B_CUSTOM),
                    ),
                )
                activity.viewModel.send(
                    MvAgentUserIntent.ApplyCharacterSlots(
                        slotA,
                        slotB,
                    ),
                )
            }
            1 -> {
                activity.viewModel.send(MvAgentUserIntent.ApplyCustomModels(
                    result.getInt("image_model_id"),
                    result.getInt("video_model_id"),
                ))
            }
            2 -> {
                // A missing "confirmed" key reads as false, which dismisses the authorization.
                if (result.getBoolean("confirmed")) {
                    activity.viewModel.send(MvAgentUserIntent.ConfirmSeedanceAuthorization)
                } else {
                    activity.viewModel.send(MvAgentUserIntent.DismissSeedanceAuthorization)
                }
            }
            else -> {
                // Any other kind treats the "confirmed" flag the same way as kind 2.
                if (result.getBoolean("confirmed")) activity.viewModel.send(MvAgentUserIntent.ConfirmSeedanceAuthorization) else activity.viewModel.send(MvAgentUserIntent.DismissSeedanceAuthorization)
            }
        }
    }

    override fun onActivityResult(result: ActivityResult) {
        val resultCode = result.resultCode
        val completedIntent = result.data
        // RESULT_OK with no data, or with data holding neither an upload nor a track, does
        // nothing.
        if (resultCode == Activity.RESULT_OK && completedIntent != null) {
            val pendingUpload = MusicPickerUtils.parsePendingUpload(completedIntent)
            if (pendingUpload != null) {
                // A pending upload takes precedence, and returning here skips the track parsing
                // below.
                activity.handoffViewModel.setOperation(pendingUpload)
                return
            }
            val selected = MusicPickerUtils.parseMusicExtra(completedIntent)
            if (selected != null) {
                // Stops any running handoff before the newly picked track is applied.
                activity.handoffViewModel.cancelCurrent(true)
                val timestamps = MusicPickerUtils.parseTimeRangeExtra(completedIntent)
                // The guide passes through STEP_2_CONFIRM, requests the ADD_MUSIC reward, then
                // lands on STEP_3, where prompt entry is awaited.
                activity.fastGuideCoordinator.advanceTo(
                    FastGuideSpotlightStep.STEP_2_CONFIRM,
                )
                activity.fastGuideCoordinator.requestClaimReward(
                    stepCode = FastGuideRewardStepCode.ADD_MUSIC,
                    musicId = selected.id.toLongOrNull(),
                )
                activity.fastGuideCoordinator.advanceTo(
                    FastGuideSpotlightStep.STEP_3,
                )
                activity.viewModel.send(
                    MvAgentUserIntent.MusicPicked(selected, timestamps),
                )
                return
            }
        } else if (resultCode != Activity.RESULT_OK) {
            // Any result other than RESULT_OK, such as a cancelled picker, dismisses the fast
            // guide.
            activity.fastGuideCoordinator.store.dispatch(
                FastGuideDismissal.DISMISSED,
            )
        }
    }
}
