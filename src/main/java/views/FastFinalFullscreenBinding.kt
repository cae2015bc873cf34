package views

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding

/**
 * One holder for several screens' view bindings, picked by the constructor used. Kind 4 is the
 * MV music-analysis stage: its scroll root, the dynamic and production blocks, the genre tags
 * container, the pacing and segment lists, the pacing section, and the vocal-character (energy
 * arc) and BPM (tempo) texts. Kind 2 is the fast final preview's fullscreen player: close,
 * controls, mute, play, player view, root, seek bar and time text. Other screens add their own
 * constructor shapes.
 */
class FastFinalFullscreenBinding private constructor(val kind: Int) : ViewBinding {
    private lateinit var rootView: View
    lateinit var blockDynamic: LinearLayout
    lateinit var blockProduction: LinearLayout
    lateinit var genreContainer: LinearLayout
    lateinit var rvPacing: RecyclerView
    lateinit var rvSegments: RecyclerView
    lateinit var sectionPacing: LinearLayout
    lateinit var tvVocalCharacter: TextView
    lateinit var tvBpm: TextView
    lateinit var closeButton: View
    lateinit var controls: View
    lateinit var muteButton: View
    lateinit var playButton: View
    lateinit var playerView: View
    lateinit var rootLayout: View
    lateinit var seekBar: View
    lateinit var timeText: View

    constructor(
        root: NestedScrollView,
        blockDynamic: LinearLayout,
        blockProduction: LinearLayout,
        llGenreTags: LinearLayout,
        rvPacing: RecyclerView,
        rvSegments: RecyclerView,
        sectionPacing: LinearLayout,
        tvEnergyArcBody: TextView,
        tvTempoBody: TextView,
        kind: Int,
    ) : this(kind) {
        this.rootView = root
        this.blockDynamic = blockDynamic
        this.blockProduction = blockProduction
        this.genreContainer = llGenreTags
        this.rvPacing = rvPacing
        this.rvSegments = rvSegments
        this.sectionPacing = sectionPacing
        this.tvVocalCharacter = tvEnergyArcBody
        this.tvBpm = tvTempoBody
    }

    constructor(
        root: View,
        closeButton: View,
        controls: View,
        muteButton: View,
        playButton: View,
        playerView: View,
        rootLayout: View,
        seekBar: View,
        timeText: View,
        kind: Int,
    ) : this(kind) {
        this.rootView = root
        this.closeButton = closeButton
        this.controls = controls
        this.muteButton = muteButton
        this.playButton = playButton
        this.playerView = playerView
        this.rootLayout = rootLayout
        this.seekBar = seekBar
        this.timeText = timeText
    }

    lateinit var cancelButton: View
    lateinit var continueButton: View
    lateinit var primaryButton: TextView
    lateinit var footerDual: View
    lateinit var rvAssets: RecyclerView
    lateinit var stateEmpty: View
    lateinit var stateLoggedOut: View

    /** Kind 3: the photo karaoke my-assets dialog. */
    constructor(
        root: FrameLayout,
        cancelButton: TextView,
        closeButton: ImageView,
        continueButton: TextView,
        primaryButton: TextView,
        footerDual: LinearLayout,
        rvAssets: RecyclerView,
        stateEmpty: LinearLayout,
        stateLoggedOut: LinearLayout,
        kind: Int,
    ) : this(kind) {
        this.rootView = root
        this.cancelButton = cancelButton
        this.closeButton = closeButton
        this.continueButton = continueButton
        this.primaryButton = primaryButton
        this.footerDual = footerDual
        this.rvAssets = rvAssets
        this.stateEmpty = stateEmpty
        this.stateLoggedOut = stateLoggedOut
    }

    override fun getRoot(): View = rootView
}
