package updates

import com.jalderel.ai.feature.create.workspace.BriviRenUiState
import com.jalderel.ai.feature.create.workspace.CreateMode
import com.jalderel.ai.feature.create.workspace.CreateWorkspaceState
import com.jalderel.ai.feature.create.workspace.PhotoPersona

/** State changes the create workspace reducer shares between intents. */
object StateUpdates {
    /** Switches the active mode; any open add menu belongs to the old mode and is closed. */
    fun withMode(state: CreateWorkspaceState, mode: CreateMode): CreateWorkspaceState =
        state.copy(activeMode = mode, briviRen = state.briviRen.copy(addMenu = com.jalderel.ai.feature.create.workspace.AddMenuKind.NONE))

    /**
     * A duet takes two photos, solo and pet one: the slots are resized and the photos that still
     * fit are kept. Scenes belong to a persona, so a changed persona drops the chosen scene.
     */
    fun withPersona(photo: BriviRenUiState, persona: PhotoPersona): BriviRenUiState {
        val slots = if (persona == PhotoPersona.DUET) 2 else 1
        val changed = persona != photo.persona
        return photo.copy(
            persona = persona,
            images = List(slots) { photo.images.getOrNull(it) },
            scene = if (changed) null else photo.scene,
            selectedSceneId = if (changed) null else photo.selectedSceneId,
        )
    }
}
