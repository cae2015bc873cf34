/*
 * Renders one music track in the fast workspace. `bindTrack` pushes a model and its UI state into
 * the segment timeline, waveform, header labels, audio-detail rows, summary card and lyric list.
 * String keys decide whether work is redone: `lastStateKey` for waveform samples, the summary's
 * `contentKey` for cover content and the lyric view's `lyricsKey` for lyric rows. Those parts are
 * rebuilt only when their inputs change, while time, duration and playing state are pushed on
 * every bind. `setDanceWorkspace` switches to a denser layout, and the first time it is enabled it
 * moves the summary's playback overlay into the card beside a zoom row that drives `setDanceZoom`.
 * `setInteractionEnabled` stores a flag that later binds also read.
 */
package com.jalderel.ai.feature.create.fast.workspace

import accessibility.AccessibilityHelper
import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.TouchDelegate
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import app.binding.FastMusicTrackBinding
import com.jalderel.ai.R
import com.jalderel.ai.spec.fast.music.MusicAnalysisFunctions
import com.jalderel.ai.spec.fast.music.MusicTempoProvenance
import com.jalderel.ai.ui.widgets.music.MusicTrackContentState
import com.jalderel.ai.ui.widgets.music.MusicTrackUiState
import com.jalderel.ai.ui.widgets.music.MusicTempoProvenanceKind
import com.jalderel.ai.ui.widgets.music.MusicAnalysisStatus
import com.jalderel.ai.ui.widgets.music.PlaybackStatus
import duration.resolveDurationSeconds
import kotlin.math.roundToInt
import ui.TextViewUtils
import waveform.InteractionMode
import waveform.WaveformLoadState

class FastMusicTrackSectionView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
    /**
     * Inflated with attachToParent true, so the layout's views become children of this
     * ConstraintLayout and are reached only through `binding`.
     */
    private val binding = FastMusicTrackBinding.inflate(LayoutInflater.from(context), this, true)
    /**
     * Read by `bindTrack` when deciding whether the timeline is playable. A change made through
     * `setInteractionEnabled` therefore also holds for every later bind.
     */
    private var interactionEnabled = true
    /**
     * The state from the most recent bind, reset to a default instance when the model is null.
     * `setInteractionEnabled` reads `hasSourceUrl` from it.
     */
    private var trackState = MusicTrackUiState()
    /**
     * Kept in the range 1 to 4 by `setDanceZoom`; the buttons and seek bar move it in steps of
     * 0.5.
     */
    private var danceZoom = 1f
    /**
     * Stays null until the dance workspace is first enabled, so every use goes through a safe
     * call.
     */
    private var zoomSeekBar: SeekBar? = null
    /**
     * Guards the one-time move of the playback overlay and the creation of the zoom row.
     */
    private var zoomControlsAdded = false
    var onPlayPause: (() -> Unit)? = null
    var onSegmentSelected: ((Int) -> Unit)? = null
    internal var onFeedback: ((FastWorkspaceContentIdentity, Boolean) -> Unit)? = null
    /**
     * Null means the next bind treats the waveform as changed and re-applies it whatever the state
     * holds.
     */
    private var lastStateKey: String? = null

    init {
        clipChildren = false
        clipToPadding = false
        // The container itself is not announced by accessibility services; its child views carry
        // the accessible content.
        importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO
        binding.waveform.interactionMode = InteractionMode.PASSIVE_PROGRESS
        // Both listeners forward through nullable properties, so callers can assign or replace the
        // callbacks at any time after construction.
        binding.summary.onPlayPause = { onPlayPause?.invoke() }
        binding.timeline.onSegmentSelected = { onSegmentSelected?.invoke(it) }
        // If the card already has a valid layout, the delegate rect is computed at once. Otherwise
        // a listener computes it after layout. The listener stays registered, so each later
        // relayout of the card recomputes the rect from the timeline's current bounds.
        if (binding.card.isLaidOut && !binding.card.isLayoutRequested) {
            updateTouchTarget()
        } else {
            binding.card.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
                updateTouchTarget()
            }
        }
    }

    /**
     * A null model hides the whole section and resets `trackState` and `lastStateKey`. Otherwise
     * every child is rebuilt from `model` and `state`, and the keyed parts below skip work when
     * their inputs are unchanged.
     */
    fun bindTrack(model: FastWorkspaceMusicUiModel?, state: MusicTrackUiState) {
        visibility = if (model == null) View.GONE else View.VISIBLE
        if (model == null) {
            // Clearing the key forces the waveform to be re-applied when a model comes back, even
            // if the new state has the same generation.
            lastStateKey = null
            trackState = MusicTrackUiState()
            return
        }
        val trackTitle = model.summaryTitle
        val trackSubtitle = model.summarySubtitle
        val sections = model.sectionCount
        val track = model.binding
        val analysis = track.analysis
        trackState = state
        // Null when no duration can be resolved. The timeline then gets 0.0, the waveform gets 0f,
        // and both duration labels are hidden.
        val d = resolveDurationSeconds(model, state)
        val contentState = state.contentState
        val time = state.currentTimeSeconds
        // Playback needs both the interaction flag and a source URL; this decides whether the
        // timeline accepts touches.
        val isPlayable = interactionEnabled && state.hasSourceUrl

        binding.timeline.segments.clear()
        // Segments are sorted by start time before being handed to the timeline. A missing
        // analysis leaves the timeline empty.
        binding.timeline.segments.addAll((analysis?.segments ?: emptyList()).sortedBy { it.startSeconds })
        binding.timeline.durationSeconds = d ?: 0.0
        // A negative playback time is clamped to 0 so the playhead never sits before the start.
        binding.timeline.playbackSeconds = time.coerceAtLeast(0.0)
        // The timeline accepts touches only when playable, non-empty and of positive length. For
        // example, a null duration gives 0.0, so the timeline is not interactive even if it has
        // segments.
        binding.timeline.setInteractionEnabled(isPlayable)
        // Accessibility actions are refreshed after `interactive` changes, so the actions offered
        // match the timeline's current clickability.
        binding.timeline.invalidate()
        
        // Built from generation, load state, sample count and the list's hash, for example
        // "3:LOADED:200:<hash>". A new generation or different samples both count as a change.
        val stateKey = listOf(state.generation, state.waveformState.name, state.waveform.size, state.waveform.hashCode()).joinToString(":")
        val stateChanged = stateKey != lastStateKey
        lastStateKey = stateKey

        // Waveform data is applied only on a key change, so the frequent binds that only move the
        // playhead do not reset or re-upload samples.
        if (stateChanged) {
            when (state.waveformState) {
                MusicTempoProvenanceKind.NONE, MusicTempoProvenanceKind.FAILED_EMPTY_SHELL -> {
                    // ABSENT and EMPTY both show an empty waveform. The check skips the invalidate
                    // and the frame-callback update when the view is already empty.
                    if (binding.waveform.waveformState != WaveformLoadState.EMPTY || binding.waveform.samples.isNotEmpty()) {
                        binding.waveform.waveformState = WaveformLoadState.EMPTY
                        binding.waveform.samples = emptyList()
                        binding.waveform.invalidate()
                        binding.waveform.updateFrameCallback()
                    }
                }
                MusicTempoProvenanceKind.READY -> {
                    binding.waveform.setWaveform(state.waveform)
                }
                else -> {
                    // Entering LOADING drops any old samples so a stale waveform is not drawn
                    // under the loading state.
                    if (binding.waveform.waveformState != WaveformLoadState.LOADING) {
                        binding.waveform.waveformState = WaveformLoadState.LOADING
                        binding.waveform.samples = emptyList()
                        binding.waveform.invalidate()
                        binding.waveform.updateFrameCallback()
                    }
                }
            }
        }
        
        // Duration, playhead and playing flag are set on every bind, independent of the state key.
        binding.waveform.setFullDurationSec(d?.toFloat() ?: 0f)
        binding.waveform.currentTimeSec = time.toFloat()
        binding.waveform.playing = state.playbackState == PlaybackStatus.PLAYING
        // Tempo is shown only when it is finite and positive, with the string chosen by its
        // provenance. It is rounded to a whole number, so 127.6 is shown as 128. With no analysis
        // or no valid tempo the text is null, and the title is hidden.
        binding.title.text = analysis?.let { a ->
            a.tempoBpm?.takeIf { it.isFinite() && it > 0.0 }?.let { bpm ->
                context.getString(when (a.tempoBpmProvenance) {
                    MusicTempoProvenance.MODEL_REPORTED -> R.string.fast_workspace_music_bpm
                    MusicTempoProvenance.ESTIMATED -> R.string.fast_workspace_music_bpm_estimated
                    MusicTempoProvenance.UNKNOWN -> R.string.fast_workspace_music_bpm_unverified
                }, bpm.roundToInt())
            }
        }
        binding.title.visibility = if (binding.title.text.isNullOrBlank()) View.GONE else View.VISIBLE
        binding.status.text = binding.status.context.getString(R.string.fast_workspace_music_sections_fmt, sections)
        binding.status.visibility = if (sections > 0) View.VISIBLE else View.GONE
        // Formats minutes and seconds from whole seconds. For example, 125.7 becomes 125, which is
        // shown as 2 and 5, and 3700 becomes 61 and 40 because minutes are not split into hours. A
        // negative duration is clamped to 0.
        binding.duration.text = d?.let { sec ->
            val safeSeconds = maxOf(0.0, sec)
            val sInt = safeSeconds.toLong()
            context.getString(R.string.fast_workspace_music_time_format, sInt / 60, sInt % 60)
        }
        binding.duration.visibility = if (d != null) View.VISIBLE else View.GONE

        // Takes the first available of compact energy shape, deep-analysis energy arc, non-blank
        // subtitle and non-blank title.
        val direction = listOfNotNull(
            analysis?.compactEnergyShape,
            analysis?.deepAnalysisOverallEnergyArc,
            trackSubtitle.takeIf { it.isNotBlank() },
            trackTitle.takeIf { it.isNotBlank() }
        ).firstOrNull()
        // Only MasterOnly and SourceAvailable show the direction text, falling back to a generic
        // string when none was found. The other content states show a status message instead.
        binding.audioDetails.binding.energy.text = when (contentState) {
            MusicAnalysisStatus.NONE, MusicAnalysisStatus.EMPTY -> binding.audioDetails.context.getString(R.string.fast_workspace_empty)
            MusicAnalysisStatus.LOADING -> binding.audioDetails.context.getString(R.string.fast_workspace_music_analysis_pending)
            MusicAnalysisStatus.FAILED_WITHOUT_DURABLE_DATA -> binding.audioDetails.context.getString(R.string.fast_workspace_music_analysis_failed)
            MusicAnalysisStatus.ANALYSIS_ONLY_NO_SOURCE, MusicAnalysisStatus.READY, MusicAnalysisStatus.SOURCE_ONLY -> direction ?: binding.audioDetails.context.getString(R.string.fast_workspace_music_direction)
        }
            
        binding.audioDetails.binding.mood.text = analysis?.compactMood ?: binding.audioDetails.context.getString(R.string.fast_workspace_music_unavailable)
        // Shows the count of beat times. A null or empty list shows the unavailable text.
        binding.audioDetails.binding.beat.text = analysis?.beatTimes?.size?.takeIf { it > 0 }?.let { binding.audioDetails.context.getString(R.string.fast_workspace_music_beat_markers, it) } ?: binding.audioDetails.context.getString(R.string.fast_workspace_music_unavailable)
        // An empty genre list joins to an empty string, which is blank and so falls through to the
        // unavailable text.
        binding.audioDetails.binding.genre.text = analysis?.genres?.joinToString(", ")?.takeIf { it.isNotBlank() } ?: binding.audioDetails.context.getString(R.string.fast_workspace_music_unavailable)
        // Picks the first segment that starts after zero, so an intro at 0.0 is skipped. For
        // example, segments at 0, 12.4 and 40 give the one at 12.4, formatted as 0 and 12 with its
        // label, or its id when the label is blank.
        binding.audioDetails.binding.cutPoint.text = (analysis?.segments ?: emptyList()).sortedBy { it.startSeconds }.firstOrNull { it.startSeconds > 0.0 }?.let {
            val label = it.label?.takeIf { l -> l.isNotBlank() } ?: it.id
            val sInt = maxOf(0.0, it.startSeconds).toLong()
            binding.audioDetails.context.getString(R.string.fast_workspace_music_cut_point_value, binding.audioDetails.context.getString(R.string.fast_workspace_music_time_format, sInt / 60, sInt % 60), label)
        } ?: binding.audioDetails.context.getString(R.string.fast_workspace_music_unavailable)
        
        val summary = binding.summary
        val summaryViews = summary.binding
        // The summary receives model, state and interaction flag before `refreshControls` runs
        // further down, so the controls reflect this bind.
        summary.trackDetails = model
        summary.playerState = state
        summary.interactionEnabled = interactionEnabled
        val source = track.music
        // Joins cover URL, source title, track title and subtitle with "|". Any difference resets
        // `contentShown` to false for the new content.
        val contentKey = listOf(source?.coverUrl ?: "", source?.title ?: "", trackTitle, trackSubtitle).joinToString("|")
        if (summary.contentKey != contentKey) {
            summary.contentKey = contentKey
            summary.contentShown = false
        }
        // A non-blank source title selects the source-track label; otherwise the creative-read
        // label is used.
        summaryViews.sourceLabel.text = summary.context.getString(
            if (!source?.title.isNullOrBlank()) R.string.fast_workspace_music_source_track
            else R.string.fast_workspace_music_creative_read
        )
        summaryViews.title.text = trackTitle
        summaryViews.subtitle.text = trackSubtitle
        summary.updateCover(source?.coverUrl)
        summary.refreshExpandControls()
        summaryViews.caption.text = model.bpmLabel
        summaryViews.caption.visibility = if (summaryViews.caption.text.isNullOrBlank()) View.GONE else View.VISIBLE
        summaryViews.sections.text = summaryViews.sections.context.getString(R.string.fast_workspace_music_sections_fmt, sections)
        summaryViews.sections.visibility = if (sections > 0) View.VISIBLE else View.GONE
        // The summary formats its duration through its own `formatDuration`, not the
        // minutes-and-seconds format used for the header label above.
        summaryViews.duration.text = d?.let { summary.formatTime(it) }
        summaryViews.duration.visibility = if (d != null) View.VISIBLE else View.GONE
        summary.updatePlaybackControls(d)
        // Null for SourceAvailable, which hides the status line. Every other content state shows a
        // message.
        val sourceStatus = when (contentState) {
            MusicAnalysisStatus.NONE, MusicAnalysisStatus.EMPTY -> summary.context.getString(R.string.fast_workspace_empty)
            MusicAnalysisStatus.LOADING -> summary.context.getString(R.string.fast_workspace_music_analysis_pending)
            MusicAnalysisStatus.FAILED_WITHOUT_DURABLE_DATA -> summary.context.getString(R.string.fast_workspace_music_analysis_failed)
            MusicAnalysisStatus.ANALYSIS_ONLY_NO_SOURCE -> summary.context.getString(R.string.fast_workspace_music_no_source)
            MusicAnalysisStatus.READY, MusicAnalysisStatus.SOURCE_ONLY -> null
        }
        summaryViews.sourceStatus.text = sourceStatus
        summaryViews.sourceStatus.visibility = if (sourceStatus != null) View.VISIBLE else View.GONE
        val structure = (analysis?.segments ?: emptyList()).sortedBy { it.startSeconds }
        // Shown only when the summary has not hidden the row and the analysis has at least one
        // segment.
        summaryViews.structureRow.visibility = if (!summary.danceWorkspace && structure.isNotEmpty()) View.VISIBLE else View.GONE
        if (structure.isNotEmpty()) {
            // Uses the same start-sorted order the timeline gets. When no segment is active, the
            // label falls back to the section count.
            val activeIndex = MusicAnalysisFunctions.activeSegmentIndex(structure, state.currentTimeSeconds, d ?: 0.0)
            val active = activeIndex?.let { structure[it] }
            summaryViews.structureLabel.text = if (active != null) {
                active.label?.takeIf { it.isNotBlank() } ?: active.id
            } else {
                summary.context.getString(R.string.fast_workspace_music_sections_fmt, structure.size)
            }
        }

        val lyricsView = binding.lyrics
        val lyricsViews = lyricsView.binding
        val lyrics = analysis?.lyrics ?: emptyList()
        // Built from each line's timestamp label plus its text. The rows are torn down and rebuilt
        // only when this key changes.
        val lyricsKey = lyrics.joinToString("|") { line -> MusicAnalysisFunctions.lyricTimestampLabel(line) + line.text }
        if (lyricsView.lyrics != lyricsKey) {
            lyricsView.lyrics = lyricsKey
            (lyricsViews.e as LinearLayout).removeAllViews()
            // Exactly one of the scroller and the empty placeholder is visible, depending on
            // whether there are lyrics.
            (lyricsViews.i as NestedScrollView).visibility = if (lyrics.isNotEmpty()) View.VISIBLE else View.GONE
            (lyricsViews.d as TextView).visibility = if (lyrics.isEmpty()) View.VISIBLE else View.GONE
            if (lyrics.isNotEmpty()) {
                for (line in lyrics) {
                    val timestamp = MusicAnalysisFunctions.lyricTimestampLabel(line)
                    val lineText = lyricsView.context.getString(R.string.fast_workspace_music_lyric_line, timestamp, line.text)
                    // Timestamp prefix is drawn dimmer than the lyric text
                    val styled = SpannableString(lineText)
                    // The span covers the first timestamp.length characters, so it dims just the
                    // timestamp as long as the lyric-line format puts the timestamp first.
                    styled.setSpan(
                        ForegroundColorSpan(ContextCompat.getColor(lyricsView.context, R.color.fast_white_32)),
                        0,
                        timestamp.length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    val lineView = TextView(lyricsView.context)
                    lineView.text = styled
                    lineView.setTextAppearance(R.style.TextAppearance_Jalderel_Fast_Regular)
                    // Set after the text appearance so this colour wins over the style's colour;
                    // the span still colours the timestamp part.
                    lineView.setTextColor(ContextCompat.getColor(lineView.context, R.color.fast_white_72))
                    lineView.includeFontPadding = false
                    // Size and line height are set in pixels from dimensions after the appearance,
                    // overriding whatever the style sets.
                    lineView.setTextSize(TypedValue.COMPLEX_UNIT_PX, lineView.resources.getDimension(R.dimen.fast_text_caption_2_size))
                    TextViewUtils.setLineHeightPx(
                        lineView,
                        lineView.resources.getDimensionPixelSize(R.dimen.fast_music_track_lyrics_line_height)
                    )
                    val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                    params.bottomMargin = lineView.resources.getDimensionPixelSize(R.dimen.fast_space_sm)
                    lineView.layoutParams = params
                    (lyricsViews.e as LinearLayout).addView(lineView)
                }
                // After a rebuild the scroller returns to the top, so a new lyric set starts at
                // its first line.
                (lyricsViews.i as NestedScrollView).scrollTo(0, 0)
            }
        }
    }

    /**
     * Extends the timeline's hit area up and down to the minimum touch target and installs it on
     * the card. For example, a 48 px target and a 20 px timeline give 14 px on each side; a
     * timeline at least as tall as the target gets no extra. The hit rect is in the parent's
     * coordinates, which match the card's while the timeline is its direct child.
     */
    private fun updateTouchTarget() {
        val t = binding.timeline
        val rect = Rect()
        t.getHitRect(rect)
        val expand = (dimenPixelSize(R.dimen.fast_minimum_touch_target) - t.height).coerceAtLeast(0) / 2
        rect.top -= expand
        rect.bottom += expand
        binding.card.touchDelegate = TouchDelegate(rect, t)
    }

    /**
     * Compact sizing applies only at font scale 1 or below. At larger scales, text rows get
     * unlimited lines and wrap-content heights so enlarged text is not clipped.
     */
    internal fun setDanceWorkspace(enabled: Boolean) {
        val isCompact = enabled && resources.configuration.fontScale <= 1f
        
        binding.summary.danceWorkspace = enabled
        binding.subtitle.apply {
            setCompoundDrawablesRelative(null, null, null, null)
            maxLines = if (enabled && resources.configuration.fontScale > 1f) Integer.MAX_VALUE else 1
        }
        binding.description.apply {
            maxLines = if (enabled && resources.configuration.fontScale > 1f) Integer.MAX_VALUE else 2
            val params = layoutParams as LayoutParams
            // At font scale above 1 the height wraps content; otherwise it is one caption line in
            // dance mode or the fixed header-description height outside it.
            params.height = if (enabled && resources.configuration.fontScale > 1f) LayoutParams.WRAP_CONTENT else if (enabled) dimenPixelSize(R.dimen.fast_text_caption_2_line_height) else dimenPixelSize(R.dimen.fast_music_track_header_description_height)
            layoutParams = params
        }
        binding.header.apply {
            val params = layoutParams as LayoutParams
            // 44dp when compact, wrap-content when enabled at a large font scale, and the standard
            // header height otherwise.
            params.height = if (isCompact) dpToPx(44) else if (enabled) LayoutParams.WRAP_CONTENT else dimenPixelSize(R.dimen.fast_music_track_header_height)
            layoutParams = params
        }
        binding.summary.apply {
            val params = layoutParams as LayoutParams
            params.height = if (isCompact) dpToPx(148) else LayoutParams.WRAP_CONTENT
            params.topMargin = if (enabled) dpToPx(15) else dimenPixelSize(R.dimen.fast_music_track_section_gap)
            layoutParams = params
        }
        binding.figmaNode.apply {
            val params = layoutParams as LayoutParams
            params.height = if (isCompact) dpToPx(166) else if (enabled) LayoutParams.WRAP_CONTENT else dimenPixelSize(R.dimen.fast_music_track_card_height)
            params.topMargin = if (enabled) dpToPx(12) else dimenPixelSize(R.dimen.fast_space_2xl)
            layoutParams = params
        }
        binding.timelineLabel.setText(if (enabled) R.string.fast_workspace_music_song_structure else R.string.fast_workspace_music_segmentation_result)
        // Audio details, lyrics and controls are shown only outside dance mode.
        binding.audioDetails.visibility = if (enabled) View.GONE else View.VISIBLE
        binding.lyrics.visibility = if (enabled) View.GONE else View.VISIBLE
        binding.controls.visibility = if (enabled) View.GONE else View.VISIBLE

        // Runs once. A later call with false only resets the sizes, labels and visibilities above,
        // and leaves the moved overlay and the zoom row in the card.
        if (enabled && !zoomControlsAdded) {
            zoomControlsAdded = true
            
            // The summary's playback control moves into the card next to the zoom row
            val overlay = binding.summary.binding.overlayFrame
            (overlay.parent as? ViewGroup)?.removeView(overlay)
            overlay.visibility = View.VISIBLE
            
            val playbackWidth = dimenPixelSize(R.dimen.fast_music_track_summary_playback_width)
            val touchTarget = dimenPixelSize(R.dimen.fast_minimum_touch_target)
            
            // The overlay is sized to the playback width and the minimum touch-target height.
            binding.card.addView(overlay, LayoutParams(playbackWidth, touchTarget))
            
            val zoomRow = LinearLayout(context).apply {
                // A generated id is needed because the ConstraintSet below connects views by id.
                id = View.generateViewId()
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.CENTER_VERTICAL
                val zoomLabel = context.getString(R.string.music_panel_zoom)
                // Each press steps the zoom by 0.5, and `setDanceZoom` clamps the result to 1 to
                // 4.
                addView(createZoomButton("\u2212", "$zoomLabel \u2212") { setDanceZoom(danceZoom - 0.5f) }, LinearLayout.LayoutParams(dpToPx(48), dpToPx(48)))
                zoomSeekBar = SeekBar(context).apply {
                    // Six steps cover 1 to 4 in 0.5 increments: progress p means zoom 1 + 0.5p, so
                    // 4 means 3x.
                    max = 6
                    progress = 0
                    contentDescription = zoomLabel
                    progressTintList = ContextCompat.getColorStateList(context, R.color.fast_white_100)
                    progressBackgroundTintList = ContextCompat.getColorStateList(context, R.color.fast_white_32)
                    thumbTintList = ContextCompat.getColorStateList(context, R.color.fast_white_100)
                    setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                            // The fromUser check keeps programmatic progress updates from
                            // `setDanceZoom` from calling back into it.
                            if (fromUser) setDanceZoom(1f + (progress * 0.5f))
                        }
                        override fun onStartTrackingTouch(seekBar: SeekBar) {}
                        override fun onStopTrackingTouch(seekBar: SeekBar) {}
                    })
                }
                addView(zoomSeekBar, LinearLayout.LayoutParams(0, dpToPx(48), 1f))
                addView(createZoomButton("+", "$zoomLabel +") { setDanceZoom(danceZoom + 0.5f) }, LinearLayout.LayoutParams(dpToPx(48), dpToPx(48)))
            }
            // Width 0 makes the row fill the space between the overlay's end and the card's end
            // once constraints apply.
            binding.card.addView(zoomRow, LayoutParams(0, touchTarget))
            val set = ConstraintSet()
            // The card's current constraints are cloned so only the links below change; the rest
            // of the card keeps its layout.
            set.clone(binding.card)
            
            set.connect(overlay.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
            set.connect(overlay.id, ConstraintSet.TOP, binding.timelineLabel.id, ConstraintSet.BOTTOM, dpToPx(2))
            
            set.connect(zoomRow.id, ConstraintSet.START, overlay.id, ConstraintSet.END, dpToPx(6))
            set.connect(zoomRow.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
            set.connect(zoomRow.id, ConstraintSet.TOP, overlay.id, ConstraintSet.TOP)
            
            // The timeline is re-anchored under the overlay with a match-constraint height. The
            // waveform is flattened to 2dp.
            set.clear(binding.timeline.id, ConstraintSet.TOP)
            set.connect(binding.timeline.id, ConstraintSet.TOP, overlay.id, ConstraintSet.BOTTOM)
            set.constrainHeight(binding.timeline.id, 0)
            set.constrainHeight(binding.waveform.id, dpToPx(2))
            
            set.applyTo(binding.card)
        }
        // Layout params were changed in place above, so a new layout pass is requested to apply
        // them.
        requestLayout()
    }

    /**
     * Clamps the zoom, mirrors it onto the seek bar and passes it to the waveform. For example,
     * 4.5 is clamped to 4, which gives progress 6.
     */
    internal fun setDanceZoom(value: Float) {
        danceZoom = value.coerceIn(1f, 4f)
        val progress = ((danceZoom - 1f) / 0.5f).roundToInt()
        // The seek bar is written only when its value differs, which avoids a redundant change
        // callback.
        if (zoomSeekBar?.progress != progress) zoomSeekBar?.progress = progress
        binding.waveform.zoomLevel = danceZoom
    }

    /**
     * Builds a 48dp clickable frame around a 20dp circular label. The label is hidden from
     * accessibility, so services announce the frame's description instead of the bare sign.
     */
    private fun createZoomButton(label: String, description: String, onClick: () -> Unit): FrameLayout {
        return FrameLayout(context).apply {
            isClickable = true
            isFocusable = true
            contentDescription = description
            AccessibilityHelper.applyAccessibility(this)
            setOnClickListener { onClick() }
            addView(TextView(context).apply {
                text = label
                gravity = Gravity.CENTER
                setTextColor(ContextCompat.getColor(context, R.color.fast_white_100))
                setTextSize(TypedValue.COMPLEX_UNIT_PX, dpToPx(14).toFloat())
                importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO
                background = GradientDrawable().apply {
                    shape = GradientDrawable.OVAL
                    setColor(ContextCompat.getColor(context, R.color.fast_surface_s1))
                    setStroke(dpToPx(1), ContextCompat.getColor(context, R.color.fast_outline_medium))
                }
            }, FrameLayout.LayoutParams(dpToPx(20), dpToPx(20), Gravity.CENTER))
        }
    }

    /**
     * The timeline accepts input only when interaction is allowed and the last bound state has a
     * source URL. The next `bindTrack` recomputes the timeline's interactivity from this flag as
     * well.
     */
    fun setInteractionEnabled(enabled: Boolean) {
        interactionEnabled = enabled
        binding.timeline.setInteractionEnabled(enabled && trackState.hasSourceUrl)
        binding.summary.interactionEnabled = enabled
    }

    private fun dimenPixelSize(id: Int) = resources.getDimensionPixelSize(id)
    /**
     * Truncates toward zero, so 15dp at density 2.625 gives 39.375, which becomes 39 px.
     */
    private fun dpToPx(dp: Int) = (dp * resources.displayMetrics.density).toInt()
}
