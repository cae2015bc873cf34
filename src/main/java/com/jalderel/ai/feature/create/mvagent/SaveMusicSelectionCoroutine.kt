/*
 * Saves a catalog track through the coordinator's music selection service and ignores ordinary
 * failures.
 */
package com.jalderel.ai.feature.create.mvagent

import com.jalderel.ai.spec.fast.music.FastMusicTrack
import java.util.concurrent.CancellationException

internal suspend fun saveMusicSelection(
    coordinator: MvAgentCreateCoordinator,
    track: FastMusicTrack,
) {
    try {
        coordinator.musicSelectionService.saveCatalogSelection(track)
    } catch (e: CancellationException) {
        // Cancellation is rethrown so the coroutine can still be cancelled instead of the catch
        // below swallowing it.
        throw e
    } catch (e: Exception) {
        // Failures while saving the selection are ignored.
    }
}
