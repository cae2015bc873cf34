/*
 * Finds every view of the photo karaoke task screen from a single root view, each in its own
 * property initialiser as the binding is constructed. A missing or mistyped id therefore fails at
 * construction. The solo and duet material cards are wrapped in PhotoKaraokeMaterialInfoBinding,
 * which looks up its four rows inside its own card. inflate builds the layout without a parent and
 * hands the root to the constructor.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.media3.ui.PlayerView
import androidx.viewbinding.ViewBinding
import com.jalderel.ai.R

/** View binding of activity_photo_karaoke_task: header, material card, progress, result and player sheet. */
class PhotoKaraokeTaskBinding(private val rootView: View) : ViewBinding {
    /**
     * The initialisers run top to bottom once rootView is set, so each findViewById here executes
     * exactly once per binding.
     */
    val btnBack: View = rootView.findViewById(R.id.btnBack)
    val tvTitle: TextView = rootView.findViewById(R.id.tvTitle)
    val tvMusicInfo: TextView = rootView.findViewById(R.id.tvMusicInfo)
    val layoutSoloMaterial: View = rootView.findViewById(R.id.layoutSoloMaterial)
    val layoutDuetMaterial: View = rootView.findViewById(R.id.layoutDuetMaterial)
    /**
     * Each nested binding searches only inside its own card, so the solo and duet cards can reuse
     * the same row ids, such as tvDuration, without clashing.
     */
    val soloMaterialInfo = PhotoKaraokeMaterialInfoBinding(rootView.findViewById(R.id.soloMaterialInfo))
    val duetMaterialInfo = PhotoKaraokeMaterialInfoBinding(rootView.findViewById(R.id.duetMaterialInfo))
    val tvPrompt: TextView = rootView.findViewById(R.id.tvPrompt)
    val tvDuetPrompt: TextView = rootView.findViewById(R.id.tvDuetPrompt)
    val ivCover: ImageView = rootView.findViewById(R.id.ivCover)
    val ivDuetP1: ImageView = rootView.findViewById(R.id.ivDuetP1)
    val ivDuetP2: ImageView = rootView.findViewById(R.id.ivDuetP2)
    val layoutWaiting: View = rootView.findViewById(R.id.layoutWaiting)
    val ivProgressLoading: ImageView = rootView.findViewById(R.id.ivProgressLoading)
    val layoutProgress: View = rootView.findViewById(R.id.layoutProgress)
    val tvStageName: TextView = rootView.findViewById(R.id.tvStageName)
    val ivStageSpinner: ImageView = rootView.findViewById(R.id.ivStageSpinner)
    /**
     * Step icons and step labels are separate properties paired by number, 1 to 4.
     */
    val ivStep1: ImageView = rootView.findViewById(R.id.ivStep1)
    val ivStep2: ImageView = rootView.findViewById(R.id.ivStep2)
    val ivStep3: ImageView = rootView.findViewById(R.id.ivStep3)
    val ivStep4: ImageView = rootView.findViewById(R.id.ivStep4)
    val tvStep1: TextView = rootView.findViewById(R.id.tvStep1)
    val tvStep2: TextView = rootView.findViewById(R.id.tvStep2)
    val tvStep3: TextView = rootView.findViewById(R.id.tvStep3)
    val tvStep4: TextView = rootView.findViewById(R.id.tvStep4)
    val tvSourceProgress: TextView = rootView.findViewById(R.id.tvSourceProgress)
    val tvLipSyncProgress: TextView = rootView.findViewById(R.id.tvLipSyncProgress)
    val tvStatusTitle: TextView = rootView.findViewById(R.id.tvStatusTitle)
    val tvStatusDescription: TextView = rootView.findViewById(R.id.tvStatusDescription)
    val layoutPreviewEmpty: View = rootView.findViewById(R.id.layoutPreviewEmpty)
    val ivPreviewSpinner: ImageView = rootView.findViewById(R.id.ivPreviewSpinner)
    val layoutPreviewResult: View = rootView.findViewById(R.id.layoutPreviewResult)
    val ivPreviewStill: ImageView = rootView.findViewById(R.id.ivPreviewStill)
    val btnPlay: View = rootView.findViewById(R.id.btnPlay)
    val tvReady: TextView = rootView.findViewById(R.id.tvReady)
    val layoutReadyActions: View = rootView.findViewById(R.id.layoutReadyActions)
    val btnPrimaryAction: View = rootView.findViewById(R.id.btnPrimaryAction)
    val btnSecondaryAction: View = rootView.findViewById(R.id.btnSecondaryAction)
    val btnRetry: View = rootView.findViewById(R.id.btnRetry)
    val playerSheet: View = rootView.findViewById(R.id.playerSheet)
    val playerView: PlayerView = rootView.findViewById(R.id.playerView)
    val btnCloseSheet: View = rootView.findViewById(R.id.btnCloseSheet)

    override fun getRoot(): View = rootView

    companion object {
        /**
         * The layout is inflated with a null parent and no attach, so its root gets no
         * parent-based layout params. The constructor then performs all the lookups.
         */
        fun inflate(inflater: LayoutInflater): PhotoKaraokeTaskBinding =
            PhotoKaraokeTaskBinding(inflater.inflate(R.layout.activity_photo_karaoke_task, null, false))
    }
}

/** The four rows of a material card (duration, scene, resolution, aspect ratio). */
class PhotoKaraokeMaterialInfoBinding(private val rootView: View) : ViewBinding {
    /**
     * These lookups run while the outer binding is being built, because both cards are created in
     * its initialisers. A card layout that lacks one of these ids fails at that point.
     */
    val tvDuration: TextView = rootView.findViewById(R.id.tvDuration)
    val tvScene: TextView = rootView.findViewById(R.id.tvScene)
    val tvResolution: TextView = rootView.findViewById(R.id.tvResolution)
    val tvAspectRatio: TextView = rootView.findViewById(R.id.tvAspectRatio)

    /**
     * Returns this card's own root, not the screen's root.
     */
    override fun getRoot(): View = rootView
}
