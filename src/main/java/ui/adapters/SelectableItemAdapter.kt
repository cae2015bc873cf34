/*
 * Shows a list of scene presets as cards in a RecyclerView, highlighting the card whose scene id
 * matches the stored selection. onCreateViewHolder inflates the card layout and builds its
 * binding, onBindViewHolder fills each card from its preset, and updateSelection swaps the stored
 * id and asks the two affected rows to rebind. The shared fields are typed loosely and cast on
 * every use, so items must hold ScenePreset objects and ownerOrSelectedId must be a String or
 * null.
 */
package ui.adapters

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import binding.ItemCreateSceneCardBinding
import com.jalderel.ai.R
import app.briviren.BriviRenScenePreset as ScenePreset
import scenes.ScenePresetClickListener
import app.briviren.SceneViewHolder

// kind 1: scene cards (the settings-list kind 0 is in SelectableItemAdapterLibrary)
class SelectableItemAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The only constructor sets this to 1, and every when below has just an else branch, so all
     * calls take the scene-card path whatever its value.
     */
    @JvmField
    val kind: Int

    @JvmField
    val items: Any

    /**
     * Holds the onSelect function given to the constructor.
     */
    @JvmField
    val subtitlesOrOnSelect: Any

    /**
     * Nullable edit listener; when it is null, onBindViewHolder hides the edit button on every
     * card.
     */
    @JvmField
    val iconsOrListener: Any?

    @JvmField
    var ownerOrSelectedId: Any? = null

    /**
     * Keeps the given list itself rather than a copy, so later changes to that list need notify
     * calls before the cards reflect them.
     */
    constructor(items: ArrayList<ScenePreset>, onSelect: Function1<ScenePreset, Unit>, listener: ((ScenePreset) -> Unit)?) : super() {
        kind = 1
        this.items = items
        subtitlesOrOnSelect = onSelect
        iconsOrListener = listener
    }

    /**
     * Counts the presets; the list is cast back from Any on each call.
     */
    override fun getItemCount(): Int {
        return when (kind) {
            else -> (items as ArrayList<*>).size
        }
    }

    override fun getItemId(position: Int): Long {
        return when (kind) {
            else -> super.getItemId(position)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (kind) {
            else -> {
                val sceneHolder = holder as SceneViewHolder
                val preset = (items as ArrayList<*>)[position] as ScenePreset
                val scene = preset.scene
                // Compares against the stored id as a nullable String, so while nothing is
                // selected only a scene whose id is null would count as selected.
                val selected = scene.sceneId == ownerOrSelectedId as String?
                val binding = sceneHolder.binding
                val sceneStroke = binding.sceneStroke
                val tvSceneName = binding.tvSceneName
                sceneStroke.setBackgroundResource(
                    if (selected) R.drawable.bg_create_workspace_scene_card_selected
                    else R.drawable.bg_create_workspace_scene_card
                )
                val btnEditScene = binding.btnEditScene
                val ivScene = binding.ivScene
                tvSceneName.setText(scene.sceneName)
                val custom = scene.customFlag
                // Custom scenes swap name and image for the placeholder: customFlag true gives
                // name GONE, placeholder VISIBLE, image GONE and edit button GONE.
                tvSceneName.setVisibility(if (custom) View.GONE else View.VISIBLE)
                val customPlaceholder = binding.customPlaceholder
                customPlaceholder.setVisibility(if (custom) View.VISIBLE else View.GONE)
                ivScene.setVisibility(if (!custom) View.VISIBLE else View.GONE)
                // The edit button appears only for non-custom scenes, and only when a listener was
                // supplied.
                btnEditScene.setVisibility(if (!custom && iconsOrListener != null) View.VISIBLE else View.GONE)
                if (!custom) {
                    val imageRes = preset.imageRes
                    // A null imageRes leaves whatever image the view already holds.
                    if (imageRes != null) {
                        ivScene.setImageResource(imageRes)
                    }
                }
                // Card and edit button get separate listener objects for the same adapter and
                // preset, told apart by the 0 and 1 passed in.
                binding.sceneCard.setOnClickListener(ScenePresetClickListener(this, preset, 0))
                btnEditScene.setOnClickListener(ScenePresetClickListener(this, preset, 1))
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when (kind) {
            else -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_create_scene_card, parent, false)
                // missingId tracks the id currently being looked up; each successful lookup moves
                // it to the next id, so a failure leaves it naming the view that was not found.
                var missingId = R.id.btn_edit_scene
                val btnEditScene = ViewBindings.findChildViewById<FrameLayout>(view, R.id.btn_edit_scene)
                if (btnEditScene != null) {
                    missingId = R.id.custom_placeholder
                    val customPlaceholder = ViewBindings.findChildViewById<LinearLayout>(view, R.id.custom_placeholder)
                    if (customPlaceholder != null) {
                        missingId = R.id.iv_scene
                        val ivScene = ViewBindings.findChildViewById<ImageView>(view, R.id.iv_scene)
                        if (ivScene != null) {
                            missingId = R.id.scene_card
                            val sceneCard = ViewBindings.findChildViewById<FrameLayout>(view, R.id.scene_card)
                            if (sceneCard != null) {
                                missingId = R.id.scene_stroke
                                val sceneStroke = ViewBindings.findChildViewById<View>(view, R.id.scene_stroke)
                                if (sceneStroke != null) {
                                    missingId = R.id.tv_scene_name
                                    val tvSceneName = ViewBindings.findChildViewById<TextView>(view, R.id.tv_scene_name)
                                    if (tvSceneName != null) {
                                        // All six child views were found, so the binding is built
                                        // around the root view, which must be a LinearLayout for
                                        // the cast to succeed.
                                        val binding = ItemCreateSceneCardBinding(
                                            view as LinearLayout, btnEditScene, customPlaceholder, ivScene,
                                            sceneCard, sceneStroke, tvSceneName, 7
                                        )
                                        return SceneViewHolder(binding)
                                    }
                                }
                            }
                        }
                    }
                }
                // Reached only when a lookup failed; for example, if iv_scene is absent, missingId
                // is still R.id.iv_scene and its resource name goes into the message.
                val resourceName = view.resources.getResourceName(missingId)
                throw NullPointerException("Missing required view with ID: " + resourceName)
            }
        }
    }

    /**
     * Stores the new id first, then finds the old and new positions by linear scan, taking the
     * first match, and notifies both rows, so the old card rebinds with the plain background and
     * the new one with the selected background.
     */
    fun updateSelection(sceneId: String?) {
        val previousId = ownerOrSelectedId as String?
        ownerOrSelectedId = sceneId
        val presets = items as ArrayList<*>
        var previousIndex = -1
        for (i in presets.indices) {
            if ((presets[i] as ScenePreset).scene.sceneId == previousId) {
                previousIndex = i
                break
            }
        }
        notifyItemChanged(previousIndex)
        // Same scan for the new id; when the old and new ids match the same row, that row is
        // notified twice.
        var newIndex = -1
        for (i in presets.indices) {
            if ((presets[i] as ScenePreset).scene.sceneId == sceneId) {
                newIndex = i
                break
            }
        }
        notifyItemChanged(newIndex)
    }

}
