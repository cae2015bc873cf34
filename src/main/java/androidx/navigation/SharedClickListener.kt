/*
 * Routes clicks from many screens through a single View.OnClickListener whose onClick switches on
 * kind, casts target to the type that branch expects, and acts on it. The actions include
 * navigating, dismissing or finishing a screen, invoking a stored callback, flipping an
 * expand/collapse flag on a custom view and reapplying line limits, chevron rotation and
 * accessibility text, or starting a purchase. The listener holds no state beyond its two
 * constructor values, so every change lands on the target object. Kinds 0 to 28 are matched
 * explicitly, and any other value falls into the pricing purchase branch.
 */
package androidx.navigation

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.Toast
import androidx.core.view.ViewCompat
import androidx.lifecycle.lifecycleScope
import com.jalderel.ai.R
import com.jalderel.ai.debugtest.DebugTestDispatcher
import com.jalderel.ai.feature.auth.LoginBottomSheet
import com.jalderel.ai.feature.create.fast.agent.ConnectionState
import com.jalderel.ai.feature.create.fast.agent.FastAgentActivityView
import com.jalderel.ai.feature.create.fast.agent.FastAgentConnectionBannerView
import com.jalderel.ai.feature.create.fast.agent.FastAgentDispatchTask
import com.jalderel.ai.feature.create.fast.agent.FastOptionAction
import com.jalderel.ai.feature.create.fast.agent.groupId
import com.jalderel.ai.feature.create.fast.workspace.CreativeBriefChaptersView
import com.jalderel.ai.feature.create.fast.workspace.CreativeBriefFoldView
import com.jalderel.ai.feature.create.fast.workspace.CreativeBriefSectionView
import com.jalderel.ai.feature.create.fast.workspace.FastWorkspaceCardView
import com.jalderel.ai.feature.create.fast.workspace.FastWorkspaceStepView
import com.jalderel.ai.feature.create.fast.workspace.ReferenceEditView
import com.jalderel.ai.feature.create.fast.workspace.TextActionCallback
import com.jalderel.ai.feature.create.fast.workspace.VisualStyleDetailView
import com.jalderel.ai.feature.create.mv.generation.preview.stages.MvFinalFullscreenPlayerDialogFragment
import com.jalderel.ai.feature.create.onbeat.effectinput.OnbeatEffectPickerSheet
import com.jalderel.ai.feature.create.onbeat.generation.stages.OnbeatFullscreenPlayerDialogFragment
import com.jalderel.ai.feature.create.onbeat.template.OnbeatTemplateActivity
import com.jalderel.ai.feature.create.onbeat.template.OnbeatTemplateAdapter
import com.jalderel.ai.feature.create.workspace.CreateWorkspaceChipToggle
import com.jalderel.ai.feature.discover.DiscoverFragment
import com.jalderel.ai.feature.discover.DiscoverUserIntent
import com.jalderel.ai.feature.inbox.InboxFragment
import com.jalderel.ai.feature.inbox.InboxUserIntent
import com.jalderel.ai.feature.profile.pricing.PricingDetailActivity
import com.jalderel.ai.feature.profile.pricing.PricingDetailFragment
import com.jalderel.ai.feature.profile.pricing.purchaseOfferingAction
import kotlinx.coroutines.launch

/**
 * One listener class serves many click targets: kind picks the branch and target must have the type
 * that branch casts to, or the click throws ClassCastException.
 */
class SharedClickListener(val target: Any, val kind: Int) : View.OnClickListener {

    /**
     * A bare lambda always uses branch 7, which invokes target as a () -> Unit.
     */
    constructor(fn: () -> Unit) : this(fn, 7)

    override fun onClick(v: View) {
        // The click type in kind selects how target is handled.
        when (kind) {
            // The NavController is looked up from the clicked view v, not from target, so v must
            // sit inside a navigation host hierarchy or findNavController throws
            // IllegalStateException.
            0 -> Navigation.findNavController(v).navigate(target as NavDirections)
            1 -> (target as LoginBottomSheet).dismiss()
            2 -> {
                val view = target as FastAgentActivityView
                // The bound item's groupId is the key that gets toggled in the view's shared set
                // of expanded keys.
                val itemId = view.boundItem.groupId
                val expandedIds = view.disclosureStore.expandedKeys
                // MutableSet.add returns false when the key is already present, so this toggles
                // membership: an absent key is added (expanded) and a present key is removed
                // (collapsed).
                if (!expandedIds.add(itemId)) {
                    expandedIds.remove(itemId)
                }
                expandedIds.contains(itemId)
                val bound = view.boundItem
                // Rebinding the same item makes the view redraw from the updated expanded-key set.
                view.bind(bound)
            }
            3 -> {
                val retryBtn = target as FastAgentConnectionBannerView
                // With no reconnect callback set, the click is ignored and the banner status stays
                // as it was.
                val executeRetry = retryBtn.onReconnect ?: return
                // A disabled touch target also blocks the retry, even when a callback exists.
                if (!retryBtn.reconnectTouchTarget.isEnabled) {
                    return
                }

                // The status is shown as reconnecting before the callback runs, so any status the
                // callback applies itself replaces this one.
                retryBtn.applyStatus(ConnectionState.RECONNECTING)
                executeRetry()
            }
            4 -> (target as FastOptionAction).invoke()
            5 -> (target as FastAgentDispatchTask).invoke()
            6 -> (target as FastAgentDispatchTask).invoke()
            7 -> (target as () -> Unit).invoke()
            8 -> {
                val group = target as CreativeBriefChaptersView
                // Groups that are not expandable ignore clicks, leaving expanded untouched.
                if (!group.expandable) {
                    return
                }
                group.expanded = !group.expanded
                // The chapters are re-rendered after the flag flips, so the list reflects the new
                // expanded value.
                group.renderChapters()
            }
            9 -> {
                val card = target as FastWorkspaceCardView
                // This local target shadows the listener's target property, so below it refers to
                // the caption view, not the card.
                val target = card.captionView
                // Two flags are involved: expanded only gates the click, while isToggled is the
                // open/closed state that gets flipped.
                if (!card.expanded) {
                    return
                }
                card.isToggled = !card.isToggled
                // When collapsed, the line limit comes from collapsedMaxLines; when open, Int.MAX_VALUE
                // and no ellipsis show the full caption.
                target.maxLines = if (card.isToggled) Int.MAX_VALUE else card.collapsedMaxLines
                target.ellipsize =
                    if (card.isToggled) {
                        null
                    } else {
                        TextUtils.TruncateAt.END
                    }
                // The chevron turns to 180 degrees while open and returns to 0 when closed.
                card.chevronView.rotation = if (card.isToggled) 180f else 0f
                // The description names the action the next click will perform (collapse while
                // open, expand while closed), with the title text filled into the string's format
                // argument.
                card.contentDescription =
                    card.context.getString(
                        if (card.isToggled) {
                            R.string.fast_creative_brief_collapse_detail
                        } else {
                            R.string.fast_creative_brief_expand_detail
                        },
                        card.titleView.text,
                    )
                // The caption's line limit changed, so both the caption and the card are asked to
                // measure again.
                target.requestLayout()
                card.requestLayout()
            }
            10 -> {
                val view = target as CreativeBriefFoldView
                // Unlike the other expand branches there is no guard here, so every click toggles
                // the view.
                view.expanded = !view.expanded
                view.titleView.setText(
                    if (view.expanded) {
                        R.string.fast_creative_brief_fold
                    } else {
                        R.string.fast_creative_brief_unfold
                    },
                )
                // The title and the accessibility description use the same fold or unfold string,
                // so what is shown and what is spoken stay in step.
                view.chevronView.rotation = if (view.expanded) 180f else 0f
                view.contentDescription =
                    view.context.getString(
                        if (view.expanded) {
                            R.string.fast_creative_brief_fold
                        } else {
                            R.string.fast_creative_brief_unfold
                        },
                    )
                // The callback runs after the view is updated and receives the new expanded value;
                // when it is null nothing more happens.
                view.onExpandedChanged?.invoke(view.expanded)
            }
            11 -> {
                val section = target as CreativeBriefSectionView
                // Sections that are not expanded ignore clicks, and bodyExpanded is the flag that
                // actually flips.
                if (!section.expanded) {
                    return
                }
                section.bodyExpanded = !section.bodyExpanded
                // A collapsed body is GONE rather than INVISIBLE, so it takes no space in the
                // layout.
                section.body.visibility = if (section.bodyExpanded) View.VISIBLE else View.GONE
                // applyTruncation is called with the section itself as its argument after the body
                // visibility changes.
                section.applyTruncation(section)
                section.chevron.rotation = if (section.bodyExpanded) 180f else 0f
                section.contentDescription =
                    section.context.getString(
                        if (section.bodyExpanded) {
                            R.string.fast_visual_style_collapse_detail
                        } else {
                            R.string.fast_visual_style_expand_detail
                        },
                        section.context.getString(R.string.fast_workspace_choreography_performance_world),
                    )
                // The state description is set separately from the content description, so the
                // expanded/collapsed state is announced apart from the action label.
                ViewCompat.setStateDescription(
                    section,
                    if (section.expanded) {
                        section.context.getString(
                            if (section.bodyExpanded) {
                                R.string.fast_workspace_prompt_expanded
                            } else {
                                R.string.fast_workspace_prompt_collapsed
                            },
                        )
                    } else {
                        null
                    },
                )
                section.requestLayout()
            }
            12 -> {
                val dismiss = target as ReferenceEditView
                // When onDismiss is null the click does nothing.
                dismiss.onDismiss?.invoke()
            }
            13 -> {
                val step = target as FastWorkspaceStepView
                val body = step.subtitleView
                // A step that is not clickable ignores the click even though this listener is
                // attached.
                if (!step.isClickable) {
                    return
                }
                step.expanded = !step.expanded
                // The collapsed subtitle is fixed at two lines, unlike branches 9 and 14, which
                // read the limit from collapsedMaxLines.
                body.maxLines = if (step.expanded) Int.MAX_VALUE else 2
                body.ellipsize =
                    if (step.expanded) {
                        null
                    } else {
                        TextUtils.TruncateAt.END
                    }
                step.chevronView.rotation = if (step.expanded) 180f else 0f
                body.requestLayout()
                step.requestLayout()
                // The parent is asked to lay out again too, since the step's height change can
                // move its siblings; this is skipped when the step is detached.
                step.parent?.requestLayout()
                step.contentDescription =
                    step.context.getString(
                        if (step.expanded) {
                            R.string.fast_scene_plan_collapse_detail
                        } else {
                            R.string.fast_scene_plan_expand_detail
                        },
                        step.titleView.text,
                    )
            }
            // Does the same as branch 9 except for the scene-plan strings and the content
            // description being set after the layout requests.
            14 -> {
                val card = target as FastWorkspaceCardView
                val target = card.captionView
                if (!card.expanded) {
                    return
                }
                card.isToggled = !card.isToggled
                target.maxLines = if (card.isToggled) Int.MAX_VALUE else card.collapsedMaxLines
                target.ellipsize =
                    if (card.isToggled) {
                        null
                    } else {
                        TextUtils.TruncateAt.END
                    }
                card.chevronView.rotation = if (card.isToggled) 180f else 0f
                target.requestLayout()
                card.requestLayout()
                card.contentDescription =
                    card.context.getString(
                        if (card.isToggled) {
                            R.string.fast_scene_plan_collapse_detail
                        } else {
                            R.string.fast_scene_plan_expand_detail
                        },
                        card.titleView.text,
                    )
            }
            15 -> {
                val card = target as VisualStyleDetailView
                val body = card.detailView
                // Cards that are not expandable ignore clicks, leaving the state description
                // untouched.
                if (!card.expandable) {
                    return
                }
                card.expanded = !card.expanded
                // As in branch 13, the collapsed detail text is held to two lines with an end
                // ellipsis.
                body.maxLines = if (card.expanded) Int.MAX_VALUE else 2
                body.ellipsize =
                    if (card.expanded) {
                        null
                    } else {
                        TextUtils.TruncateAt.END
                    }
                card.chevronView.rotation = if (card.expanded) 180f else 0f
                card.contentDescription =
                    card.context.getString(
                        if (card.expanded) {
                            R.string.fast_visual_style_collapse_detail
                        } else {
                            R.string.fast_visual_style_expand_detail
                        },
                        card.titleView.text,
                    )
                ViewCompat.setStateDescription(
                    card,
                    if (card.expandable) {
                        card.context.getString(
                            if (card.expanded) {
                                R.string.fast_workspace_prompt_expanded
                            } else {
                                R.string.fast_workspace_prompt_collapsed
                            },
                        )
                    } else {
                        null
                    },
                )
                body.requestLayout()
                card.requestLayout()
                // The card, its detail text and its parent are all re-laid out because the
                // detail's height changes.
                card.parent?.requestLayout()
            }
            16 -> {
                (target as TextActionCallback).invoke()
            }
            17 -> {
                (target as MvFinalFullscreenPlayerDialogFragment).dismiss()
            }
            18 -> (target as DebugTestDispatcher).invoke()
            // performClick runs the target view's own click listener and sends its accessibility
            // click event, so this click is forwarded to another view.
            19 -> (target as View).performClick()
            20 -> (target as DebugTestDispatcher).invoke()
            // The state-loss variant lets the sheet be dismissed even after the host has saved its
            // instance state, where plain dismiss would throw.
            21 -> (target as OnbeatEffectPickerSheet).dismissAllowingStateLoss()
            22 -> (target as OnbeatFullscreenPlayerDialogFragment).dismiss()
            23 -> {
                val activity = target as OnbeatTemplateActivity
                activity.finish()
            }
            24 -> {
                (target as OnbeatTemplateAdapter).onMuteToggle.invoke()
            }
            25 -> (target as FastAgentDispatchTask).invoke()
            26 -> {
                // This shadowing target is the chip; its checked state flips and the callback, if
                // set, receives the new value.
                val target = target as CreateWorkspaceChipToggle
                target.isChecked = !target.isChecked
                target.onCheckedChange?.invoke(target.isChecked)
            }
            // Sends the clear-all-history intent to the fragment's store, which handles the actual
            // clearing.
            27 -> {
                (target as DiscoverFragment).store.send(DiscoverUserIntent.ClearAllHistory)
            }
            // Asks the inbox store to load notifications again.
            28 -> {
                (target as InboxFragment).getStore().send(InboxUserIntent.LoadNotifications)
            }
            else -> {
                // Reached for any kind outside 0 to 28, so target must be a PricingDetailFragment
                // or the cast throws.
                val fragment = target as PricingDetailFragment
                // When the fragment has no activity or is hosted by another activity type, the
                // click is dropped.
                val activity = fragment.activity as? PricingDetailActivity ?: return
                val targetTier = fragment.tier
                val loadingState = activity.mutableLoading
                // While a purchase is pending, further clicks are ignored; the flag is set below
                // before the coroutine launches, so a quick second tap also returns here.
                if (activity.isPurchasePending) {
                    return
                }
                // A user who is not logged in is sent to the login screen through an intent
                // limited to this app's package, and is told sign-in is needed; no purchase
                // starts.
                if (!activity.sessionService.value.currentSession.value.isLoggedIn) {
                    activity.startActivity(
                        Intent(
                                "com.jalderel.ai.ACTION_LOGIN",
                            )
                            .setPackage(activity.packageName),
                    )
                    Toast.makeText(
                            activity,
                            R.string.billing_sign_in_required,
                            Toast.LENGTH_SHORT,
                        )
                        .show()
                    return
                }
                // The offering is looked up from the fragment's tier and the current loading-state
                // snapshot; when none is found, the user sees an unavailable toast and the flow
                // stops.
                val offering = activity.findOffering(targetTier, loadingState.value) ?: run {
                    Toast.makeText(
                            activity,
                            R.string.billing_product_unavailable,
                            Toast.LENGTH_SHORT,
                        )
                        .show()
                    return
                }
                val status = activity.getOfferStatus(targetTier, loadingState.value)
                // Only statuses listed in PricingDetailActivity.ELIGIBLE_STATUSES may proceed; any
                // other status shows the upgrade-unavailable toast and the flow stops.
                if (status !in PricingDetailActivity.ELIGIBLE_STATUSES) {
                    Toast.makeText(
                            activity,
                            R.string.billing_upgrade_unavailable,
                            Toast.LENGTH_SHORT,
                        )
                        .show()
                    return
                }
                // The activity's purchase state is set before the purchase launches, recording
                // which fragment started it so the activity can refer back to it.
                activity.isPurchasePending = true
                activity.lastMessage = null
                activity.isRetrying = true
                activity.isFirstLoad = false
                activity.pricingFragment = fragment
                fragment.updateSubscribeButton(true)
                // The purchase runs in the activity's lifecycleScope, so it is cancelled if the
                // activity is destroyed while it is still running.
                activity.lifecycleScope.launch { activity.purchaseOfferingAction(offering) }
            }
        }
    }
}
