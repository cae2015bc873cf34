/*
 * Handles the target picked in a share drawer. For the final video, the album target downloads the
 * video to the gallery. Every other target goes to ShareDrawerHelper.share with the title, link
 * and video URL. The Discover handler shows a not-supported toast for the album target and shares
 * the rest the same way.
 */
package com.jalderel.ai.feature.create.mv.generation.preview.stages

import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.jalderel.ai.feature.discover.DiscoverFragment
import com.jalderel.ai.feature.discover.DiscoverSideEffect
import com.jalderel.ai.mvi.SideEffect
import com.jalderel.ai.spec.ai.MvFinalVideo
import com.jalderel.ai.spec.download.DownloadDestination
import com.jalderel.ai.ui.widgets.share.ShareDrawerHelper
import com.jalderel.ai.ui.widgets.share.ShareTarget

/**
 * Share drawer target handler for the final video:
 *
 * - **SAVE_TO_ALBUM** → `fragment.downloadVideo(video, GALLERY)`.
 * - Every other target → `ShareDrawerHelper.share`.
 */
internal class ShareTargetHandler(
    private val fragment: FinalVideoFragment,
    private val video: MvFinalVideo,
    private val title: String,
    private val url: String,
) : (ShareTarget) -> Unit {
    override fun invoke(target: ShareTarget) {
        val fragment = fragment
        val video = video
        val title = title
        val url = url
        if (target == ShareTarget.SAVE_TO_ALBUM) {
            fragment.downloadVideo(video, DownloadDestination.GALLERY)
        } else {
            // Sharing runs in the view lifecycle scope, so it is cancelled with the fragment's
            // view. A blank video URL is sent as null, which leaves only the link.
            ShareDrawerHelper.share(
                scope = fragment.viewLifecycleOwner.lifecycleScope,
                context = fragment.requireContext(),
                target = target,
                title = title,
                shareUrl = url,
                videoUrl = video.videoUrl.takeIf { it.isNotBlank() },
                displayNamePrefix = null,
            )
        }
    }
}

/**
 * Share drawer target handler for Discover: saving is not supported yet,
 * every other target → `ShareDrawerHelper.share`.
 */
internal class DiscoverShareTargetHandler(
    private val fragment: DiscoverFragment,
    private val title: String,
    private val url: String,
    private val effect: SideEffect,
) : (ShareTarget) -> Unit {
    override fun invoke(target: ShareTarget) {
        val fragment = fragment
        val effect = effect
        if (target == ShareTarget.SAVE_TO_ALBUM) {
            Toast.makeText(
                fragment.requireContext(),
                "Download from Discover not supported yet",
                Toast.LENGTH_SHORT,
            ).show()
        } else {
            // The effect must be a DiscoverSideEffect.OpenShareDrawer, and its videoUrl is passed
            // on unchanged; any other effect makes the cast throw ClassCastException.
            ShareDrawerHelper.share(
                scope = fragment.viewLifecycleOwner.lifecycleScope,
                context = fragment.requireContext(),
                target = target,
                title = title,
                shareUrl = url,
                videoUrl = (effect as DiscoverSideEffect.OpenShareDrawer).videoUrl,
                displayNamePrefix = null,
            )
        }
    }
}
