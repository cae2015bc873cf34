/*
 * Turns values from the preview stage flows into list items and submits them to the matching
 * adapter, or drives the asset picker's views directly. The integer stage chooses both how value
 * is cast and what host and target must be: 0 references, 1 scenes, 2 shots, 3 storyboard frames,
 * 4 video clips, and any other number the asset picker. In stages 0 to 2 host is the fragment and
 * target the adapter, while in 3 and 4 the roles are swapped. When a stage has no real data it
 * submits demo items or a "generating" title, so the list always shows something.
 */
package com.jalderel.ai.feature.create.mv.generation.preview.stages

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.quadavik.ui.ClipCardAdapter
import app.quadavik.ui.ClipCardItem
import app.quadavik.ui.ClipSelectionState
import app.quadavik.ui.ReferenceCardAdapter
import app.quadavik.ui.ReferenceCardItem
import app.quadavik.ui.SceneBlockItem
import app.quadavik.ui.SceneCardAdapter
import app.quadavik.ui.SceneCardItem
import app.quadavik.ui.ShotRowAdapter
import app.quadavik.ui.ShotRowItem
import app.quadavik.ui.StoryboardFrameAdapter
import app.quadavik.ui.StoryboardFrameItem
import app.quadavik.ui.SuccessState
import com.jalderel.ai.R
import com.jalderel.ai.feature.create.mvagent.character.FastReferenceAssetPickerDialogFragment
import com.jalderel.ai.feature.create.mvagent.character.FastReferenceAssetPickerState
import com.jalderel.ai.spec.agent.preview.ReferenceImageItem
import com.jalderel.ai.spec.agent.preview.SceneItem
import com.jalderel.ai.spec.agent.preview.ShotItem
import com.jalderel.ai.spec.ai.ReferenceImage
import com.jalderel.ai.spec.ai.SceneCard
import com.jalderel.ai.spec.ai.ShotCard
import com.jalderel.ai.spec.ai.StoryboardFrame
import com.jalderel.ai.spec.ai.StoryboardFrameStatus
import com.jalderel.ai.spec.ai.VideoClip
import com.jalderel.ai.spec.ai.VideoClipStatus
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collects one of the preview stage flows, selected by [stage], and renders it
 * into the stage's list adapter or the asset picker view.
 */
class StageFlowCollector(
    val stage: Int,
    val host: Any,
    val target: Any,
) : FlowCollector<Any?> {
    /**
     * Each branch casts value without checking, so a stage number paired with a value of the wrong
     * shape fails with ClassCastException on the first emit.
     */
    override suspend fun emit(value: Any?) {
        when (stage) {
            0 -> {
                val (mainMap, overflow) = value as Pair<Map<String, ReferenceImageItem>, List<ReferenceImage>>
                val adapter = target as ReferenceCardAdapter
                val fragment = host as ReferencesFragment
                // Cards are sorted by serialNo, and a card whose serialNo is not positive is
                // numbered by its sorted position. For example, serialNos [0, 4] sort to [0, 4]
                // and give numbers 1 and 4.
                val mainCards = mainMap.values.sortedBy { it.serialNo }.mapIndexed { i, item ->
                    val n = if (item.serialNo > 0) item.serialNo else i + 1
                    // Only the first character is uppercased after underscores become spaces, so
                    // "main_character" becomes "Main character".
                    val typeLabel = item.elementType.replace('_', ' ')
                        .replaceFirstChar { it.uppercase() }
                    // A card is pending unless its status is exactly the lowercase string
                    // "success".
                    ReferenceCardItem(
                        id = item.elementId,
                        index = n,
                        label = typeLabel,
                        pending = item.status != "success",
                        coverUrl = item.imageUrl,
                    )
                }
                when {
                    // A non-empty main map always wins, even when overflow also has images.
                    // Overflow is shown only when the map is empty, and fragment.demoReferenceCards()
                    // only when both are empty.
                    mainMap.isNotEmpty() -> adapter.submitList(mainCards)
                    // Overflow images are numbered and labelled by their position ("Ref 1", "Ref
                    // 2"…) and are never marked pending.
                    overflow.isNotEmpty() -> adapter.submitList(overflow.mapIndexed { i, img ->
                        ReferenceCardItem(img.id, i+1, "Ref ${i+1}", false, coverUrl = img.url)
                    })
                    else -> adapter.submitList(fragment.demoReferenceCards())
                }
            }
            1 -> {
                val (sceneItems, sceneState) = value as Pair<List<SceneItem>, ClipSelectionState<List<SceneCard>>>
                val adapter = target as SceneCardAdapter
                val fragment = host as ScenePlanningFragment
                // Live scene items take priority. sceneState is read only when the item list is
                // empty and the state is SuccessState, and every other case maps to an empty list.
                val mapped = when {
                    sceneItems.isNotEmpty() -> sceneItems.map { s ->
                        val ctx = fragment.requireContext()
                        SceneCardItem(
                            id = s.sceneId,
                            name = s.sceneName,
                            duration = s.timeRange,
                            tempo = s.editingRhythm.ifBlank {
                                ctx.getString(R.string.scene_planning_tempo_default)
                            },
                            blocks = buildList {
                                // Blocks are added only for non-blank fields, always in the order
                                // style, lighting, atmosphere, narrative, so a card can end up
                                // with no blocks.
                                if (s.sceneStyle.isNotBlank()) {
                                    add(SceneBlockItem(ctx.getString(R.string.scene_planning_block_style), s.sceneStyle))
                                }
                                if (s.lighting.isNotBlank()) {
                                    add(SceneBlockItem(ctx.getString(R.string.scene_planning_block_lighting), s.lighting))
                                }
                                if (s.atmosphere.isNotBlank()) {
                                    add(SceneBlockItem(ctx.getString(R.string.scene_planning_block_atmosphere), s.atmosphere))
                                }
                                if (s.narrativeFunction.isNotBlank()) {
                                    add(SceneBlockItem(ctx.getString(R.string.scene_planning_block_narrative), s.narrativeFunction))
                                }
                            },
                        )
                    }
                    sceneState is SuccessState -> sceneState.data.map { s ->
                        val ctx = fragment.requireContext()
                        // Integer division drops partial seconds, and minutes are not capped at
                        // 59. For example, 125400 ms gives 125 s and "02:05", while 3725 s gives
                        // "62:05".
                        val duration = s.durationMs / 1000
                        SceneCardItem(
                            id = s.id,
                            name = s.title,
                            duration = String.format("%02d:%02d", duration/60, duration%60),
                            tempo = fragment.getString(R.string.scene_planning_tempo_default),
                            blocks = buildList {
                                // In this fallback path the style block is always present, using
                                // the subtitle string when the description is blank. Atmosphere
                                // appears only when mood is non-blank.
                                val styleText = s.description.ifBlank {
                                    ctx.getString(R.string.scene_planning_subtitle)
                                }
                                add(SceneBlockItem(ctx.getString(R.string.scene_planning_block_style), styleText))
                                if (s.mood.isNotBlank()) {
                                    add(SceneBlockItem(ctx.getString(R.string.scene_planning_block_atmosphere), s.mood))
                                }
                            },
                        )
                    }
                    else -> emptyList()
                }
                // The title shows the card count, or the generating text when nothing mapped.
                // binding must be non-null when emit runs, or !! throws.
                if (mapped.isNotEmpty()) {
                    fragment.binding!!.title.text =
                        fragment.getString(R.string.scene_planning_count_fmt, mapped.size)
                    adapter.submitList(mapped)
                } else {
                    fragment.binding!!.title.text =
                        fragment.getString(R.string.scene_planning_generating)
                    adapter.submitList(emptyList())
                }
            }
            2 -> {
                val (shotItems, sceneState) = value as Pair<List<ShotItem>, ClipSelectionState<List<ShotCard>>>
                val adapter = target as ShotRowAdapter
                val fragment = host as ShotPlanningFragment
                val mapped = when {
                    // Shots are named by list position, not by shotId. endBody is always the
                    // default string, whatever the shot holds.
                    shotItems.isNotEmpty() -> shotItems.mapIndexed { i, shot ->
                        val ctx = fragment.requireContext()
                        // Fractional seconds are truncated and then raised to at least 1, so 3.9
                        // gives 3 and 0.4 gives 1.
                        val duration = shot.duration.toInt().coerceAtLeast(1)
                        ShotRowItem(
                            id = shot.shotId,
                            name = "Shot ${i + 1}",
                            duration = ctx.getString(R.string.shot_planning_duration_fmt, duration),
                            purpose = shot.shotPurpose.ifBlank {
                                ctx.getString(R.string.shot_planning_purpose_default)
                            },
                            startBody = shot.startFrame.ifBlank {
                                ctx.getString(R.string.shot_planning_start_body_default)
                            },
                            actionBody = shot.actionAndCamera.ifBlank {
                                // When actionAndCamera is blank, the fallback text is formatted
                                // with videoGenMethod.
                                ctx.getString(R.string.shot_planning_action_body_fmt, shot.videoGenMethod)
                            },
                            endBody = ctx.getString(R.string.shot_planning_end_body_default),
                        )
                    }
                    // Fallback rows use only the id, the duration and cameraMovement, and every
                    // other field is a default string. For example, 800 ms truncates to 0 and is
                    // shown as 1.
                    sceneState is SuccessState -> sceneState.data.mapIndexed { i, shot ->
                        val ctx = fragment.requireContext()
                        ShotRowItem(
                            id = shot.id,
                            name = "Shot ${i + 1}",
                            duration = ctx.getString(
                                R.string.shot_planning_duration_fmt,
                                (shot.durationMs / 1000).toInt().coerceAtLeast(1),
                            ),
                            purpose = ctx.getString(R.string.shot_planning_purpose_default),
                            startBody = ctx.getString(R.string.shot_planning_start_body_default),
                            actionBody = ctx.getString(R.string.shot_planning_action_body_fmt, shot.cameraMovement),
                            endBody = ctx.getString(R.string.shot_planning_end_body_default),
                        )
                    }
                    else -> emptyList()
                }
                // This follows the same title and empty-list rule as the scene stage, and also
                // needs a non-null binding.
                if (mapped.isNotEmpty()) {
                    fragment.binding!!.title.text =
                        fragment.getString(R.string.shot_planning_count_fmt, mapped.size)
                    adapter.submitList(mapped)
                } else {
                    fragment.binding!!.title.text =
                        fragment.getString(R.string.shot_planning_generating)
                    adapter.submitList(emptyList())
                }
            }
            3 -> {
                // The map is keyed by frame id, and its Boolean becomes the item's feedback, which
                // is null when the id is absent.
                val (selState, thumbnails) = value as Pair<ClipSelectionState<List<StoryboardFrame>>, Map<String, Boolean>>
                // host and target are swapped here compared with stages 0 to 2.
                val adapter = host as StoryboardFrameAdapter
                val fragment = target as StoryboardFragment
                // A non-success state and a successful but empty list both fall back to the demo
                // cards.
                when (selState) {
                    is SuccessState -> {
                        if (selState.data.isEmpty()) {
                            adapter.submitList(fragment.demoSceneCards())
                        } else {
                            // Frames are labelled "Scene n" by position and stay pending until
                            // their status is READY.
                            val mapped = selState.data.mapIndexed { i, frame ->
                                StoryboardFrameItem(
                                    id = frame.id,
                                    index = i + 1,
                                    label = "Scene ${i + 1}",
                                    pending = frame.status != StoryboardFrameStatus.READY,
                                    coverUrl = frame.thumbnailUrl,
                                    feedback = thumbnails[frame.id],
                                )
                            }
                            adapter.submitList(mapped)
                        }
                    }
                    else -> adapter.submitList(fragment.demoSceneCards())
                }
            }
            4 -> {
                // The value is the clip list itself, not a pair, and an empty list shows the demo
                // clips.
                @Suppress("UNCHECKED_CAST")
                val clipList = value as List<VideoClip>
                val adapter = host as ClipCardAdapter
                val fragment = target as VideoClipsFragment
                if (clipList.isEmpty()) {
                    adapter.submitList(fragment.buildDemoClips())
                } else {
                    // Clips are labelled "Video n" by position and stay pending until their status
                    // is READY.
                    val mapped = clipList.mapIndexed { i, clip ->
                        ClipCardItem(
                            id = clip.id,
                            index = i + 1,
                            label = "Video ${i + 1}",
                            pending = clip.status != VideoClipStatus.READY,
                            posterUrl = clip.thumbnailUrl,
                        )
                    }
                    adapter.submitList(mapped)
                }
            }
            else -> {
                // This branch handles every stage number outside 0 to 4, and target must be the
                // dialog's root view.
                val state = value as FastReferenceAssetPickerState
                val fragment = host as FastReferenceAssetPickerDialogFragment
                val view = target as View
                // The views are looked up on every emit, so the view must still contain these ids
                // whenever a state arrives.
                val rvAssets = view.findViewById<RecyclerView>(R.id.rv_assets)
                val loading = view.findViewById<ProgressBar>(R.id.loading)
                val message = view.findViewById<TextView>(R.id.message)
                val retry = view.findViewById<TextView>(R.id.btn_retry)
                val loadMore = view.findViewById<TextView>(R.id.btn_load_more)

                val authed = state.isAuthenticated
                val loadingMore = state.loadingMore
                val error = state.errorMessage
                val loadingVal = state.loading
                val itemsVal = state.items

                // The list is visible only when the user is authenticated and there are items.
                rvAssets.visibility = if (authed && itemsVal.isNotEmpty()) View.VISIBLE else View.GONE
                loading.visibility = if (loadingVal) View.VISIBLE else View.GONE
                // Items are submitted even while the list is hidden, so the adapter's contents
                // always follow the latest state.
                fragment.assetAdapter.submitList(itemsVal)
                // Retry appears only for an authenticated error with no items. An error that
                // arrives while items are shown keeps the list and hides retry.
                retry.visibility = if (authed && error != null && itemsVal.isEmpty()) View.VISIBLE else View.GONE
                // The message appears when the user is not authenticated, on any error, or when
                // loading has finished with nothing to show.
                message.visibility = if (!authed || error != null || (!loadingVal && itemsVal.isEmpty())) View.VISIBLE else View.GONE
                // Not being authenticated takes priority over an error. For example, if the user
                // is authenticated, the error is non-null and items exist, both the error text and
                // the list are visible.
                message.text = when {
                    !authed -> fragment.getString(R.string.character_assets_login_message)
                    error != null -> error
                    loadingVal || itemsVal.isNotEmpty() -> ""
                    else -> fragment.getString(R.string.character_assets_empty)
                }
                // Load more is offered only while items exist and state.end is false. While
                // loadingMore is set, the button is disabled and shows the loading text instead.
                loadMore.visibility = if (itemsVal.isNotEmpty() && !state.end) View.VISIBLE else View.GONE
                loadMore.isEnabled = !loadingMore
                loadMore.text = if (loadingMore)
                    fragment.getString(R.string.character_assets_loading_more)
                else
                    fragment.getString(R.string.character_assets_load_more)
            }
        }
    }
}
