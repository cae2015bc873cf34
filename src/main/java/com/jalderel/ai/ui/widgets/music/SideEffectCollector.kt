/*
 * Turns store side effects into fragment actions: returning or skipping the picker, showing
 * toasts, and navigating to pricing. Effects that match no branch are ignored.
 */
package com.jalderel.ai.ui.widgets.music

import android.widget.Toast
import com.jalderel.ai.R
import com.jalderel.ai.mvi.SideEffect
import com.jalderel.ai.spec.route.Route
import kotlinx.coroutines.flow.FlowCollector
import navigation.NavigatorHolder as AppNavigator

internal class SideEffectCollector(
    private val fragment: MusicPickerFragment,
) : FlowCollector<SideEffect> {
    override suspend fun emit(value: SideEffect) {
        when (value) {
            is MusicPickerSideEffect.MusicSelected -> {
                // The cast throws if the provided value is not a UsedTracksStore.
                val usedTracks = fragment.platformMapLazy.value as UsedTracksStore
                val musicId = value.music.id
                // Records when the track was last used
                synchronized(usedTracks) {
                    // Load, update, trim and save run under one lock on the store, so writers
                    // holding the same lock cannot lose each other's entries; blank ids are not
                    // recorded but are still returned.
                    if (!musicId.isBlank()) {
                        val usage = usedTracks.load()
                        usage[musicId] = System.currentTimeMillis()
                        usedTracks.trimMap(usage)
                        usedTracks.save(usage)
                    }
                }
                fragment.returnSelectedMusic(value.music, value.timeRange)
            }

            is MusicPickerSideEffect.Skipped -> fragment.finishPicker()

            is MusicPickerSideEffect.ShowError -> {
                Toast.makeText(fragment.requireContext(), value.message, Toast.LENGTH_SHORT).show()
            }

            MusicPickerSideEffect.ShowPremium -> {
                (fragment.platformLazy.value as AppNavigator)
                    .navigate(fragment.requireContext(), Route.PricingUltimate)
            }

            is MusicPickerSideEffect.ShowDurationLimit -> {
                // The limit is formatted into the resource string, so a maximumSeconds of 30 fills
                // its placeholder with 30.
                Toast.makeText(
                    fragment.requireContext(),
                    fragment.getString(R.string.music_panel_duration_limit, value.maximumSeconds),
                    Toast.LENGTH_SHORT,
                ).show()
            }
        }
    }
}
