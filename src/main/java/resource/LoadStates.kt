package resource

import app.quadavik.ui.ClipSelectionState

/** A generation stage that has not started: no result yet. */
val IdleState: ClipSelectionState<Nothing> get() = ClipSelectionState.Empty

/** A generation stage that is running: still no result, which is all the stage views read. */
val LoadingState: ClipSelectionState<Nothing> get() = ClipSelectionState.Empty
