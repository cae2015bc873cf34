/*
 * Gives typed access to the create-home layout. inflate inflates fragment_create_home, finds each
 * view by id, and groups the music-video and photo karaoke composer views into nested bindings
 * before building the outer binding. The tab label and icon views, and the photo composer's slot
 * and scene views, are not constructor arguments. They are looked up by id when each binding is
 * initialised. Kotlin checks non-null parameters and properties, so a missing id fails at
 * construction rather than at use.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.jalderel.ai.R
import com.jalderel.ai.ui.widgets.prompt.FastPromptEditorView

/** View binding of fragment_create_home: the create tab's workspace header, mode list, chat panel and composers. */
class FragmentCreateHomeBinding(
    private val rootView: View,
    val workspaceRoot: View,
    val workspaceHeader: android.widget.FrameLayout,
    val btnWorkspaceBack: View,
    val tvWorkspaceTitle: TextView,
    val tvWorkspaceSubtitle: TextView,
    val tabChat: View,
    val tabGallery: View,
    val chatPanel: View,
    val taskGallery: View,
    val rvModes: RecyclerView,
    val composerContainer: android.widget.LinearLayout,
    val btnOnbeatGenerate: View,
    val mvComposer: MvComposerBinding,
    val photoComposer: PhotoComposerBinding,
    val musicPickerHost: ViewGroup,
) : ViewBinding {
    /**
     * rootView is the inflated layout itself, the v that inflate passes first.
     */
    override fun getRoot(): View = rootView
    /**
     * The search runs inside tabChat rather than the whole layout, so these ids only need to be
     * unique within each tab. Property initialisers run after the constructor parameters are set,
     * so tabChat already holds its view here.
     */
    val tvTabChat: TextView = tabChat.findViewById(R.id.tvTabChat)
    val ivTabChat: ImageView = tabChat.findViewById(R.id.ivTabChat)
    /**
     * The same scoped lookup, run inside the gallery tab view.
     */
    val tvTabGallery: TextView = tabGallery.findViewById(R.id.tvTabGallery)
    val ivTabGallery: ImageView = tabGallery.findViewById(R.id.ivTabGallery)

    /** The music-video composer: prompt editor, option chips and the send button. */
    class MvComposerBinding(
        val root: View,
        val etMvPrompt: FastPromptEditorView,
        val chipMusic: TextView,
        val chipAspect: TextView,
        val chipResolution: TextView,
        val chipAuto: TextView,
        val chipPublic: TextView,
        val chipWatermark: TextView,
        val switchWatermark: CompoundButton,
        val chipModel: TextView,
        val btnMvPlus: View,
        val mvSendWrap: View,
        val mvSendProgress: ProgressBar,
    )

    /** The photo karaoke composer: persona cards, two photo slots, scene and option chips. */
    class PhotoComposerBinding(
        val root: View,
        val personaSolo: PersonaBinding,
        val personaDuet: PersonaBinding,
        val personaPet: PersonaBinding,
        val chipPhotoMusic: TextView,
        val chipPhotoResolution: TextView,
        val switchSpotlight: CompoundButton,
        val chipPhotoPublic: TextView,
        val chipPhotoWatermark: TextView,
        val switchPhotoWatermark: CompoundButton,
        val btnPhotoSpecInfo: View,
        val btnAddImage: View,
        val btnAddImage1: View,
        val ivPhotoSlot0: ImageView,
        val ivPhotoSlot1: ImageView,
        val btnDeleteSlot0: View,
        val btnDeleteSlot1: View,
        val btnSwapPhotos: View,
        val btnSpotlightInfo: View,
        val btnScene: View,
        val photoSendWrap: View,
        val photoSendProgress: ProgressBar,
    ) {
        // These lookups start from the composer's root, which inflate sets to the view with id
        // photoComposer, so callers never supply these views.
        val slotPhoto0: View = root.findViewById(R.id.slotPhoto0)
        val slotPhoto1: View = root.findViewById(R.id.slotPhoto1)
        val photoSlotProgress0: ProgressBar = root.findViewById(R.id.photoSlotProgress0)
        val photoSlotProgress1: ProgressBar = root.findViewById(R.id.photoSlotProgress1)
        // The scene card, its empty state, preview image and name are found the same way, once,
        // when the binding is built.
        val sceneCard: View = root.findViewById(R.id.sceneCard)
        val sceneEmpty: View = root.findViewById(R.id.sceneEmpty)
        val ivScenePreview: ImageView = root.findViewById(R.id.ivScenePreview)
        val tvSceneName: TextView = root.findViewById(R.id.tvSceneName)
    }

    /** One persona card; its root is the clickable card. */
    class PersonaBinding(val root: View)

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentCreateHomeBinding {
            // Passing parent with attach false still lets the inflater give the root layout params
            // based on the parent, while keeping v as the returned view.
            val v = inflater.inflate(R.layout.fragment_create_home, parent, false)
            // Attaching here keeps v as the inflated root, whereas LayoutInflater with attach true
            // would return the parent. With a null parent, the safe call skips the add.
            if (attachToParent) parent?.addView(v)
            // The arguments follow MvComposerBinding's parameter order. Each findViewById result
            // is cast to its parameter's type, so a view of the wrong class throws a
            // ClassCastException here.
            val mv = MvComposerBinding(
                v.findViewById(R.id.mvComposer), v.findViewById(R.id.etMvPrompt), v.findViewById(R.id.chipMusic),
                v.findViewById(R.id.chipAspect), v.findViewById(R.id.chipResolution), v.findViewById(R.id.chipAuto),
                v.findViewById(R.id.chipPublic), v.findViewById(R.id.chipWatermark), v.findViewById(R.id.switchWatermark),
                v.findViewById(R.id.chipModel), v.findViewById(R.id.btnMvPlus), v.findViewById(R.id.mvSendWrap),
                v.findViewById(R.id.mvSendProgress),
            )
            // The persona cards are wrapped in PersonaBinding. The rest follow
            // PhotoComposerBinding's order, including the paired add-image, image and delete views
            // for slots 0 and 1.
            val photo = PhotoComposerBinding(
                v.findViewById(R.id.photoComposer), PersonaBinding(v.findViewById(R.id.personaSolo)),
                PersonaBinding(v.findViewById(R.id.personaDuet)), PersonaBinding(v.findViewById(R.id.personaPet)),
                v.findViewById(R.id.chipPhotoMusic), v.findViewById(R.id.chipPhotoResolution), v.findViewById(R.id.switchSpotlight),
                v.findViewById(R.id.chipPhotoPublic), v.findViewById(R.id.chipPhotoWatermark), v.findViewById(R.id.switchPhotoWatermark),
                v.findViewById(R.id.btnPhotoSpecInfo), v.findViewById(R.id.btnAddImage), v.findViewById(R.id.btnAddImage1),
                v.findViewById(R.id.ivPhotoSlot0), v.findViewById(R.id.ivPhotoSlot1), v.findViewById(R.id.btnDeleteSlot0),
                v.findViewById(R.id.btnDeleteSlot1), v.findViewById(R.id.btnSwapPhotos), v.findViewById(R.id.btnSpotlightInfo),
                v.findViewById(R.id.btnScene), v.findViewById(R.id.photoSendWrap), v.findViewById(R.id.photoSendProgress),
            )
            // This is built last so that both composer bindings already exist. rootView is v,
            // while workspaceRoot is a separate view found inside it.
            return FragmentCreateHomeBinding(
                v, v.findViewById(R.id.workspaceRoot), v.findViewById(R.id.workspaceHeader), v.findViewById(R.id.btnWorkspaceBack),
                v.findViewById(R.id.tvWorkspaceTitle), v.findViewById(R.id.tvWorkspaceSubtitle), v.findViewById(R.id.tabChat),
                v.findViewById(R.id.tabGallery), v.findViewById(R.id.chatPanel), v.findViewById(R.id.taskGallery),
                v.findViewById(R.id.rvModes), v.findViewById(R.id.composerContainer), v.findViewById(R.id.btnOnbeatGenerate),
                mv, photo, v.findViewById(R.id.musicPickerHost),
            )
        }
    }
}
