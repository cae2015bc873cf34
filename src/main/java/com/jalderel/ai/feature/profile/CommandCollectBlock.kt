/*
 * Passes the store's commands to a ProfileCommandCollector only while the view is STARTED;
 * collection stops on stop and restarts on start.
 */
package com.jalderel.ai.feature.profile

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

internal suspend fun ProfileFragment.collectCommandsWhenStarted(uiText: ProfileUiText) {
    viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
        store.commands.collect(
            ProfileCommandCollector(
                uiText = uiText,
                fragment = this@collectCommandsWhenStarted,
            ),
        )
    }
}
