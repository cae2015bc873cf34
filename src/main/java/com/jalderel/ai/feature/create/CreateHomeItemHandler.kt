/*
 * Turns one untyped UI callback into an action on `CreateHomeFragment`, with `kind` choosing the
 * branch. Each branch casts its argument to the type it expects, so a mismatched argument throws
 * `ClassCastException`. Most branches translate the value into a `CreateWorkspaceUserIntent` sent
 * to `fragment.workspaceStore`. Several toggles first compare the value with the store's current
 * state and send only on a change. Kinds 0 and 1 close the add menu and set `fragment.modeIndex`
 * before launching the image picker, and `CreateHomeResultHandler` reads that index back to decide
 * where the picked image goes.
 */
package com.jalderel.ai.feature.create

import com.jalderel.ai.R
import com.jalderel.ai.feature.create.mvagent.AspectRatio
import com.jalderel.ai.feature.create.mvagent.MvAgentMode
import com.jalderel.ai.feature.create.mvagent.MvResolution
import com.jalderel.ai.feature.create.workspace.CreateMode
import com.jalderel.ai.feature.create.workspace.CreateOfficialPicksDialogFragment
import com.jalderel.ai.feature.create.workspace.CreateWorkspaceState
import com.jalderel.ai.feature.create.workspace.CreateWorkspaceUserIntent
import com.jalderel.ai.feature.create.workspace.LabeledItem
import com.jalderel.ai.feature.create.workspace.PhotoDialogType
import com.jalderel.ai.feature.create.workspace.PhotoResolution
import com.jalderel.ai.spec.fast.prompt.PromptDocument
import kotlin.jvm.functions.Function1

/**
 * Menu, toggle and option callbacks for `CreateHomeFragment`; [kind] selects which one.
 */
class CreateHomeItemHandler(
    val fragment: CreateHomeFragment,
    val kind: Int,
) : Function1<Any?, Any> {

    /**
     * Returns `Unit` for every kind except 12 and 14, which return a label `String` that callers
     * must use as the result.
     */
    override fun invoke(p: Any?): Any {
        when (kind) {
            0 -> {
                val item = p as LabeledItem
                fragment.workspaceStore.send(CreateWorkspaceUserIntent.DismissAddMenu)
                when (item.id) {
                    "upload_files" -> {
                        // -1 tells the image result callback to add the picture as a prompt asset
                        // instead of filling a photo slot.
                        fragment.modeIndex = -1
                        fragment.pickImageLauncher.launch("image/*")
                    }
                    "my_assets" -> {
                        fragment.workspaceStore.send(
                            CreateWorkspaceUserIntent.OpenPhotoDialog(
                                PhotoDialogType.MY_ASSETS,
                            ),
                        )
                    }
                    "official_picks" -> {
                        CreateOfficialPicksDialogFragment()
                            .show(fragment.childFragmentManager, "create_official_picks")
                    }
                }
                return Unit
            }

            1 -> {
                val item = p as LabeledItem
                fragment.workspaceStore.send(CreateWorkspaceUserIntent.DismissAddMenu)
                when (item.id) {
                    "upload_photo" -> {
                        // Records the pending photo slot from the current state, so the image
                        // result callback knows which slot the chosen picture fills, for example
                        // slot 1 when that slot's upload button was tapped.
                        fragment.modeIndex = (fragment.workspaceStore.state.value)
                            .briviRen.pendingPhotoSlot
                        fragment.pickImageLauncher.launch("image/*")
                    }
                    "my_assets" -> {
                        fragment.workspaceStore.send(
                            CreateWorkspaceUserIntent.OpenPhotoDialog(
                                PhotoDialogType.MY_ASSETS,
                            ),
                        )
                    }
                }
                return Unit
            }

            2 -> {
                // The document is serialized and compared with the stored prompt, so a document
                // that serializes to the same text sends no `UpdatePrompt`.
                val it = (p as PromptDocument).serialize()
                if (it != (fragment.workspaceStore.state.value).prompt) {
                    fragment.workspaceStore.send(
                        CreateWorkspaceUserIntent.UpdatePrompt(
                            prompt = it,
                        ),
                    )
                }
                return Unit
            }

            3 -> {
                (p as Boolean)
                // Only asks the coordinator to re-render the composer, and does nothing while
                // `workspaceCoordinator` is null.
                fragment.workspaceCoordinator?.renderComposer()
                return Unit
            }

            4 -> {
                val check = p as Boolean
                // Sends only when the checked state differs from `briviRen.spotlightText`, so a
                // toggle that re-reports the current value adds no intent.
                if (check != (fragment.workspaceStore.state.value)
                        .briviRen.spotlightText
                ) {
                    fragment.workspaceStore.send(
                        CreateWorkspaceUserIntent.SetSpotlight(
                            enabled = check,
                        ),
                    )
                }
                return Unit
            }

            5 -> {
                fragment.workspaceStore.send(
                    CreateWorkspaceUserIntent.SelectMode(
                        mode = (p as CreateMode),
                    ),
                )
                return Unit
            }

            6 -> {
                val removeWatermark = p as Boolean
                // The photo watermark flag is compared with `briviRen.removeWatermark`, which is a
                // separate field from the video draft's flag handled by kind 7.
                if (removeWatermark != (fragment.workspaceStore.state.value)
                        .briviRen.removeWatermark
                ) {
                    fragment.workspaceStore.send(
                        CreateWorkspaceUserIntent.SetPhotoWatermarkRemoved(
                            removed = removeWatermark,
                        ),
                    )
                }
                return Unit
            }

            7 -> {
                val removed = p as Boolean
                // The MV watermark flag is read from `activeDraft`, not from `briviRen`, so photo
                // and MV watermark settings change independently.
                if (removed != (fragment.workspaceStore.state.value)
                        .activeDraft.removeWatermark
                ) {
                    fragment.workspaceStore.send(
                        CreateWorkspaceUserIntent.SetMvWatermarkRemoved(
                            removed = removed,
                        ),
                    )
                }
                return Unit
            }

            8 -> {
                // Kinds 5 and 8 to 11 forward the chosen value without comparing it to state, so
                // reselecting the current option still sends an intent.
                fragment.workspaceStore.send(
                    CreateWorkspaceUserIntent.SetMvResolution(
                        resolution = (p as MvResolution),
                    ),
                )
                return Unit
            }

            9 -> {
                fragment.workspaceStore.send(
                    CreateWorkspaceUserIntent.SetMvAspect(
                        aspectRatio = (p as AspectRatio),
                    ),
                )
                return Unit
            }

            10 -> {
                fragment.workspaceStore.send(
                    CreateWorkspaceUserIntent.SetMvMode(
                        mode = (p as MvAgentMode),
                    ),
                )
                return Unit
            }

            11 -> {
                fragment.workspaceStore.send(
                    CreateWorkspaceUserIntent.SetPhotoResolution(
                        resolution = (p as PhotoResolution),
                    ),
                )
                return Unit
            }

            12 -> {
                // Maps the visibility flag to its label: `true` gives the public string and
                // `false` gives the private one.
                return fragment.getString(
                    if (p as Boolean) {
                        R.string.create_workspace_public
                    } else {
                        R.string.create_workspace_private
                    },
                )
            }

            13 -> {
                // Sets photo visibility, while the `else` branch below sets MV visibility from the
                // same kind of Boolean.
                fragment.workspaceStore.send(
                    CreateWorkspaceUserIntent.SetPhotoPublic(
                        isPublic = (p as Boolean),
                    ),
                )
                return Unit
            }

            14 -> {
                return fragment.getString(
                    if (p as Boolean) {
                        R.string.create_workspace_public
                    } else {
                        R.string.create_workspace_private
                    },
                )
            }

            else -> {
                // Catches kind 15 and any other value not listed above, so an unexpected kind is
                // treated as an MV visibility change.
                fragment.workspaceStore.send(
                    CreateWorkspaceUserIntent.SetMvPublic(
                        isPublic = (p as Boolean),
                    ),
                )
                return Unit
            }
        }
    }
}
