/*
 * Shows a music track's cover, its summary text (which can be expanded) and a play/pause control
 * with elapsed and total time. Callers assign trackDetails and playerState, then call
 * updatePlaybackControls, refreshExpandControls and updateCover to push them into the views,
 * because assigning those plain fields redraws nothing. A tap on the playback target goes to the
 * onPlayPause callback, and a tap on the expand target flips expanded and re-renders the summary.
 * danceWorkspace switches to a compact layout with no cover, and interactionEnabled gates the
 * playback target.
 */
package com.jalderel.ai.feature.create.fast.workspace

import accessibility.AccessibilityHelper
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.core.view.ViewCompat
import coil.load
import com.jalderel.ai.R
import com.jalderel.ai.ui.widgets.music.MusicTrackUiState
import com.jalderel.ai.ui.widgets.music.PlaybackStatus
import databinding.ViewFastMusicTrackSummaryBinding
import duration.resolveDurationSeconds

class FastMusicTrackSummaryView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : ConstraintLayout(context, attrs, 0) {

    /**
     * Inflated with attachToParent true, so the layout's views become children of this
     * ConstraintLayout.
     */
    internal val binding = ViewFastMusicTrackSummaryBinding.inflate(LayoutInflater.from(context), this, true)

    var trackDetails: FastMusicTrackDetails? = null
    var onPlayPause: (() -> Unit)? = null
    /**
     * Changing it re-renders the playback controls at once. Setting the same value again returns
     * early and does no work.
     */
    var interactionEnabled = true
        set(value) {
            if (field == value) return
            field = value
            updatePlaybackControls(resolveDurationSeconds(trackDetails, playerState))
        }
    var playerState = MusicTrackUiState()
    /** Cover, titles of the bound content; a change marks the content as not yet shown. */
    var contentKey: String? = null
    var contentShown = false

    internal var expanded = false
    private var currentCoverUrl: String? = null
    private var cachedLabel: String? = null

    /**
     * Compact mode drops the minimum height, hides the eyebrow, shrinks the cover container to
     * icon size and allows one more subtitle line.
     */
    internal var danceWorkspace = false
        set(value) {
            field = value
            binding.root.minimumHeight =
                if (value) 0 else resources.getDimensionPixelSize(R.dimen.fast_music_track_summary_min_height)
            binding.fastMusicTrackSummaryEyebrow.isVisible = !value
            binding.fastMusicTrackSummaryCoverContainer.updateLayoutParams<ViewGroup.LayoutParams> {
                val size = resources.getDimensionPixelSize(
                    if (value) R.dimen.fast_music_track_summary_cover_icon_size else R.dimen.fast_music_track_summary_cover_size,
                )
                width = size
                height = size
            }
            // Uses the same line-count rule as refreshExpandControls, so toggling the mode keeps
            // an expanded summary unclamped.
            binding.fastMusicTrackSummarySubtitle.maxLines = if (expanded) Int.MAX_VALUE else if (value) 3 else 2
            // The structure row is only hidden here. Turning the mode off does not show it again.
            if (value) binding.fastMusicTrackSummaryStructureRow.isVisible = false
            // In compact mode updateCover clears currentCoverUrl. Leaving compact mode then
            // reloads the cover instead of skipping it as unchanged.
            updateCover(trackDetails?.binding?.music?.coverUrl)
            requestLayout()
        }

    init {
        AccessibilityHelper.prepareHitTarget(binding.fastMusicTrackSummaryPlaybackHitTarget)
        AccessibilityHelper.prepareHitTarget(binding.fastMusicTrackSummaryExpandHitTarget)
        // The view only forwards the tap. The owner of onPlayPause must change playerState and
        // call updatePlaybackControls to update the icon.
        binding.fastMusicTrackSummaryPlaybackHitTarget.setOnClickListener { onPlayPause?.invoke() }
        binding.fastMusicTrackSummaryExpandHitTarget.setOnClickListener { toggleExpanded() }
    }

    fun refreshExpandControls() {
        // Only summaries longer than 96 characters can be expanded.
        val expandable = (trackDetails?.summarySubtitle?.length ?: 0) > 96
        binding.fastMusicTrackSummaryExpandHitTarget.isVisible = expandable
        binding.fastMusicTrackSummarySubtitle.maxLines = when {
            expanded -> Int.MAX_VALUE
            danceWorkspace -> 3
            else -> 2
        }
        // Ellipsizing is switched off while expanded so the full text shows. Otherwise the text is
        // cut with an ellipsis at the end.
        binding.fastMusicTrackSummarySubtitle.setEllipsize(if (expanded) null else TextUtils.TruncateAt.END)
        binding.fastMusicTrackSummaryExpandIcon.rotation = if (expanded) 180f else 0f
        // Accessibility labels change only when the expand target is visible, so a hidden target
        // keeps its old labels.
        if (expandable) {
            binding.fastMusicTrackSummaryExpandHitTarget.contentDescription = context.getString(
                if (expanded) R.string.fast_workspace_music_collapse_summary else R.string.fast_workspace_music_expand_summary,
            )
            ViewCompat.setStateDescription(
                binding.fastMusicTrackSummaryExpandHitTarget,
                context.getString(
                    if (expanded) R.string.fast_workspace_prompt_expanded else R.string.fast_workspace_prompt_collapsed,
                ),
            )
        }
        // Layout is requested on the root, this view and the parent so the change in subtitle
        // height reaches the surrounding layout.
        binding.root.requestLayout()
        requestLayout()
        parent?.requestLayout()
    }

    fun updatePlaybackControls(totalSeconds: Double?) {
        // The control works only with a source URL, interaction allowed, and playback neither
        // disabled nor preparing.
        val enabled = interactionEnabled &&
            playerState.hasSourceUrl &&
            playerState.playbackState != PlaybackStatus.DISABLED &&
            playerState.playbackState != PlaybackStatus.PREPARING
        val actionDescription = context.getString(
            if (playerState.playbackState == PlaybackStatus.PLAYING) {
                R.string.fast_workspace_music_pause
            } else {
                R.string.fast_workspace_music_play
            },
        )

        binding.fastMusicTrackSummaryCurrentTime.text = formatTime(playerState.currentTimeSeconds)
        binding.fastMusicTrackSummaryTotalTime.text = formatTime(totalSeconds ?: 0.0)
        binding.fastMusicTrackSummaryPlaybackButton.alpha = if (enabled) 1f else {
            // The percent resource is clamped to 0..100 and scaled. For example, 40 gives alpha
            // 0.4 and 150 gives 1.0.
            resources.getInteger(R.integer.fast_music_track_playback_disabled_alpha_percent)
                .coerceIn(0, 100) / 100f
        }
        binding.fastMusicTrackSummaryPlaybackButton.setImageResource(
            if (playerState.playbackState == PlaybackStatus.PLAYING) R.drawable.ic_lucide_pause else R.drawable.ic_lucide_play,
        )
        binding.fastMusicTrackSummaryPlaybackHitTarget.isEnabled = enabled
        binding.fastMusicTrackSummaryPlaybackHitTarget.isClickable = enabled
        binding.fastMusicTrackSummaryPlaybackHitTarget.contentDescription = actionDescription
        // Checks run in order: playing wins, then paused if the control is usable, then no source.
        // Every remaining case is reported as loading.
        ViewCompat.setStateDescription(
            binding.fastMusicTrackSummaryPlaybackHitTarget,
            when {
                playerState.playbackState == PlaybackStatus.PLAYING -> context.getString(R.string.fast_workspace_music_playing)
                enabled -> context.getString(R.string.fast_workspace_music_paused)
                !playerState.hasSourceUrl -> context.getString(R.string.fast_workspace_music_no_source)
                else -> context.getString(R.string.fast_workspace_status_loading)
            },
        )
    }

    private fun toggleExpanded() {
        expanded = !expanded
        refreshExpandControls()
    }

    fun formatTime(seconds: Double): String {
        // NaN, infinite and negative values become 0, and fractions are dropped. For example,
        // 125.7 becomes 125 and is passed as 2 minutes and 5 seconds.
        val totalSeconds = (seconds.takeIf(Double::isFinite) ?: 0.0).coerceAtLeast(0.0).toLong()
        return context.getString(
            R.string.fast_workspace_music_time_format,
            totalSeconds / 60,
            totalSeconds % 60,
        )
    }

    fun updateCover(coverUrl: String?) {
        if (danceWorkspace) {
            currentCoverUrl = null
            binding.fastMusicTrackSummaryCover.isVisible = false
            binding.fastMusicTrackSummaryCover.setImageDrawable(null)
            return
        }

        // Blank URLs are normalised to null, so a null URL and a blank one count as the same cover
        // and no reload happens between them.
        val targetUrl = coverUrl?.takeIf { !it.isBlank() }
        // Skips reloading when the cover URL has not changed, so repeated calls with the same
        // track do not restart the image request.
        if (currentCoverUrl == targetUrl) return
        currentCoverUrl = targetUrl

        if (coverUrl.isNullOrBlank()) {
            binding.fastMusicTrackSummaryCover.isVisible = false
            binding.fastMusicTrackSummaryCover.setImageDrawable(null)
            return
        }

        binding.fastMusicTrackSummaryCover.isVisible = true
        // The image loads through Coil with crossfade off, so a new cover replaces the old one
        // without a fade.
        binding.fastMusicTrackSummaryCover.load(coverUrl) {
            crossfade(false)
        }
    }
}
