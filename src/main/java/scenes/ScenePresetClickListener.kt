package scenes

import android.view.View
import app.briviren.BriviRenScenePreset
import ui.adapters.SelectableItemAdapter

/**
 * A scene card's clicks: kind 0 (the card) hands [preset] to the adapter's selection callback,
 * kind 1 (the edit button) to its edit listener, which the button only shows when one is set.
 */
class ScenePresetClickListener(
    private val adapter: SelectableItemAdapter,
    private val preset: BriviRenScenePreset,
    private val kind: Int,
) : View.OnClickListener {
    @Suppress("UNCHECKED_CAST")
    override fun onClick(view: View) {
        when (kind) {
            0 -> (adapter.subtitlesOrOnSelect as (BriviRenScenePreset) -> Unit)(preset)
            else -> (adapter.iconsOrListener as ((BriviRenScenePreset) -> Unit)?)?.invoke(preset)
        }
    }
}
