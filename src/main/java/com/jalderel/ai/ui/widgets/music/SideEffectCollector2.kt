/*
 * Suspends while handing each store side effect to a SideEffectCollector for this fragment.
 */
package com.jalderel.ai.ui.widgets.music

internal suspend fun MusicPickerFragment.collectSideEffects() {
        MusicPickerFragment.pickerTags
        getStore().sideEffects.collect(SideEffectCollector(this))
    }
