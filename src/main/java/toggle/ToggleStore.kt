package toggle

import kotlinx.coroutines.flow.MutableStateFlow

/** A shared on/off flag: the onbeat template previews' mute, on (muted) at first. */
class ToggleStore {
    val enabled = MutableStateFlow(true)
}
