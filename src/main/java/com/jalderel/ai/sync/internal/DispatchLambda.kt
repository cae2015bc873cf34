package com.jalderel.ai.sync.internal

import android.widget.ImageView
import androidx.lifecycle.lifecycleScope
import coil.Coil
import coil.request.ImageRequest
import coil.util.CoilUtils
import com.jalderel.ai.R
import com.jalderel.ai.feature.create.fast.agent.AgentRepository
import com.jalderel.ai.feature.create.fast.prompt.PromptAutocompleteController
import com.jalderel.ai.feature.create.fast.workspace.FastWorkspaceHostFragment
import com.jalderel.ai.feature.create.fast.workspace.FragmentActionHandler
import com.jalderel.ai.feature.create.mvagent.FastCustomModelPickerSheet
import com.jalderel.ai.feature.home.FeedItem
import com.jalderel.ai.feature.home.HomeCommand
import com.jalderel.ai.feature.home.HomeFragment
import com.jalderel.ai.feature.home.HomeSideEffect
import com.jalderel.ai.feature.home.HomeUserIntent
import com.jalderel.ai.feature.home.TabState
import com.jalderel.ai.spec.download.DownloadDestination
import com.jalderel.ai.spec.fast.create.FastCreateImageModel
import com.jalderel.ai.spec.fast.create.FastCreateModelCatalog
import com.jalderel.ai.spec.fast.prompt.PromptDocument
import com.jalderel.ai.ui.widgets.music.MusicPickerFragment
import com.jalderel.ai.ui.widgets.share.ShareDrawerHelper
import com.jalderel.ai.ui.widgets.share.ShareTarget
import com.jalderel.ai.ui.widgets.task.TaskCenterUserIntent
import com.jalderel.ai.ui.widgets.task.TaskCenterView
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import app.music.MusicPlatformOption

// Function object shared by several call sites; [kind] selects which body runs
// on the two captured values.
internal class DispatchLambda(
    private val kind: Int,
    private val first: Any?,
    private val second: Any?,
) : (Any?) -> Any? {

    // Replaces the tab item whose id matches [modelId] with the result of [transform].
    constructor(modelId: String, transform: (FeedItem) -> FeedItem) : this(5, transform, modelId)

    /**
     * Any kind other than 0 to 7 runs the last branch. The casts are unchecked, so a kind paired
     * with the wrong captured or argument types throws ClassCastException.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(arg: Any?): Any? = when (kind) {
        0 -> {
            val loader = first as AssetLoader
            val url = second as String
            // Returns the Deferred without awaiting it; AssetLoader stores it for single-flight.
            // It runs in loader.scope, so cancelling one awaiting caller does not cancel the
            // shared fetch.
            loader.scope.async { FetchCoroutine(loader, url).run() }
        }
        1 -> {
            val repository = first as AgentRepository
            val job = second as Job
            // Holding the list's monitor serializes this removal with any other block synchronized
            // on the same list.
            synchronized(repository.activeJobs) {
                repository.activeJobs.remove(job)
            }
            Unit
        }
        2 -> {
            val controller = first as PromptAutocompleteController
            val fragment = second as FastWorkspaceHostFragment
            val document = arg as PromptDocument
            controller.requestSuggestions(document.serialize()) { FragmentActionHandler(fragment, 0)(it) }
            Unit
        }
        3 -> {
            val sheet = first as FastCustomModelPickerSheet
            val aspectRatio = second as String
            val model = arg as FastCreateImageModel
            model.name + "  " + sheet.getString(
                R.string.mv_agent_custom_credits_image,
                model.creditsPerImage(aspectRatio),
                FastCreateModelCatalog.normalizeAspectRatio(aspectRatio),
            )
        }
        4 -> {
            val effect = first as HomeSideEffect.ShowShareDrawer
            val fragment = second as HomeFragment
            val target = arg as ShareTarget
            val shareUrl = "https://brightwave.example/detail?id=" + effect.itemId
            // Saving downloads to the gallery and leaves the overlay open; every other target
            // closes it first and then shares.
            if (target == ShareTarget.SAVE_TO_ALBUM) {
                fragment.requestDownload(
                    HomeCommand.RequestWatermarkDownload(effect.itemId, effect.videoUrl),
                    DownloadDestination.GALLERY,
                )
            } else {
                fragment.viewModel.send(HomeUserIntent.OverlayClosed)
                // The last argument is a name prefix built from the item id, e.g.
                // "brightwave_42_".
                ShareDrawerHelper.share(
                    fragment.viewLifecycleOwner.lifecycleScope,
                    fragment.requireContext(),
                    target,
                    effect.title,
                    shareUrl,
                    effect.videoUrl,
                    "brightwave_" + effect.itemId + "_",
                )
            }
            Unit
        }
        5 -> {
            val modelId = second as String
            val transform = first as (FeedItem) -> FeedItem
            val tab = arg as TabState
            // Every item whose id equals modelId is transformed, including duplicates. With ids
            // [a, b, a] and modelId a, the first and third are replaced. With no match, a copy
            // with equal items is returned.
            tab.copy(
                items = tab.items.map { item ->
                    if (item.id == modelId) transform(item) else item
                }
            )
        }
        6 -> {
            val fragment = first as MusicPickerFragment
            val job = second as Job
            // The identity check clears the field only if it still holds this job, so a newer load
            // started in the meantime is kept.
            if (fragment.loadJob === job) {
                fragment.loadJob = null
            }
            Unit
        }
        7 -> {
            val view = first as TaskCenterView
            val taskId = second as String
            val name = arg as String
            // Only surrounding whitespace is trimmed; a blank name is still sent, as an empty
            // string.
            view.store.send(TaskCenterUserIntent.RenameTask(taskId, name.trim()))
            Unit
        }
        else -> {
            val option = first as MusicPlatformOption
            val url = second as String
            val view = arg as ImageView
            // The platform icon shows at once and is also the error fallback if the URL fails to
            // load.
            view.setImageResource(option.fallbackIconRes)
            // Cancels any earlier request on this view so an old image cannot land on a reused
            // view.
            CoilUtils.dispose(view)
            val loader = Coil.imageLoader(view.context)
            val builder = ImageRequest.Builder(view.context).data(url).target(view)
            builder.crossfade(false)
            builder.error(option.fallbackIconRes)
            loader.enqueue(builder.build())
            Unit
        }
    }
}
